/*
 * Shows one photo's details. onCreate reads the photo's path, folder, coordinates, comment, rating
 * and orientation from the launching intent's extras, builds a Foto from them, derives a header
 * from the category prefix of the file name plus a date line, then resets the NOTIFICACION
 * preference and inflates the layout. All content is exposed only through the public getters,
 * which are filled before the layout is set. The action bar menu offers deletion behind a yes/no
 * confirmation.
 */
package com.example.ourcity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/*° CLASE DetalleFoto
 * 
 * Clase donde se mostrará el detalle |
 * de la foto. 
 * Se  abrirá al hacer click en alguna
 * de las imágenes  |
 *
 */
public class DetalleFotoFragment extends FragmentActivity {
		
		//Constantes o atributos estáticos
		public static FragmentManager fragmentManager;
		
		//Atributos
		
		private String fechaFoto;
		
		private int notificacion; //no usado
		private String textoCabecera;
		private String textoLibre;
		private String nombreFoto = null;
		private Foto mf;
		private String usuarioOrg;
		private Utilidades ut;
		private String comentario;
		private String ruta;
		private String carpeta;
		private int valoracion;
		
		private int orientacionFoto;
		/**
		 * Index 0 holds the latitude and index 1 the longitude.
		 */
		private double[] LatLon = new double[2];
		
		/**
		 * Kept so the anonymous dialog listeners can pass the activity, since this inside them
		 * refers to the listener.
		 */
		private Activity activity;
		
		

		/**° Método OnCreate
		 *  
		 * (non-Javadoc)
		 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
		        super.onCreate(savedInstanceState);
		        // Held in a public static field, so each new instance overwrites the value left by
		        // the previous one.
		        fragmentManager = getSupportFragmentManager();
		        
		        this.activity = this;
		        
		        //Adquirimos los parámetros del intent
		        Bundle bundle 	 	= getIntent().getExtras();
		        // The launching intent must carry extras; a missing string key yields null, and a
		        // missing getDouble or getInt key yields 0.
		        fechaFoto			= bundle.getString("fechaFoto");
		        comentario			= bundle.getString("comentario");
		        // Replaced before the Foto is built, so neither the Foto nor getComentario ever
		        // holds a null or empty comment.
		        if(comentario == null || comentario.length() == 0){
		        	comentario = "No has hecho ningún comentario";
		        }
		        ruta				= bundle.getString("rutaFoto");
		        carpeta				= bundle.getString("carpeta");
		        LatLon[1]			= bundle.getDouble("longitud");
		        LatLon[0]			= bundle.getDouble("latitud");
		        valoracion			= bundle.getInt("valoracion");
		        orientacionFoto 	= bundle.getInt("orientacion");
		        
		        ActionBar actionBar = getActionBar();
		        ut = new Utilidades(this);
		        // Foto takes longitude before latitude, hence LatLon[1] comes first; the owner
		        // comes from the USUARIO preference, not from the intent.
		        mf = new Foto(
		        		ut.getSharedPreferences("USUARIO"), 
		        		ruta, 
		        		LatLon[1], 
		        		LatLon[0], 
		        		comentario,
		        		valoracion,
		        		orientacionFoto );
		        

		        //Decoramos la cabecera de la ActionBar
		        actionBar.setDisplayHomeAsUpEnabled(true);
		        actionBar.setIcon(ut.getIconoVentana(carpeta));
		        actionBar.setTitle(ut.getTituloVentana(carpeta));
		        //Text principal de la ventana
		        textoCabecera = "";
		        
		        nombreFoto = ut.getNombreFoto(ruta);
		        
		        // Only the part before the first underscore is tested: a name such as "Beber_x"
		        // gives "Donde tomar algo..", and an unknown prefix leaves the header empty.
		        String[] splitNombreFoto = nombreFoto.split("_");
		        		//Rellenamos el texto de la ventana 
		        if("Comer".equals(splitNombreFoto[0])){
		        	textoCabecera = "Donde comer..";
		        }
		        if("Ver".equals(splitNombreFoto[0])){
		        	textoCabecera = "Que visitar..";
		        }
		        if("Beber".equals(splitNombreFoto[0])){
		        	textoCabecera = "Donde tomar algo..";
		        }
		        if("Regalar".equals(splitNombreFoto[0])){
		        	textoCabecera = "Que regalar..";
		        }
		        // After this date line the NOTIFICACION preference is reset to "0" and the layout
		        // is inflated last, so anything built during inflation finds every field already
		        // set.
		        textoLibre = "Foto realizada el día "+ ut.getFechaFoto(nombreFoto);
		        
		        //PONE AS 0 EL SHARED PREFERENCES QUE ALMACENA EL 
		        //INDICADOR DE AVISO DE NOTIFICACION
		        ut.setSharedPreferences("NOTIFICACION", "0");
		        
		        //Mostramos el layout
		        setContentView( R.layout.notificacion_descarga_fragment );
		    }
		
		
		
		
		
		/**° Miétodo onCreateOptionsMenu
		 * Se encarga de crear el menu superior
		 * en la actionbar
		 */
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			super.onCreateOptionsMenu(menu);
			//Cargamos el objeto MenuInflater a partir del
			//menu menu_detalle_foto
			MenuInflater inflater = new MenuInflater(this);
			inflater.inflate(R.menu.menu_detalle_foto, menu);
			return true;
		}

		
		
		
		/**° Método OnOptionsItemSelected
		 * 
		 * (non-Javadoc)
		 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
		 */
		 @Override
		 public boolean onOptionsItemSelected(MenuItem item) {
			 
			 AlertDialog alertDialog = null;
			 AlertDialog.Builder alertaConfirmacion = null;
			 
		     // Only mborrar is handled here; every item, mborrar included, still returns the
		     // superclass result.
		     switch (item.getItemId()){

		     case R.id.mborrar:
		    	 
		    	 alertaConfirmacion = new AlertDialog.Builder(this);
		    	 alertaConfirmacion.setTitle("¿Quieres eliminar la foto? ");
		    	 alertaConfirmacion.setPositiveButton("Si", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {
		                	// Runs only after the user taps "Si", well after onOptionsItemSelected
		                	// has returned.
		                	ut.borrarFoto(ruta,activity);
		                	
		                }
		            });
		    	 alertaConfirmacion.setNegativeButton("No", new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int id) {
		                 // Only dismisses the dialog; nothing is deleted.
		                 dialog.cancel();
		             }
		         });

		    	alertDialog = alertaConfirmacion.create();
		    	alertDialog.show();
		    			 
		    	break;
		    	
		     default:
		         break;
		     }
		     return super.onOptionsItemSelected(item);
		 }

		
	

		 
		 
		/**
		 * Getters ( atributos consultables
		 * en la aplicación
		 * 
		 */
		public int getNotificacion(){
			return notificacion;
		}
		

		public Foto getFoto(){
			return mf;
			
		}
		
		public String getTextoCabecera(){
			return textoCabecera;
			
		}
		
		public String getUsuarioOrg(){
			return usuarioOrg;
			
		}
		
		public String getNombreFoto(){
			return nombreFoto;
			
		}
		
		public String getTextoLibre(){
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


		

		/**
		 * Returns the internal array itself, so a caller writing to it changes this activity's
		 * coordinates.
		 */
		public double[] getLatLon() {
			return LatLon;
		}
		public int getOrientacionFoto() {
			return orientacionFoto;
		}

		
		public String getRutaFoto() {
			return ruta;
		}


}
