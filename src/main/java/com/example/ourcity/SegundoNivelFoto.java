package com.example.ourcity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SegundoNivelFoto extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
	private String carpeta;
	private Utilidades ut;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private Location mCurrentLocation;
    private double[] posActual;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.posActual= new double[2];
		
		//Activar y configurar el GPS
		if (GPSActivado())	conectarGPS();
		
		ut=new Utilidades(this);
		String userActivo=ut.getSharedPreferences("USUARIO");
		carpeta=ut.getSharedPreferences("CARPETA");

		//Comprobar la existencia de fotos guardadas, si hay carga el modelo mosaico de visualización y sino, carga una interfaz preparada para que el usuario entienda que la sección está vacía.
		//Creo el objeto File donde está ubicado el directorio principal (PATH) de la aplicación
		File pathAPP = new File(Environment.getExternalStorageDirectory()+ File.separator + "OurCitY" + File.separator + carpeta);
		//Compruebo el número de elementos dentro de la carpeta (si no existe, se considera vacía)
		File[] ficheros = pathAPP.listFiles();
		int numFicheros = ficheros == null ? 0 : ficheros.length;

		//si hay ficheros o fotos guardadas se crea un grid con dichas fotografías
		if (numFicheros > 0 ){
			//Cargar el Layout en Pantalla
			setContentView(R.layout.segundo_nivel_foto_ly);
			//mostrar botón atrás
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			//Cargar el icono en la actionbar
			actionBar.setIcon(ut.getIconoVentana(carpeta));
			//Introducir el título en la ventana
			actionBar.setTitle(ut.getTituloVentana(carpeta));

			String URL=null;
			try {
				URL = Datos.SERVIDOR + "MostrarFotos?usuario="+URLEncoder.encode(userActivo, "UTF-8")+"&filtro=&seccion="+carpeta;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			ProgressDialog dialogoEspera = new ProgressDialog(this);
			AlertDialog.Builder mostrarContactos = new AlertDialog.Builder(this);
			AlertDialog.Builder valoracionFoto = new AlertDialog.Builder(this);
			AlertDialog.Builder comentarFoto = new AlertDialog.Builder(this);
			TareaMostrarFotos tareaMostrarFotos = new TareaMostrarFotos(this,posActual,dialogoEspera,mostrarContactos,valoracionFoto,comentarFoto);
			tareaMostrarFotos.execute(new String[]{URL});

			//No hay fotos
		}	else {
			//Cargar el Layout en Pantalla
			setContentView(R.layout.segundo_nivel_sin_foto_ly);
			//Cargar en el webView de la Activity la web que espera nueva carga de fotos
			WebView w = (WebView) findViewById(R.id.webViewInicio);
			w.loadUrl(Datos.SERVIDOR + "ops.html");

		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
	
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.menu_segundo_tercer_nivel, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
				case R.id.mubicacion:
					Intent actUb=new Intent(this, SegundoNivelUbicacion.class);
					actUb.putExtra("posActual", posActual);
					startActivity(actUb);
					break;

				default:
					break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	//Métodos para Obtener la Ubicación que después se utilizará para colocar un Marker
	public void conectarGPS(){
        mGoogleApiClient =new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addOnConnectionFailedListener(this)
                .addConnectionCallbacks(this)
                .build();

        // Create the LocationRequest object
        mLocationRequest = LocationRequest.create();

        // Use high accuracy
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Set the update interval to 5 seconds
        mLocationRequest.setInterval(5 * 1000L);

        // Set the fastest update interval to 1 second
        mLocationRequest.setFastestInterval(1 * 1000L);


        //Conecto el GoogleApiClient a los servicios de localización
        mGoogleApiClient.connect();
    }

	@Override
	public void onLocationChanged(Location location) {
		this.posActual[0]=location.getLatitude();
		this.posActual[1]=location.getLongitude();
		
        //Desconecto del servicio de localización
        if (mGoogleApiClient.isConnected()){
        	LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
        
	}
	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		
	}

	@Override
	public void onConnected(Bundle arg0) {
		if (mGoogleApiClient.isConnected()){
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
			mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
			
			if (mCurrentLocation != null){
				this.posActual[0]=mCurrentLocation.getLatitude();
				this.posActual[1]=mCurrentLocation.getLongitude();
			} else return; // sin posición guardada se espera a onLocationChanged
			
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
	        mGoogleApiClient.disconnect();
		}	
		
		//Desconecto del servicio de localización
		if (mGoogleApiClient.isConnected()){
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
			mGoogleApiClient.disconnect();
		}
		
	}
	@Override
	public void onConnectionSuspended(int arg0) {
		//Si se produce algún error desconecto del servicio de localización
		if (mGoogleApiClient.isConnected()){
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
			mGoogleApiClient.disconnect();
		}
	}

	
	//Compruebo que el GPS esté encendido
	public boolean GPSActivado ()     {
        //si el GPS o la Red está activada devuelvo TRUE sino FALSE
        LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (locManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return true;
        } else {
            return false;
        }
        
 	}
}
