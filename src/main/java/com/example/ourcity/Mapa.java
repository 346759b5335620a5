package com.example.ourcity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase Mapa
 *
 * Esta actividad muestra un mapa con la foto georreferenciada de la imagen que se ha seleccionado.
 * Además se le proporciona al usuario una segunda vista que le propociona funcionalidades como valorar la foto, compartirla y comentarla.
 */
@SuppressLint("ClickableViewAccessibility")
public class Mapa extends Activity{
	
	private GoogleMap mMap;
	
	/**
	 * Utilidades - Utilidades comunes de la aplicación.
	 */
	private Utilidades ut;
	
	/**
	 * Context - Contexto de la actividad.
	 */
	private Context contextAPP;
	
	/**
	 * Activity - Actividad en la que nos encontramos.
	 */
	private Activity activity;
	
	/**
	 * AlertDialog.Builder - Alert para valorar mediante estrellas la foto.
	 */
	private  AlertDialog.Builder valorarFoto;
	
	/**
	 * AlertDialog.Builder - Alert que ofrece la funcionalidad de establecer un comentario para la foto seleccionada. 
	 */
	private AlertDialog.Builder comentarFoto;
	
	/**
	 * ProgressDialog Objeto de tipo ProgressDialog que mostrará una barra de progreso circular que indique en el tiempo en que el
	 * servicio se está ejecutando en segundo plano (ejecutando la tarea que tenga que realizar).
	 */
	private ProgressDialog dialogoEspera;
	
	/**
	 * AlertDialog.Builder - Alert con la lista de contactos que tienen esta aplicación en su dispositivo. Cuando se realiza
	 * la funcionalidad "compartir", se muestra una vista donde se muestran todos los contactos que tienen esta aplicación y de esta
	 * manera saber a quién se puede enviar la foto en concreto.
	 */
	private AlertDialog.Builder mostrarContactos;
	
	/**
	 * int - Duración que se pasa a los Toast que muestran los mensajes de error por pantalla.
	 */
	private int LONG_DELAY = 2000;
	
	/**
	 * String - String en el que se almacenará el nombre de una foto.
	 */
	private String nombreFoto= null;
	
	/**
	 * int - Valoración de la foto con la que se está tratando;
	 */
	private int valoracionFoto= 0;
	
	/**
	 * Carga el mapa con la ubicación de la foto y la segunda capa con las opciones de valorar y compartir.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mapa_ly);

		contextAPP 			= this;
		activity			= this;
		valorarFoto 		= new AlertDialog.Builder(this);
		comentarFoto 		= new AlertDialog.Builder(this);
		dialogoEspera 		= new ProgressDialog(this);
		mostrarContactos 	= new AlertDialog.Builder(this);

		int estadoGoogle = GooglePlayServicesUtil.isGooglePlayServicesAvailable(contextAPP);
		
		if (estadoGoogle == ConnectionResult.SUCCESS) {
			
			ut= new Utilidades(contextAPP);
			
			nombreFoto= ut.getSharedPreferences("nombreFoto");
			
			valoracionFoto= Integer.parseInt(ut.getSharedPreferences("valoracion"));
						
			//RECOGEMOS DATOS ALMACENADOS EN SHARED PREFERENCES
			double latitud = Double.parseDouble(ut.getSharedPreferences("latitud"));
			
			double longitud= Double.parseDouble(ut.getSharedPreferences("longitud"));
			
			String comentario= ut.getSharedPreferences("comentario");
			
			int orientacionFoto= Integer.parseInt(ut.getSharedPreferences("orientacion"));
			
			//RECOGEMOS LATITUD Y LONGITUD ACTUAL
			double[] posActual= new double[2];
						
			posActual[0]= Double.parseDouble(ut.getSharedPreferences("latitudActual"));
			
			posActual[1]= Double.parseDouble(ut.getSharedPreferences("longitudActual"));
			
			//CREAMOS UNA FOTO CON LOS DATOS RECOGIDOS
			Foto miFoto = new Foto(ut.getSharedPreferences("USUARIO"), nombreFoto, longitud, latitud, comentario, valoracionFoto, orientacionFoto);

			//ACTUALIZAMOS EL COMENTARIO, AÑADIENDO LA DISTANCIA A LA FOTO ACTUAL.
			String distancia= ut.getDistanciaEntreFoto_PosActual(miFoto, posActual);
			
			comentario= comentario + " - A " + distancia;
			
			
			int idIconoPuntero= 0;
			
			//Vista de la pantalla principal
			LayoutInflater segundaCapa = LayoutInflater.from(this);
			
			//inflar la vista xml
			View overView = segundaCapa.inflate(R.layout.segunda_capa_mapa, null);
			
			addContentView(overView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
                    ViewGroup.LayoutParams.FILL_PARENT));
			
			miFoto mf= new miFoto(nombreFoto);
			
			ImageView imgValorar= (ImageView) this.findViewById(R.id.imgValorar);
			imgValorar.setTag(mf);
			
			imgValorar.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(v.getId() == findViewById(R.id.imgValorar).getId()){
						
						miFoto mf= (miFoto)v.findViewById(R.id.imgValorar).getTag();
		                ut.valorarFoto(mf.getRuta(), valorarFoto, comentarFoto, activity);

					}			
					return false;
				}
			});
			
			ImageView imgCompartir= (ImageView) this.findViewById(R.id.imgCompartir);
			imgCompartir.setTag(mf);
			
			imgCompartir.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(v.getId() == findViewById(R.id.imgCompartir).getId()){
						
						miFoto mf= (miFoto)v.findViewById(R.id.imgCompartir).getTag();				

		                List<String> telefonos = new ArrayList<String>();
		                
		                ut.compartirFoto(telefonos, contextAPP, dialogoEspera, mf, mostrarContactos);
					}			
					return false;
				}
			});
			
			//OBTENEMOS EL MAPA Y LO CONFIGURAMOS
			mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);  
			mMap.setMyLocationEnabled(true);
			
			LatLng ubFoto= new LatLng(latitud, longitud);
			
			idIconoPuntero= contextAPP.getResources().getIdentifier("com.example.ourcity:drawable/puntero_amarillo_negro_"+valoracionFoto+"_50", null, null);	
			mMap.addMarker(new MarkerOptions().position(ubFoto).title(comentario).icon(BitmapDescriptorFactory.fromResource(idIconoPuntero)));
			
			//ME DIRIJO HACIA UNA POSICION y hago zoom
			CameraUpdate center=
			CameraUpdateFactory.newLatLng(new LatLng(latitud,
					                                 longitud));
			CameraUpdate zoom=CameraUpdateFactory.zoomTo(14);

			mMap.moveCamera(center);
			mMap.animateCamera(zoom);				
			
		}
		else{

			switch(estadoGoogle){
				case ConnectionResult.SERVICE_MISSING:
					Toast.makeText(getApplicationContext(), "No se puede ver la ubicación porque el Servicio Mapas de Google no está disponible en el móvil", LONG_DELAY).show();
					break;
				case ConnectionResult.SERVICE_DISABLED:
					Toast.makeText(getApplicationContext(), "No se puede ver la ubicación porque el Servicio Mapas de Google está deshabilitado en el móvil", LONG_DELAY).show();
					break;
				case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
					Toast.makeText(getApplicationContext(), "No se puede ver la ubicación porque el Servicio Mapas de Google necesita actualizarse", LONG_DELAY).show();
					break;
					
				case ConnectionResult.SERVICE_INVALID:
					Toast.makeText(getApplicationContext(), "No se puede ver la ubicación porque el Servicio Mapas de Google no es válido", LONG_DELAY).show();
					break;
			}
			
			finish();
		}
	 }	
	
}
