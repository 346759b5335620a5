/*
 * Shows a full-screen portrait camera preview. When the button is pressed with a location provider
 * on, it takes a picture, writes it to a file and opens FotoTomada with the file path, screen
 * orientation and current coordinates. The camera is opened and configured in onResume and
 * released in onPause, so it only exists while the activity is in front. Location comes from a
 * Google Play services client that conectarGPS rebuilds on each call, and its callbacks write
 * LatLon and then disconnect once one position is stored. LatLon is shared by the camera
 * parameters, the picture callback and these callbacks.
 */
package com.example.ourcity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class MiCamara extends Activity implements 	GoogleApiClient.ConnectionCallbacks, 
													GoogleApiClient.OnConnectionFailedListener, 
													LocationListener{
	private Context contextAPP;
	private PreCamara preCamara;
	private Camera miCamara;
	private LinearLayout PreCamaraLy;
	/**
	 * Static and written only as a side effect of getRutaFoto, so that method must run before the
	 * value is read for the intent extra.
	 */
	private static String rutaFoto=null;
	private Button btFoto;
	private int orientacionFoto;
	private Camera.PictureCallback pCallbak;
	/**
	 * Index 0 is latitude and index 1 is longitude. Until a position arrives both hold 0.0, and
	 * those zeros are what get written to the camera and sent on.
	 */
	private double[] LatLon = new double[2];
	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;
	private Location mCurrentLocation;//obtiene la localizcion actual
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Connecting is asynchronous, so this only starts the lookup; LatLon is filled later by
		// onConnected or onLocationChanged.
		conectarGPS();
		// requestWindowFeature has to run before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
								  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.mi_camara_ly);
		//Con este flag evito que se oscurezca la pantalla al usar la camara
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Setting the Screen Orientation
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		contextAPP=this;
		// Runs while miCamara is still null, so the preview view is built without a camera and
		// only gets one on the first refreshCamera in onResume.
		inicializarCamara();
	}
	
	/**
	 * Returns the index of the first back-facing camera, or -1 when the loop finds none. For
	 * example, with camera 0 facing front and camera 1 facing back it returns 1.
	 */
	private int buscarCamara(){
		    int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		    int cameraId=-1;
		    int numberOfCameras = Camera.getNumberOfCameras();
		    for (int i = 0; i < numberOfCameras; i++) {
		      Camera.CameraInfo info = new Camera.CameraInfo();
		      Camera.getCameraInfo(i, info);
		      if (info.facing == facing) {
		    	  cameraId=i;
		    	  break;
		      }
		    }
			return cameraId;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(!hayCamara(contextAPP)){
			Toast toast = Toast.makeText(contextAPP, "No se ha detectado ninguna cámara en el móvil", 
			Toast.LENGTH_LONG);
			toast.show();
			finish();
			return;
		}
		// onPause releases the camera and sets the field to null, so every resume opens and
		// configures a fresh one. The callback and the preview are set up after the open because
		// both need the new camera.
		if(miCamara==null){
			miCamara = Camera.open(buscarCamara());//Al iniciar la camara lleno los datos de gps y ponemos la calidad de la foto
			gpsCamara(miCamara);
			formatoFotoCamara(miCamara);
			pCallbak=getPictureCallback();
			preCamara.refreshCamera(miCamara);
		}
	}
	
	public void inicializarCamara() {
		PreCamaraLy = (LinearLayout)findViewById(R.id.camera_preview);
		preCamara = new PreCamara(contextAPP,miCamara);
		PreCamaraLy.addView(preCamara);
		// This second layer is laid over the preview, fills the whole window and holds the shutter
		// button that is looked up next.
		View overView= LayoutInflater.from(this).inflate(R.layout.segunda_capa_camara, null);
		addContentView(overView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		btFoto = (Button)findViewById(R.id.imgFoto);
		btFoto.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	// Read at press time so the value sent to FotoTomada matches the screen as it was
		    	// when the picture was taken.
		    	orientacionFoto=getResources().getConfiguration().orientation;//obtengo la orientacion
		    	// pCallbak is the callback built in onResume for the camera currently open.
		    	if(GPSActivado())//si el gps esta bien inicializado puedo utilizar la camara
		    		miCamara.takePicture(null, null, pCallbak);
		    	else
		    		Toast.makeText(getApplicationContext(),
							   "Para utilizar la cámara previamente tienes que colocar el GPS en Alta precision o Ahorro de energía",
							   Toast.LENGTH_LONG).show();
		        
		    }
		});
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		liberarCamara();
	}
	
	private boolean hayCamara(Context contextAPP){
		return contextAPP.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);
	}
	
	
	/**
	 * The callback writes the JPEG bytes over the single file from getRutaFoto, so each new
	 * picture replaces the previous one.
	 */
	private Camera.PictureCallback getPictureCallback(){
		Camera.PictureCallback picture=new Camera.PictureCallback(){
			@Override
			public void onPictureTaken(byte[] data, Camera camera){
				File archivoFoto=getRutaFoto();
			    if (archivoFoto!=null){
			        try {
			            FileOutputStream fos=new FileOutputStream(archivoFoto);
			            fos.write(data);
			            fos.close();
			            // Starts a fresh location lookup for later pictures; the extras below
			            // still carry the coordinates held at this moment.
			            conectarGPS();
			            Intent iFoto=new Intent(contextAPP,FotoTomada.class);
			            iFoto.putExtra("rutaFoto", rutaFoto);
			            iFoto.putExtra("orientacionFoto", orientacionFoto);
			            iFoto.putExtra("latitud",LatLon[0]);
	            		iFoto.putExtra("longitud",LatLon[1]);
	            		startActivity(iFoto);
	            		} catch (FileNotFoundException e) {
	            			Toast.makeText(contextAPP, "No se ha podido guardar la foto", Toast.LENGTH_LONG).show();
	            		} catch (IOException e) {
	            			Toast.makeText(contextAPP, "No se ha podido guardar la foto", Toast.LENGTH_LONG).show();
	            		}
			        // Restarts the preview after the write attempt, whether it worked or not,
			        // since takePicture leaves the preview stopped.
			        preCamara.refreshCamera(miCamara);
			    }
			  }
			};
			return picture;
	}
	
	/**
	 * Returns null when the OurCitY folder on external storage neither exists nor can be created.
	 * Otherwise it sets rutaFoto and returns the fixed file Datos.RUTA_APP plus OurCitY.jpg.
	 */
	private static File getRutaFoto() {
		File archivoFoto = null;
		File FicheroOurCitY=new File(Environment.getExternalStorageDirectory()+File.separator+"OurCitY");
		//si existe la carpeta OurCitY o se ha guardado en el sistema y obtengo el FicheroFotoGuardar
			if (FicheroOurCitY.exists()||FicheroOurCitY.mkdirs()){
				rutaFoto=Datos.RUTA_APP+"OurCitY.jpg";
				archivoFoto = new File(Datos.RUTA_APP+"OurCitY.jpg");
			}
		return archivoFoto;
	}
	/**
	 * Because of the null check, a second call after a release does nothing instead of touching a
	 * camera that is already released.
	 */
	private void liberarCamara(){
		if(miCamara!=null){
			miCamara.release();
			miCamara=null;
		}
	}
	
	/**
	 * Drops any GPS data already in the parameters and writes the current LatLon. The reconnect
	 * only refreshes LatLon later, so the values written here are the ones held before it.
	 */
	public void gpsCamara(Camera myCamara){
		Camera.Parameters parametros=myCamara.getParameters();
    	parametros.removeGpsData();//Descartar los datos gps guardados ya que nos no servirsn para nada
    	if(GPSActivado())
    		conectarGPS();
    	parametros.setGpsLongitude(LatLon[1]);
    	parametros.setGpsLatitude(LatLon[0]);
    	myCamara.setParameters(parametros);//guardo los datos gps en la camara
	}
	
	//configura el flash de la camara
	public void formatoFotoCamara(Camera myCamara){
    	Camera.Parameters parametros=myCamara.getParameters();
    	List<Camera.Size> pictureSizes = parametros.getSupportedPictureSizes();//obtengo los formatos de fotos
		Camera.Size size = pictureSizes.get(0);//pillo el primero ya que es el más optimo
    	parametros.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);//configuro el flash en modo automatico
    	myCamara.setParameters(parametros);
	}
	//return true si el GPS esta activo
	public boolean GPSActivado(){
		LocationManager locManager = (LocationManager)contextAPP.getSystemService(Context.LOCATION_SERVICE);
		return locManager.isProviderEnabled( LocationManager.GPS_PROVIDER )	||
			   locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER );
	}
	//Crea el cliente de localizacion y lo conecta para obtener las coordenadas actuales
		public void conectarGPS(){
			if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
			mGoogleApiClient = new GoogleApiClient.Builder(this)
	        .addApi(LocationServices.API)
	        .addOnConnectionFailedListener(this)
	        .addConnectionCallbacks(this)
	        .build();
			mLocationRequest = LocationRequest.create();
			// High accuracy, updates every 5000 ms and never faster than every 1000 ms. These
			// values only matter while updates are requested before the first fix.
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			mLocationRequest.setInterval(5000L);
			mLocationRequest.setFastestInterval(1000L);
			mGoogleApiClient.connect();//creo el apliCliente de gps y lo conecto
		}
		
		/**
		 * Stores the first position received, then stops updates and disconnects, so each
		 * conectarGPS yields at most one fix through this path.
		 */
		@Override
		public void onLocationChanged(Location location) {
			//obtengo las coordenadas
			LatLon[0] = location.getLatitude();
			LatLon[1] = location.getLongitude();
			if (mGoogleApiClient.isConnected()){//desconecto el gps
	            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
	            mGoogleApiClient.disconnect();
	        }
		}
		@Override
		public void onConnectionFailed(ConnectionResult arg0) {
			
		}
		@Override
		public void onConnected(Bundle arg0) {
			// With a cached last location the position is stored and the client shut down at once.
			// Without one, the early return keeps updates running until onLocationChanged.
			if (mGoogleApiClient.isConnected()) {
				LocationServices.FusedLocationApi.requestLocationUpdates(
						                     mGoogleApiClient, 
						                     mLocationRequest,
						                     this); // LocationListener o Intent
				//Obtengo la localización actual
		        mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(
		                   mGoogleApiClient);
		        if (mCurrentLocation != null) {
		        	LatLon[0] = mCurrentLocation.getLatitude();
		        	LatLon[1] = mCurrentLocation.getLongitude();
		        } else return; // sin posición guardada se espera a onLocationChanged
				//desconecto el servicio para que deje de ejecutar
				LocationServices.FusedLocationApi.removeLocationUpdates(
						  mGoogleApiClient, 
						  this);
				mGoogleApiClient.disconnect();
		    }
			if (mGoogleApiClient.isConnected()){
	            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
	            mGoogleApiClient.disconnect();
	        }
		}
		@Override
		public void onConnectionSuspended(int arg0) {
			if (mGoogleApiClient.isConnected())
			{
			    LocationServices.FusedLocationApi.removeLocationUpdates(
					mGoogleApiClient, 
					this);
			    mGoogleApiClient.disconnect();
			}	
		}
}
