/*
 * Shows on a Google map the photo locations of the active user for the section stored in the
 * CARPETA preference. When Google Play services are available, it reads posActual from the
 * launching intent and sets the action bar icon and title for the section. It then starts
 * TareaMostrarUbicaciones with a MostrarFotos request, that position and the map. If the services
 * report a problem, it shows a Toast naming the cause and closes. The menu opens the photo grid in
 * SegundoNivelFoto.
 */
package com.example.ourcity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class SegundoNivelUbicacion extends Activity implements GoogleMap.OnMarkerClickListener{
	private double[] posActual;
	private GoogleMap mMap;
	private Utilidades ut;
	private String carpeta=null;
	List<Marker> misUb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mostrar_ubicaciones_ly);

		//Chequeo si está habilitado el servicio de Google Maps
		int estadoGoogle = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// All map, preference and request work happens only in this branch; any other status skips
		// it entirely.
		if (estadoGoogle == ConnectionResult.SUCCESS) {
			//Servicio Google Maps Disponible, continua con el proceso
			ut= new Utilidades(this);
			String userActivo=ut.getSharedPreferences("USUARIO");

			//recupero las variables enviadas por anterior Activity
			Bundle extras = getIntent().getExtras();
			// Requires the launching intent to carry a posActual double array; SegundoNivelFoto
			// puts it there as latitude at index 0 and longitude at index 1.
			posActual = extras.getDoubleArray("posActual");
			carpeta = ut.getSharedPreferences("CARPETA");

			//mostrar botón atrás y el icono de la aplicación en la Actionbar
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			
			//Cargar el icono en la actionbar
			actionBar.setIcon(ut.getIconoVentana(carpeta));

			//Introducir el título en la ventana
			actionBar.setTitle(ut.getTituloVentana(carpeta));

			//Obtenemos el fragmento del mapa y configuramos dicho mapa
			mMap=((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			mMap.setMyLocationEnabled(true);
			
			String URL=null;
			try {
				// Same request SegundoNivelFoto builds: filtro is sent empty, only the user name
				// goes through URLEncoder, and seccion is appended as stored.
				URL = Datos.SERVIDOR + "MostrarFotos?usuario="+URLEncoder.encode(userActivo, "UTF-8")+"&filtro=&seccion="+carpeta;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			TareaMostrarUbicaciones tareaMostrarUbicaciones = new TareaMostrarUbicaciones(posActual,mMap, this);
			tareaMostrarUbicaciones.execute(new String[]{URL});
		} else {
			switch (estadoGoogle) {
			case ConnectionResult.SERVICE_MISSING:
				//SERVICE_MISSING Mapas de Google No Disponible
				Toast aviso =  Toast.makeText(getApplicationContext(), "No se puede ver la ubicación porque el Servicio Mapas de Google no está disponible en el móvil", Toast.LENGTH_LONG);
				aviso.show();
				break;
			case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
				//SERVICE_VERSION_UPDATE_REQUIRED
				aviso = Toast.makeText(getApplicationContext(), "No se puede ver la ubicación porque el Servicio Mapas de Google necesita actualizarse", Toast.LENGTH_LONG);
				aviso.show();
				break;
			case ConnectionResult.SERVICE_INVALID:
				//SERVICE_INVALID
				aviso = Toast.makeText(getApplicationContext(), "No se puede ver la ubicación porque el Servicio Mapas de Google no es válido", Toast.LENGTH_LONG);
				aviso.show();
				break;
			case ConnectionResult.SERVICE_DISABLED:
				//SERVICE_DISABLED
				aviso = Toast.makeText(getApplicationContext(), "No se puede ver la ubicación porque el Servicio Mapas de Google está deshabilitado en el móvil", Toast.LENGTH_LONG);
				aviso.show();
				break;
			// Other non-success codes show no message but still reach finish below.
			default:
				break;
			}
			// Runs for every failure status, so the user is returned to the previous screen after
			// any Toast.
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		//Mostramos el menú
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.menu_segundo_nivel_ubicacion, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
				case R.id.mfotos:
						// Starts a new SegundoNivelFoto rather than finishing this one; that
						// screen reads its section from the CARPETA preference, which still holds
						// the value used here.
						Intent actFoto=new Intent(this, SegundoNivelFoto.class);
						actFoto.putExtra("carpeta", carpeta);
						actFoto.putExtra("posActual", posActual);
						startActivity(actFoto);
						break;
			
				default:
						break;
			}
		 return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		// Returning false lets the map apply its default marker behaviour, moving the camera to
		// the marker and showing its info window.
		return false;
	}

		
	
}
