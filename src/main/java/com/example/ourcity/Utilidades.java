/*
 * Gathers helpers shared by the app's screens: parsing photo file names of the form
 * carpeta_millis_n.jpg, reading and writing one private preferences file, mapping a classification
 * folder to its title and icon, formatting the distance to a photo, and handling photo files under
 * the OurCitY folder on external storage. Each network action builds a GET URL on Datos.SERVIDOR,
 * usually with the user stored under the USUARIO preference. It hands that URL to an AsyncTask
 * through startMyTask, so results are handled later inside those task classes. contextAPP is
 * shared state: compartirFoto replaces it. valorarFoto keeps the rating in selectedId between its
 * two dialogs.
 */
package com.example.ourcity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Utilidades {
	/**
	 * Context used for preferences and layout inflation; set by the constructor and overwritten by
	 * each compartirFoto call, so later calls on this instance use the newer context.
	 */
	private Context contextAPP;
	/**
	 * Star rating chosen in the first valorarFoto dialog, truncated to int; the second dialog's
	 * buttons read it when building the URL, and it keeps its value until the next Guardar on the
	 * rating dialog.
	 */
	private int selectedId;
	
	public Utilidades(Context context){
		this.contextAPP = context;
	}
	
	
	/** OBTIENE EL NOMBRE DE LA FOTO A PARTIR DE SU RUTA **/
	public String getNombreFoto (String pathFoto) {
		// Splits on '/' and takes the last segment, e.g. "/x/OurCitY/Ver/Ver_123_3.jpg" gives
		// "Ver_123_3.jpg"; a path without '/' comes back whole, and a trailing '/' yields the
		// segment before it because split drops trailing empty strings.
		String [] misDatos = pathFoto.split("/");
		int ultPos = misDatos.length;
		String nombreFoto = misDatos[ultPos-1];
		
		return nombreFoto;
	}
	
	
	/** OBTIENE EL NOMBRE DEL OPCION DE LA FOTO A PARTIR DE SU RUTA **/
	public String getCarpetaFoto (String nomFoto) {
		// The prefix before the first '_' is the classification folder, e.g. "Ver_123_3.jpg" gives
		// "Ver"; a name without '_' comes back whole.
		String [] misDatos = getNombreFoto(nomFoto).split("_");
		return misDatos[0];
	}
	
	/** CREA CARPETAS NECESARIAS PARA EL GUARDADO DE FOTOS PROPIOS LOCALMENTE **/
	public boolean crearCarpetas(){
		// mkdir creates a single level, so the root must exist before any subfolder can be made.
		File carpetaAPP = new File(Environment.getExternalStorageDirectory()+File.separator+"OurCitY");
		boolean carpetaAPPCreada = true;
		
		if(!carpetaAPP.exists()){
			carpetaAPPCreada = carpetaAPP.mkdir();
		}
		
		if(carpetaAPPCreada){
			// One subfolder per entry of Datos.clasificaciones. Each mkdir overwrites the flag, so
			// the result reflects only the last folder that had to be created; folders that
			// already exist leave it unchanged.
			for (int i=0; i<Datos.clasificaciones.length; i++){
				File subCarpeta = new File(Environment.getExternalStorageDirectory()+File.separator+"OurCitY"+File.separator+Datos.clasificaciones[i]);
				if (!subCarpeta.exists()){
					carpetaAPPCreada = subCarpeta.mkdir();
				}
					
			}
			return carpetaAPPCreada;
		}else {
		return false;
		}
		
	}
	


	/** OBTIENE LA FECHA DE FOTO SACADA A PARTIR DE SU RUTA **/
	public String getFechaFoto (String pathFoto) {
	    
		// The second '_' segment is the capture time in epoch milliseconds, as written by
		// guardarFoto; a name lacking it throws ArrayIndexOutOfBoundsException, and a non-numeric
		// one throws NumberFormatException.
		String [] splitFoto = getNombreFoto(pathFoto).split("_");
		
		Calendar fechaFoto = Calendar.getInstance();
		// Calendar uses the device's default time zone, so the day shown depends on where it is
		// read; the result is day/month/year without zero padding.
		fechaFoto.setTimeInMillis(Long.parseLong(splitFoto[1]));
		
		 //obtengo el día de la fecha
		 //obtengo el mes (le sumo 1 (+1) porque los meses comienzan en cero [0])
		 //obtengo el año
		String fecha = fechaFoto.get(Calendar.DAY_OF_MONTH) + "/" + (fechaFoto.get(Calendar.MONTH) + 1) + "/" + fechaFoto.get(Calendar.YEAR);
		
		return fecha;
	}
	
	/** ELIMINA LA VARIABLE DE PREFERENCIAS QUE LE INDICAMOS COMO PARAMETRO **/
	public void deleteSharedPreferences(String pref){
		// Every preference helper here uses the same "PREFERENCIAS" file in Datos.MODO_PRIVADO
		// mode, so keys written by one are read by the others; commit writes synchronously.
		SharedPreferences settings = contextAPP.getSharedPreferences("PREFERENCIAS", Datos.MODO_PRIVADO);
		settings.edit().remove(pref).commit();
			
	}
	
	
	/** RECUPERA LA INFORMACION DE LAS PREFERENCIAS A PARTIR DE SU CLAVE: pref **/
	public String getSharedPreferences(String pref){
		SharedPreferences settings = contextAPP.getSharedPreferences("PREFERENCIAS", Datos.MODO_PRIVADO);
		// A missing key gives an empty string rather than null, so the URL builders encode "" when
		// no user is stored.
		String usuario = settings.getString(pref, "");
		
		return usuario;
	}
	
	
	/** RECUPERA EL VALOR DE LA PREFERENCIA A PARTIR DE SU CLAVE: pref **/
	public boolean getSharedPreferencesBoolean(String pref){
		SharedPreferences settings = contextAPP.getSharedPreferences("PREFERENCIAS", Datos.MODO_PRIVADO);
		// A missing key reads as false.
		boolean valor = settings.getBoolean(pref, false);
		
		return valor;
	}
	
	
	/** GUARDA LA INFORMACION DE LA SHARED PREFERENCES **/
	public void setSharedPreferences(String pref, String valor){
		SharedPreferences settings = contextAPP.getSharedPreferences("PREFERENCIAS", Datos.MODO_PRIVADO);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(pref, valor);
		// commit writes synchronously and returns whether the write succeeded; that result is
		// ignored here.
		editor.commit();
	}
	
	
	/** GUARDA LA INFORMACION DE LA SHARED PREFERENCES **/
	public void setSharedPreferences(String pref, boolean valor){
		SharedPreferences settings = contextAPP.getSharedPreferences("PREFERENCIAS", Datos.MODO_PRIVADO);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(pref, valor);
		editor.commit();
	}
	
	
	/** OBTIENE EL TITULO DE LA VENTANA A PARTIR DEL NOMBRE DE LA CARPETA DE UNA FOTO **/
	public CharSequence getTituloVentana (String carpeta) {
		CharSequence titulo = null;
		
		// Index i of Datos.clasificaciones pairs with index i of Datos.opcionesClasificacionFotos.
		// Only the first four entries are checked, and a folder matching none of them returns
		// null.
		if (carpeta.equals(Datos.clasificaciones[0]))
			titulo = Datos.opcionesClasificacionFotos[0];
		
		if (carpeta.equals(Datos.clasificaciones[1]))
			titulo = Datos.opcionesClasificacionFotos[1];
		
		if (carpeta.equals(Datos.clasificaciones[2]))
			titulo = Datos.opcionesClasificacionFotos[2];
		
		if (carpeta.equals(Datos.clasificaciones[3]))
			titulo = Datos.opcionesClasificacionFotos[3];
		
		return titulo;
	}
	
	
	/** OBTIENE EL TITULO DEL SUBMENU A PARTIR DEL NOMBRE DE LA CARPETA DE UNA FOTO **/
	public CharSequence getTituloSubMenu (String carpeta) {
		CharSequence titulo = null;
		
		// Same folder-to-label mapping as getTituloVentana, also returning null for a folder
		// outside the first four classifications.
		if (carpeta.equals(Datos.clasificaciones[0]))
			titulo = Datos.opcionesClasificacionFotos[0];
		
		if (carpeta.equals(Datos.clasificaciones[1]))
			titulo = Datos.opcionesClasificacionFotos[1];
		
		if (carpeta.equals(Datos.clasificaciones[2]))
			titulo = Datos.opcionesClasificacionFotos[2];
		
		if (carpeta.equals(Datos.clasificaciones[3]))
			titulo = Datos.opcionesClasificacionFotos[3];
		
		return titulo;
	}
	
	
	/** OBTIENE EL ARRAY DE OPCIONES DE CLASIFICACION DE FOTOS **/
	public CharSequence [] getOpcionesClasifiacionFotos () {
		
		// Returns the shared array itself, so a caller that writes into it changes Datos for every
		// other user.
		return Datos.opcionesClasificacionFotos;
	}
	
	
	/** OBTIENE EL ICONO DE LA VENTANA PRINCIPAL **/
	public int getIconoVentana (String carpeta) {
		// 0 stands for no icon and is returned when the folder matches none of the four
		// classifications.
		int icono = 0;
		
		if (carpeta.equals(Datos.clasificaciones[0]))
			icono = R.drawable.actionbar_comer50x24;
		
		if (carpeta.equals(Datos.clasificaciones[1]))
			icono = R.drawable.actionbar_regalar50x24;
		
		if (carpeta.equals(Datos.clasificaciones[2]))
			icono = R.drawable.actionbar_ver50x24;
		
		if (carpeta.equals(Datos.clasificaciones[3]))
			icono = R.drawable.actionbar_beber50x24;
		
		return icono;
	}
	
	
	/** CALCULA LA DISTANCIA QUE HAY ENTRE LA POSICION DE UNA UBICACION Y LA POSICION ACTUAL **/
	public String getDistanciaEntreFoto_PosActual (Foto foto, double [] posActual) {
		String distancia = "";
	    double [] posFoto = new double[2];
	    posFoto[0] = foto.getLatitud();
	    posFoto[1] = foto.getLongitud();
	    
	    // A position of exactly (0,0) is taken as having no fix and is shown as a message instead
	    // of a distance.
	    if (posActual[0] == 0 && posActual[1] == 0) {
	    	distancia = "- GPS DESACTIVADO -";
	    } else {
	    	// obtenemos la distancia en Km entre la posicion actual y la de la foto
	    	double distanciaKm = DatosGPS.getDistanciaEntrePuntos(posActual, posFoto);
	    	
	        // The format follows the device locale, so decimal and grouping separators vary.
	        NumberFormat f = NumberFormat.getNumberInstance();
	        
	        // Under 1 km the value is shown in whole metres, e.g. 0.4567 km becomes "457 m";
	        // otherwise it keeps up to two decimals, e.g. 12.3456 becomes "12.35 Km".
	        if (distanciaKm < 1) {
	        	distanciaKm = distanciaKm * 1000;
	        	f.setMaximumFractionDigits(0);
	        	distancia = String.valueOf(f.format(distanciaKm)) + " m";
	        } else {
	        	f.setMaximumFractionDigits(2);
	        	distancia = String.valueOf(f.format(distanciaKm)) + " Km";
	        }
	    }
		return distancia;
	}

	
/**
 * Shows a rating dialog built on aBV; its Guardar stores the rating and opens a comment dialog
 * built on aBC, whose five options come from the Datos list for the photo's folder. Both buttons
 * of the second dialog send ValorarFoto through TareaValorarFoto: Cancelar sends it without a
 * comment, and Guardar sends the checked option or, when none is checked, the typed text.
 * Cancelling the first dialog sends nothing. The method returns true at once, before the user
 * chooses anything.
 */
public boolean valorarFoto (final String rutaFoto, AlertDialog.Builder aBV, AlertDialog.Builder aBC, final Activity act) {
	final AlertDialog.Builder valoracionFoto = aBV;
	final AlertDialog.Builder comentarFoto = aBC;
	// Same folder prefix that getCarpetaFoto extracts; it selects the comment set below.
	final String carpeta = getNombreFoto(rutaFoto).split("_")[0];
	// Inflated with no parent; the layout must contain a RatingBar with id ratBar.
	View formElementsView = ((LayoutInflater)contextAPP.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.valoracion_ly, null, false);
	final RatingBar ratBar = (RatingBar) formElementsView.findViewById(R.id.ratBar);
	
	valoracionFoto.setView(formElementsView).setTitle("Puntua...").setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {		
		public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
		}
	}).setPositiveButton("Guardar", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			// getRating returns a float, so the cast truncates, e.g. 3.5 stars becomes 3.
			selectedId = (int) ratBar.getRating();
			dialog.cancel();
			final View formElementsView2 = ((LayoutInflater)contextAPP.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.comentarios_ly, null, false);
			formElementsView2.setBackgroundColor(Color.BLACK);
			final RadioGroup radioGrupo = (RadioGroup) formElementsView2.findViewById(R.id.radioGrupo);
			
			// A folder matching none of the four names stays at 0 and so gets the Comer comments.
			int clasFoto = 0;
			if ("Comer".equals(carpeta))
				clasFoto = 0;
			if ("Regalar".equals(carpeta))
				clasFoto = 1;
			if ("Ver".equals(carpeta))
				clasFoto = 2;
			if ("Beber".equals(carpeta))
				clasFoto = 3;
			
			// Each case fills the five fixed options, so each Datos comment array needs at least
			// five entries or this throws.
			switch (clasFoto) {
			case 0:
				RadioButton op1 = (RadioButton) formElementsView2.findViewById(R.id.opcion1);
				op1.setText(Datos.comentariosComer[0]);
				
				RadioButton op2 = (RadioButton) formElementsView2.findViewById(R.id.opcion2);
				op2.setText(Datos.comentariosComer[1]);
				
				RadioButton op3 = (RadioButton) formElementsView2.findViewById(R.id.opcion3);
				op3.setText(Datos.comentariosComer[2]);
				
				RadioButton op4 = (RadioButton) formElementsView2.findViewById(R.id.opcion4);
				op4.setText(Datos.comentariosComer[3]);
				
				RadioButton op5 = (RadioButton) formElementsView2.findViewById(R.id.opcion5);
				op5.setText(Datos.comentariosComer[4]);
				break;
			case 1:
				RadioButton op12 = (RadioButton) formElementsView2.findViewById(R.id.opcion1);
				op12.setText(Datos.comentariosRegalar[0]);
				
				RadioButton op22 = (RadioButton) formElementsView2.findViewById(R.id.opcion2);
				op22.setText(Datos.comentariosRegalar[1]);
				
				RadioButton op32 = (RadioButton) formElementsView2.findViewById(R.id.opcion3);
				op32.setText(Datos.comentariosRegalar[2]);
				
				RadioButton op42 = (RadioButton) formElementsView2.findViewById(R.id.opcion4);
				op42.setText(Datos.comentariosRegalar[3]);
				
				RadioButton op52 = (RadioButton) formElementsView2.findViewById(R.id.opcion5);
				op52.setText(Datos.comentariosRegalar[4]);
				break;
			case 2:
				RadioButton op13 = (RadioButton) formElementsView2.findViewById(R.id.opcion1);
				op13.setText(Datos.comentariosVer[0]);
				
				RadioButton op23 = (RadioButton) formElementsView2.findViewById(R.id.opcion2);
				op23.setText(Datos.comentariosVer[1]);
				
				RadioButton op33 = (RadioButton) formElementsView2.findViewById(R.id.opcion3);
				op33.setText(Datos.comentariosVer[2]);
				
				RadioButton op43 = (RadioButton) formElementsView2.findViewById(R.id.opcion4);
				op43.setText(Datos.comentariosVer[3]);
				
				RadioButton op53 = (RadioButton) formElementsView2.findViewById(R.id.opcion5);
				op53.setText(Datos.comentariosVer[4]);
				break;
			case 3:
				RadioButton op14 = (RadioButton) formElementsView2.findViewById(R.id.opcion1);
				op14.setText(Datos.comentariosBeber[0]);
				
				RadioButton op24 = (RadioButton) formElementsView2.findViewById(R.id.opcion2);
				op24.setText(Datos.comentariosBeber[1]);
				
				RadioButton op34 = (RadioButton) formElementsView2.findViewById(R.id.opcion3);
				op34.setText(Datos.comentariosBeber[2]);
				
				RadioButton op44 = (RadioButton) formElementsView2.findViewById(R.id.opcion4);
				op44.setText(Datos.comentariosBeber[3]);
				
				RadioButton op54 = (RadioButton) formElementsView2.findViewById(R.id.opcion5);
				op54.setText(Datos.comentariosBeber[4]);
				break;
		}
			
			
			// Free-text field, used only when no radio option is checked.
			final EditText txtComentario = (EditText) formElementsView2.findViewById(R.id.opcion0);
			// The comment dialog's result goes out in the same ValorarFoto request as the rating
			// stored in selectedId.
			comentarFoto.setView(formElementsView2).setTitle("Comenta...").setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {		
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					
		    		// URL stays null if encoding fails; UTF-8 is a charset every JVM must support,
		    		// so that catch is not reached in practice.
		    		String URL = null;
					try {
						URL = Datos.SERVIDOR + "ValorarFoto" + 
					      		 "?foto=" + getNombreFoto(rutaFoto) +
					      		 "&usuario=" + URLEncoder.encode(getSharedPreferences("USUARIO"), "UTF-8") +
					      		 "&valoracion=" + selectedId;
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
										
				    TareaValorarFoto tareaValFoto = new TareaValorarFoto(act);
				    // Runs the request off the UI thread; this path sends the rating without a
				    // comentario parameter.
				    startMyTask(tareaValFoto, new String[]{URL});
				}
			}).setPositiveButton("Guardar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// -1 means no radio button is checked.
					int idSel = radioGrupo.getCheckedRadioButtonId();
					radioGrupo.getChildCount();
					String comentario;
					
					if (idSel != -1) {
					    // The checked button is looked up inside the comment view, and its label
					    // becomes the comment text.
					    RadioButton selectedRadioButton = (RadioButton) formElementsView2.findViewById(idSel);
						comentario = selectedRadioButton.getText().toString();
					} else {
						comentario = txtComentario.getText().toString();
					}

					String URL = null;
					try {
						// User and comment are URL-encoded, so spaces and accented characters in
						// typed text survive the query string.
						URL = Datos.SERVIDOR + "ValorarFoto" + 
					      		 "?foto=" + getNombreFoto(rutaFoto) +
					      		 "&usuario=" + URLEncoder.encode(getSharedPreferences("USUARIO"), "UTF-8") +
					      		 "&valoracion=" + selectedId +
					      		 "&comentario=" + URLEncoder.encode(comentario, "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					
				    TareaValorarFoto tareaValFoto = new TareaValorarFoto(act);
				    startMyTask(tareaValFoto, new String[]{URL});
				    dialog.cancel();
				}
			}).show();
		}
	}).show();
	
	
	return true;
}




/**
 * Sets contextAPP to the given context before reading the user, so this call and later calls on
 * this instance use it. Requests the user's contacts from ObtenerContactos and passes the phone
 * list, wait dialog, photo and dialog builder to TareaRecuperarContactosBBDD along with that URL.
 */
public void compartirFoto (final List<String> tel, final Context context, final ProgressDialog dE, final miFoto mifoto, final AlertDialog.Builder aB) {
	contextAPP = context;
	final List<String> telefonos = tel;
	final ProgressDialog dialogoEspera = dE;
	final miFoto mf = mifoto;
	final AlertDialog.Builder mostrarContactos = aB;
	String URLContactos = null;
	try {
		URLContactos = Datos.SERVIDOR + "ObtenerContactos" + "?usuario=" + 
				URLEncoder.encode(getSharedPreferences("USUARIO"), "UTF-8");
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	}
	
	TareaRecuperarContactosBBDD tareaContactos = new TareaRecuperarContactosBBDD(telefonos, contextAPP, dialogoEspera, mf, mostrarContactos);
	startMyTask(tareaContactos, new String []{URLContactos} );
}



/**
 * Requests the photo's record from ObtenerFoto by file name and user; TareaObtenerFoto also
 * receives the activity and the current position.
 */
public void mostrarUbicacionFoto (final String path, final Activity act, final double [] posActual) {		
	String URL = null;
	try {
		URL = Datos.SERVIDOR + "ObtenerFoto" + "?foto=" + getNombreFoto(path) + 
				"&usuario=" + URLEncoder.encode(getSharedPreferences("USUARIO"), "UTF-8");
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	}
	TareaObtenerFoto tareaObtFoto = new TareaObtenerFoto(act, posActual);
	startMyTask(tareaObtFoto, new String[]{URL});
}



/**
 * Asks EliminarFoto to remove the photo by user and file name; TareaEliminarFoto also receives the
 * local path and the activity.
 */
public void borrarFoto (final String pathFoto, final Activity activity) {
	TareaEliminarFoto tareaBorrar = new TareaEliminarFoto(contextAPP, pathFoto, activity);
	String URL = null;
		try {
			URL = Datos.SERVIDOR + "EliminarFoto" + 
			      		 "?usuario=" + URLEncoder.encode(getSharedPreferences("USUARIO"), "UTF-8") +
			      		 "&nombreFoto=" + getNombreFoto(pathFoto);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		startMyTask(tareaBorrar, new String[]{URL});
}



/**
 * Reads fotoOrg from the OurCitY root and writes a half-size JPEG named fotoDes into the subfolder
 * named by fotoDes's prefix before '_', then deletes the original. Nothing happens if the source
 * or that subfolder is missing; the subfolder is not created here.
 */
public void moverFotoTomada (String fotoOrg, String fotoDes) {
	String [] splitFoto = fotoDes.split("_");
	String rutaFotoOrg = Environment.getExternalStorageDirectory()+File.separator+"OurCitY"+File.separator;
	String rutaFotoDes = Environment.getExternalStorageDirectory()+File.separator+"OurCitY"+File.separator+splitFoto[0];
	File miFoto = new File(rutaFotoOrg + fotoOrg);
	
    if (miFoto.exists()){
		File pathAPP = new File(rutaFotoDes);
		File newFoto = new File(pathAPP,  fotoDes);
		//Si la ruta existe coge la foto y la guarda en el directorio
		if(pathAPP.exists()){
			//Cogemos la foto hecha por la camara, la reducimos a la mitad y la guardamos en un fichero
		    Bitmap bm = BitmapFactory.decodeFile(rutaFotoOrg + fotoOrg); 
		    // Halves each side, e.g. 2000x1500 becomes 1000x750, a quarter of the pixels; the int
		    // cast truncates odd sizes.
		    Bitmap bmReducido = Bitmap.createScaledBitmap(bm, (int) (bm.getWidth()*0.5), (int) (bm.getHeight()*0.5), true);
		    ByteArrayOutputStream bos = new ByteArrayOutputStream();
		    // JPEG quality 60 out of 100; the whole image is encoded in memory before anything is
		    // written.
		    bmReducido.compress(Bitmap.CompressFormat.JPEG, 60, bos);
		    byte[] bitmapdata = bos.toByteArray();

		    FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(newFoto);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// Returning before delete keeps the source when the copy cannot be opened.
				return;
			}
		    try {
				fos.write(bitmapdata);
			    fos.flush();
			    fos.close();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			// Reached only after the copy was written and closed, so the original is removed only
			// once the copy is stored.
			miFoto.delete();
		}
    }
}


/**
 * Names a new photo carpeta_millis_count.jpg, where count is the number of files already in the
 * folder, and registers it with RegistroFoto through TareaRegistroFoto; no image file is written
 * here. crearCarpetas runs first so the folder normally exists; its result is ignored, and
 * listFiles returns null when the folder is absent.
 */
public void guardarFoto (final String rutaFoto, final String carpeta, final double [] LatLon, String comentario, final int valoracion, final String usuario, final int ori, final Activity act) {
	try {
		crearCarpetas();
		File pathAPP = new File(Environment.getExternalStorageDirectory() + File.separator + "OurCitY" + File.separator + carpeta);
		int numFicheros = pathAPP.listFiles().length;
		Date fecha = new Date();
		long fechaLong = fecha.getTime();
		// E.g. folder "Ver" holding 3 files gives "Ver_<millis>_3.jpg"; getFechaFoto reads the
		// millis part back, and getCarpetaFoto reads the prefix.
		String nombreFoto = carpeta + "_" + fechaLong + "_" + numFicheros + ".jpg";
		TareaRegistroFoto registrarFoto = new TareaRegistroFoto(act, nombreFoto);
		
		// LatLon is [latitude, longitude]: index 1 is sent as longitud and index 0 as latitud.
		String URL = Datos.SERVIDOR + "RegistroFoto" + "?usuario=" + 
        URLEncoder.encode(usuario.trim(), "UTF-8") + 
        "&nombreFoto=" + nombreFoto.trim() +
        "&longitud=" + LatLon[1] + 
        "&latitud=" + LatLon[0] +
        "&comentario=" + URLEncoder.encode(comentario, "UTF-8") +
        "&valoracion=" + valoracion + 
        "&orientacion=" + ori;
		
		startMyTask(registrarFoto, new String[]{URL});
	} catch (IOException e) {
		e.printStackTrace();
	}
}


/**
 * Reports a downloaded photo to UpdateEstadoEnvioFoto with borrar=NO and all its metadata;
 * TareaUpdateEstadoEnvioFoto also receives the photo's folder.
 */
public void guardarFotoDescargada (Foto miFoto, Activity act) {
		String nombreFoto;
		try {
			nombreFoto = getNombreFoto(miFoto.getNombreFoto());
			String url = Datos.SERVIDOR + "UpdateEstadoEnvioFoto" + "?borrar=" + "NO" + 
			"&usuario=" + URLEncoder.encode(miFoto.getUsuario(), "UTF-8") + 
			"&nombreFoto=" + nombreFoto +
			"&longitud=" + miFoto.getLongitud() +
			"&latitud=" + miFoto.getLatitud() +
			"&comentario=" + URLEncoder.encode(miFoto.getComentario(), "UTF-8") +
			"&valoracion=" + miFoto.getValoracion() +
			"&orientacion=" + miFoto.getOrientacionFoto();
			String [] params = {url};
		    TareaUpdateEstadoEnvioFoto tareaUpdate = new TareaUpdateEstadoEnvioFoto(act, getCarpetaFoto(nombreFoto));
		    // Unlike the other requests, this call uses execute directly, so on API 11 and above
		    // it runs on AsyncTask's serial executor, queued behind other tasks started that way.
		    tareaUpdate.execute(params);
		} catch (IOException e) {
			e.printStackTrace();
		}
}

// Lanza la tarea en paralelo (THREAD_POOL_EXECUTOR) a partir de la API 11
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
void startMyTask(AsyncTask asyncTask, String [] params) {
	
	    // On API 11 and above, plain execute would run tasks one at a time, so the pool lets a
	    // registration and a contacts fetch overlap; older versions use execute.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	    else
	       asyncTask.execute(params);
	
}
}
