/*
 * Shows a photo that another user shared, described by the intent extras, and lets the user
 * download it or ask the server to delete it. onCreate builds the local file path under the
 * OurCitY folder and closes the screen if that path falls outside the folder. It then fills the
 * Foto and the header texts that the getters expose. The menu starts TareaDescargarFoto or
 * TareaUpdateEstadoEnvioFoto with a server URL built from Datos.SERVIDOR and the encoded names.
 */
package com.example.ourcity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class NotificacionDescargaFragment extends FragmentActivity {
	
	private int orientacionFoto;
	private String usuarioOrg;
	private Foto mf;
	private String comentario;
	private String textoCabecera;
	private String textoLibre;
	private String nombreFoto=null;
	protected Bitmap imagenDescargar;
	private double[] LatLon = new double[2];
	private ProgressDialog pd;
	/**
	 * Static and public, so it refers to the manager of whichever instance was created most
	 * recently.
	 */
	public static FragmentManager fragmentManager;
	private int valoracion;
	private String carpeta,ruta;
	private Activity activity;
	private Utilidades ut;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pd=new ProgressDialog(this);
        pd.setTitle("Descargando Imagen");
        pd.setMessage("Espere mientras se descarga...");
        fragmentManager = getSupportFragmentManager();
        activity=this;
        ut=new Utilidades(this);
        Bundle bundle= getIntent().getExtras();
        nombreFoto=bundle.getString("foto");
        NotificationManager mNotifyMgr =(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Clears every notification this app has shown, not only the one that led here.
		mNotifyMgr.cancelAll();
		carpeta=bundle.getString("carpeta");
		// Folder and file name come straight from the extras; for example, carpeta "Ver" and foto
		// "a.jpg" give OurCitY/Ver/a.jpg under external storage.
		ruta= Environment.getExternalStorageDirectory() + File.separator+ "OurCitY"
    			+ File.separator+carpeta +  File.separator + bundle.getString("foto");
		File carpetaBase = new File(Environment.getExternalStorageDirectory() + File.separator + "OurCitY");
		// Stops before any other field is set when the resolved path falls outside OurCitY, for
		// example with a foto of "../../x.jpg".
		if (!estaDentroDe(carpetaBase, new File(ruta))) {
			finish();
			return;
		}
        usuarioOrg=bundle.getString("usuarioOrg");
        comentario=bundle.getString("comentario");
        LatLon = new double[2];
        LatLon[0]=bundle.getDouble("latitud");
        LatLon[1]=bundle.getDouble("longitud");
        valoracion=bundle.getInt("valoracion");
        if ((comentario==null)||(comentario.length()==0))
        	this.comentario="No ha hecho ningún comentario";
		orientacionFoto=bundle.getInt("orientacion");
        ActionBar actionBar = getActionBar();
		// LatLon[1] (longitude) is passed before LatLon[0] (latitude).
		mf=new Foto(ut.getSharedPreferences("USUARIO"),ruta, LatLon[1], LatLon[0], comentario, valoracion, orientacionFoto);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(ut.getIconoVentana(carpeta));  
		actionBar.setTitle(ut.getTituloVentana(carpeta));
		textoCabecera="¡Tienes una imagen para descargar!";
		// For a carpeta that matches none of the four values, no phrase is added and the text ends
		// after "contigo ".
		textoLibre=usuarioOrg+" quiere compartir contigo ";
		if("Comer".equals(carpeta))
			textoLibre+="un buen sitio para comer";
		if("Beber".equals(carpeta))
			textoLibre+="un lugar para tomar algo";
		if("Ver".equals(carpeta))
			textoLibre+="un sitio para visitar";
		if("Regalar".equals(carpeta))
			textoLibre+="algo que podrías regalar";
        ut.setSharedPreferences("NOTIFICACION", "1");
        // The layout is inflated only after every field the getters return has been set.
        setContentView(R.layout.notificacion_descarga_fragment);
        	
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
	    MenuInflater inflater = new MenuInflater(this);
	    inflater.inflate(R.menu.menu_detalle_foto_descarga, menu);
	    return true;
		
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
		case R.id.mborrar://accion en caso de que pulse el boton borrar
			
			AlertDialog.Builder alertaConfirmacion = new AlertDialog.Builder(this);
            alertaConfirmacion.setTitle("¿Quieres eliminar la foto? ");
            alertaConfirmacion.setPositiveButton("Si",new DialogInterface.OnClickListener(){
	               @Override
	               public void onClick(DialogInterface dialog, int id) {
	            	   // Both names are URL-encoded so that spaces or ampersands in them stay
	            	   // inside their own parameter.
	            	   String URL = Datos.SERVIDOR + "UpdateEstadoEnvioFoto?"+
	   	        		   		     "borrar="+"SI"+"&usuario="+
	   	        		   		     Uri.encode(ut.getSharedPreferences("USUARIO"))+	
	   	        		   		     "&nombreFoto="+Uri.encode(nombreFoto);
	   	        	   String[] params={URL};
	   	        	   TareaUpdateEstadoEnvioFoto tareaUpdate=new TareaUpdateEstadoEnvioFoto(activity,carpeta);
	   	        	   tareaUpdate.execute(params);
	               }
	            });
            alertaConfirmacion.setNegativeButton("No", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
          
	            }
	         });
      AlertDialog alertDialog = alertaConfirmacion.create();
      alertDialog.show();
            break;
            
		case R.id.mdescargar:
			String url=Datos.SERVIDOR + "DescargaFoto?"+
				        "foto="+ Uri.encode(nombreFoto);
			String[] params={url};
			// The task gets the progress dialog and mf, which carries the local path and the
			// metadata built in onCreate.
			TareaDescargarFoto tareaDescargaFoto=new TareaDescargarFoto(activity,pd,mf);
			tareaDescargaFoto.execute(params);
			break;
		}
		return super.onOptionsItemSelected(item);
		
	}	

	public Foto getFoto(){
		return this.mf;
	}
	
	public String getTextoCabecera() {
		return textoCabecera;
	}
	public String getUsuarioOrg(){
		return usuarioOrg;
	}

	public String getNombreFoto() {
		return nombreFoto;
	}


	public String getTextoLibre() {
		return textoLibre;
	}


	public String getCarpeta() {
		return carpeta;
	}


	public int getValoracion() {
		return valoracion;
	}


	public String getComentario() {
		return comentario;
	}


	public double[] getLatLon() {
		return LatLon;
	}


	public Bitmap getImagenDescargar() {
		return imagenDescargar;
	}


	public int getOrientacionFoto() {
		return orientacionFoto;
	}
	
	public String getRutaFoto(){
		return ruta;
	}

	private static boolean estaDentroDe(File base, File archivo) {
		try {
			// The separator is appended so that a sibling such as OurCitY2 fails the prefix test.
			// Canonical paths resolve ".." and links first, and a path that cannot be resolved
			// counts as outside.
			String rutaBase = base.getCanonicalPath() + File.separator;
			return archivo.getCanonicalPath().startsWith(rutaBase);
		} catch (IOException e) {
			return false;
		}
	}

}
