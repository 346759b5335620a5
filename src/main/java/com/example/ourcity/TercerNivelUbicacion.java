/*
 * Shows on a Google map the locations of the photos for the user, filter and section stored in
 * shared preferences. After it checks that Google Play services is available, it reads the
 * position passed in the posActual extra and sets up the map. It then gives the position, the map
 * and this Activity to TareaMostrarUbicaciones, together with the MostrarFotos URL. When the
 * services are unavailable it shows a toast for four known states and closes.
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

public class TercerNivelUbicacion extends Activity implements GoogleMap.OnMarkerClickListener
{
	private GoogleMap mMap;
	private double[] posActual;
	private Utilidades ut;
	private String filtro,carpeta=null;
	List<Marker> misUb;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{   
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mostrar_ubicaciones_ly);
		int estadoGoogle=GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (estadoGoogle==ConnectionResult.SUCCESS)
		{
			ut=new Utilidades(this);
			String userActivo=ut.getSharedPreferences("USUARIO");
			// Expects the double array that TercerNivelFoto puts under "posActual": latitude
			// first, then longitude.
			posActual=this.getIntent().getExtras().getDoubleArray("posActual");
			carpeta=ut.getSharedPreferences("CARPETA");
			filtro=ut.getSharedPreferences("FILTRO");
			ActionBar actionBar=getActionBar();	 			
	        actionBar.setDisplayHomeAsUpEnabled(true);
	        actionBar.setIcon(ut.getIconoVentana(carpeta));
	        actionBar.setTitle(filtro);
			mMap=((MapFragment)getFragmentManager().findFragmentById(R.id.map)).getMap();
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			// Turns on the map's own my-location layer, which does not depend on the posActual
			// that was passed in.
			mMap.setMyLocationEnabled(true);
			String url=null;
			try {
				// Same query as the photo screen: usuario and filtro are URL-encoded in UTF-8, and
				// seccion is appended as it is.
				url = Datos.SERVIDOR + "MostrarFotos?usuario="+URLEncoder.encode(userActivo, "UTF-8")+"&filtro="+URLEncoder.encode(filtro, "UTF-8")+"&seccion="+carpeta;
	 		} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			TareaMostrarUbicaciones tareaMostrarUbicaciones= new TareaMostrarUbicaciones (posActual,mMap,this);
			tareaMostrarUbicaciones.execute(url);
		}
		else
		{
			switch (estadoGoogle)
			{
				case ConnectionResult.SERVICE_MISSING:
					// Toasts use the application context, so they stay on screen after finish()
					// below closes this Activity; aviso is declared here and reused by the later
					// cases of the same switch block.
					Toast aviso=Toast.makeText(getApplicationContext(), "No se puede ver la ubicación porque el Servicio Mapas de Google no está disponible en el móvil", Toast.LENGTH_LONG);
					aviso.show();	
				break;
				case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
					aviso=Toast.makeText(getApplicationContext(), "No se puede ver la ubicación porque el Servicio Mapas de Google necesita actualizarse", Toast.LENGTH_LONG);
					aviso.show();	
				break;
				case ConnectionResult.SERVICE_DISABLED:
					aviso=Toast.makeText(getApplicationContext(), "No se puede ver la ubicación porque el Servicio Mapas de Google está deshabilitado en el móvil", Toast.LENGTH_LONG);
					aviso.show();	
				break;
				case ConnectionResult.SERVICE_INVALID:
					aviso=Toast.makeText(getApplicationContext(), "No se puede ver la ubicación porque el Servicio Mapas de Google no es válido", Toast.LENGTH_LONG);
					aviso.show();	
				break;
			}
			// Reached for every code other than success; codes other than the four above close the
			// screen without a message.
			this.finish();
		}
    }

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{ 
		super.onCreateOptionsMenu(menu); 
		MenuInflater inflater=new MenuInflater(this);	
		inflater.inflate(R.menu.menu_segundo_nivel_ubicacion, menu); 
		return true; 
 	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent iFoto;
		if (item.getItemId()==R.id.mfotos)
		{
			iFoto=new Intent(this,TercerNivelFoto.class);
			// No extras are passed, because the photo screen reads its section and filter from
			// shared preferences.
			startActivity(iFoto);
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	public boolean onMarkerClick(Marker marcador) {
		// Returning false keeps the map's default marker behaviour, which centres the camera on
		// the marker and shows its info window.
		return false;
	}
}
