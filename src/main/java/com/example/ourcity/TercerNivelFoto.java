/*
 * Shows the user's photos for the section and filter saved in shared preferences, or a web page
 * from the server when the local folder for that section has no files. When location is enabled it
 * also starts a one-shot fused location request whose fix lands in posActual. That same array is
 * given to the photo task and is sent to TercerNivelUbicacion from the menu. The callbacks stop
 * updates and disconnect the client as soon as a position is stored.
 */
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

public class TercerNivelFoto extends Activity
implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener{
	private Utilidades ut;
	/**
	 * Latitude at index 0 and longitude at index 1; it stays 0.0, 0.0 until a fix arrives, and is
	 * filled in place rather than replaced.
	 */
	private double[] posActual;
	private String carpeta,filtro;
	private Location mCurrentLocation;
	private LocationRequest mLocationRequest;
	private GoogleApiClient mGoogleApiClient;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		posActual=new double[2];
		// Runs before the layout is chosen; if neither the GPS nor the network provider is on, no
		// client is built, mGoogleApiClient stays null and posActual keeps its zeros.
		if (GPSActivado())
			conectarGPS();
		ut=new Utilidades(this);
		String userActivo=ut.getSharedPreferences("USUARIO");
		carpeta=ut.getSharedPreferences("CARPETA");
		filtro=ut.getSharedPreferences("FILTRO");
        File pathAPP=new File(Environment.getExternalStorageDirectory()+ File.separator + "OurCitY" + File.separator + carpeta);
        // listFiles gives null when the folder is missing or is not a directory, which the next
        // line counts as zero files, so the no-photo page is shown.
        File[] ficheros=pathAPP.listFiles();
        int numFicheros=(ficheros==null) ? 0 : ficheros.length;
        if (numFicheros>0)
        {
	        setContentView(R.layout.segundo_nivel_foto_ly);	
			ActionBar actionBar=getActionBar();			
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setIcon(ut.getIconoVentana(carpeta));
			actionBar.setTitle(filtro);
			String url=null;
			try {
				// Only usuario and filtro go through URLEncoder, so a filter such as "a b" is sent
				// as "a+b"; carpeta is appended as it is.
				url = Datos.SERVIDOR + "MostrarFotos?usuario="+URLEncoder.encode(userActivo, "UTF-8")+"&filtro="+URLEncoder.encode(filtro, "UTF-8")+"&seccion="+carpeta;
	 		} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	    	ProgressDialog dialogoEspera=new ProgressDialog(this);
	    	AlertDialog.Builder mostrarContactos= new AlertDialog.Builder(this);    	
	    	AlertDialog.Builder valoracionFoto= new AlertDialog.Builder(this);
	    	AlertDialog.Builder comentarFoto= new AlertDialog.Builder(this);
	    	
	 	    // The dialogs use this Activity as context, and the task gets the posActual array
	 	    // object itself, possibly before any location fix has arrived.
	 	    TareaMostrarFotos tareaMostrarFotos= new TareaMostrarFotos (this,posActual,dialogoEspera,mostrarContactos,valoracionFoto,comentarFoto);
	 	    tareaMostrarFotos.execute(url);  	
        }
        else
        {
        	setContentView(R.layout.segundo_nivel_sin_foto_ly);	
			WebView webViewInicio;
			webViewInicio=(WebView)findViewById(R.id.webViewInicio);
			webViewInicio.loadUrl(Datos.SERVIDOR + "ops.html");
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{ 
		super.onCreateOptionsMenu(menu); 
		MenuInflater inflater=new MenuInflater(this);	
		inflater.inflate(R.menu.menu_segundo_tercer_nivel, menu); 
		return true; 
		} 
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent actUb;
		if (item.getItemId()==R.id.mubicacion)
		{			
			actUb = new Intent(this,TercerNivelUbicacion.class);
			// Sends whatever posActual holds when the item is tapped, which is 0.0, 0.0 if no fix
			// has come in yet.
			actUb.putExtra("posActual",posActual);
			startActivity(actUb);
		}
		return super.onOptionsItemSelected(item);
	}	


	public void conectarGPS ()
	{	
	 	mGoogleApiClient = new GoogleApiClient.Builder(this)
	 		.addApi(LocationServices.API)	
	 		.addOnConnectionFailedListener(this)
	 		.addConnectionCallbacks(this)
	 		.build();
	 	mLocationRequest = LocationRequest.create();
	 	mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	 	// Asks for a fix every 5000 ms, accepting them as often as every 1000 ms; the first fix
	 	// stored ends the request.
	 	mLocationRequest.setInterval(5000);
	 	mLocationRequest.setFastestInterval(1000);
	 	mGoogleApiClient.connect();
	}	


	@Override
	public void onLocationChanged(Location location)
	{
		posActual[0]=location.getLatitude();
		posActual[1]=location.getLongitude();
	 	if (mGoogleApiClient.isConnected())
	 	{
	 		// Stopping after the first fix keeps the position to a single reading.
	 		LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
	 		mGoogleApiClient.disconnect();
	 	}
	}


	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)
	{
	}


	@Override
	public void onConnected(Bundle arg0)
	{
		if (mGoogleApiClient.isConnected()) 
		{
			// Updates are requested before the last known location is read, so when no cached
			// location exists onLocationChanged can still deliver one.
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
			mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
			if (mCurrentLocation!=null)
			{
				posActual[0]=mCurrentLocation.getLatitude();
				posActual[1]=mCurrentLocation.getLongitude();
			}
			else return; // sin posición guardada se espera a onLocationChanged
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
			mGoogleApiClient.disconnect();
		}
	 	if (mGoogleApiClient.isConnected()) 
	 	{
	    	LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
	    	mGoogleApiClient.disconnect();
	   	}
	}

	
	@Override
	public void onConnectionSuspended(int cause)
	{
		if (mGoogleApiClient.isConnected()) 
		{
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
			// Drops the request instead of waiting for the connection to resume, so a suspension
			// before the first fix leaves posActual at its previous value.
			mGoogleApiClient.disconnect();
		}
	}
	
	
	public boolean GPSActivado ()
	{
		LocationManager locManager=(LocationManager)getSystemService(Context.LOCATION_SERVICE);
		return (locManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}
}
