/*
 * Shows one photo's location on a map. It reads latitud, longitud and valoracion from the
 * launching intent's extras, places a marker whose icon is chosen by the rating, centres the
 * camera on it and zooms to level 14. If Google Play services is unavailable, it shows a toast for
 * the known reasons and closes the activity.
 */
package com.example.ourcity;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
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

public class ZoomMapa extends Activity{
	
	/**
	 * Map taken from the layout's MapFragment; assigned only when Play services is available.
	 */
	private GoogleMap  mMap;
	
@Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.mapa_ly);
      
	//Comprobamos que el servicio de google esta disponible
		int estadoGoogle = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		if (estadoGoogle == ConnectionResult.SUCCESS) {
			// Obtengo los datos del intent anterior
			Bundle bundle = this.getIntent().getExtras();
			// Missing extras read as 0.0; getExtras returns null when the intent carries none, and
			// this line would then throw.
			double latitud = bundle.getDouble("latitud");
			double longitud = bundle.getDouble("longitud");
			// The rating defaults to 0 and forms part of the drawable name below.
			int valoracionFoto = bundle.getInt("valoracion", 0);
			
	       FragmentManager fMM = getFragmentManager();
	       mMap = ((MapFragment) fMM.findFragmentById(R.id.map)).getMap();
	       mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

	       // CONTROLES
	       mMap.setMyLocationEnabled(true);
	       
	    // Situamos un marcador en la ubicacion de la foto
		     LatLng ubFoto = new LatLng(latitud, longitud);
		     // Looks up a drawable by name, e.g. rating 3 gives puntero_amarillo_negro_3_50;
		     // getIdentifier returns 0 when no such drawable exists.
		     int idIcono = getResources().getIdentifier("com.example.ourcity:drawable/puntero_amarillo_negro_"+valoracionFoto+"_50", null, null);
		     mMap.addMarker(new MarkerOptions().position(ubFoto).title("Puntuación "+valoracionFoto).icon(BitmapDescriptorFactory.fromResource(idIcono)));
	         
	         // moveCamera centres instantly, and animateCamera then zooms, so only the zoom is
	         // animated.
	         CameraUpdate center= CameraUpdateFactory.newLatLng(new LatLng(latitud, longitud));
	         CameraUpdate zoom=CameraUpdateFactory.zoomTo(14);

	         mMap.moveCamera(center);
	         mMap.animateCamera(zoom);

		   } else {
		 	// Status codes other than these four show no toast, but the activity still finishes.
		 	switch (estadoGoogle){
		 		  case ConnectionResult.SERVICE_INVALID:
		 			  Toast.makeText(getApplicationContext(), "No se puede ver la ubicación porque el Servicio Mapas de Google no es válido", Toast.LENGTH_LONG).show();
		 		     break;
		 		 case ConnectionResult.SERVICE_MISSING:
		 			Toast.makeText(getApplicationContext(), "No se puede ver la ubicación porque el Servicio Mapas de Google no está disponible en el móvil", Toast.LENGTH_LONG).show();
		 		     break;
		 		 case ConnectionResult.SERVICE_DISABLED:
		 			Toast.makeText(getApplicationContext(), "No se puede ver la ubicación porque el Servicio Mapas de Google está deshabilitado en el móvil", Toast.LENGTH_LONG).show();
		 		     break;
		 		 case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
		 			Toast.makeText(getApplicationContext(), "No se puede ver la ubicación porque el Servicio Mapas de Google necesita actualizarse", Toast.LENGTH_LONG).show();
		 		     break;
		 	}
			finish();
	    }

}
}
