/*
 * Restores photos from a Google Drive backup into four local category folders. The activity reads
 * the backup flag, backup date and user name from its launch extras. The restore button shows a
 * progress dialog and creates a ConsultaImgDrive, which connects the shared GoogleApiClient, finds
 * the OurCity folder in the Drive root and counts the files in its Comer, Regalar, Ver and Beber
 * subfolders. When all four counts are in, a confirmation dialog appears. Accepting it creates a
 * RestaurarCopia, which downloads images missing locally, deletes local images absent from Drive
 * and sends one server request per folder.
 */
package com.example.ourcity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class RestaurarCopiaSeguridad extends Activity {

	/**
	 * One client is shared by both inner helpers; onPause disconnects it, onResume rebuilds it
	 * only if null, and each helper connects it again.
	 */
	private GoogleApiClient mGoogleApiClient;   
	/**
	 * The same builder is reused to show the final confirmation dialog.
	 */
	private AlertDialog.Builder aviso;
	/**
	 * Comes from the "hayCopia" extra; when false the restore button does nothing.
	 */
	private boolean hayBackup;
	/**
	 * Comes from the "usuario" extra and is URL-encoded into each per-folder server request.
	 */
	private String usuarioActivo;
	private Activity activity;
	/**
	 * Shown on the restore click; dismissed when the Drive folders are not found, when a
	 * connection resolution is not accepted, or when all four counts have arrived.
	 */
	private ProgressDialog pd;
	/**
	 * Sum of the entries in the four local folders at creation; listFiles returns subdirectories
	 * as well as files.
	 */
	private int totalFotos=0;
	/**
	 * Running total of Drive entries across the four subfolders, reset each time ConsultaImgDrive
	 * connects.
	 */
	private int numFotosDrive=0;
	
	/**
	 * Builds the client without connecting it, totals the local folder contents, fills the info
	 * text and wires the restore button.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		aviso = new AlertDialog.Builder(this);
		pd = new ProgressDialog(this);
		pd.setTitle("Consultando Google Drive");
		pd.setMessage("Espere mientras se obtiene información de la nube...");
		
		mGoogleApiClient = new GoogleApiClient.Builder(this)
		.addApi(Drive.API)
		.addScope(Drive.SCOPE_FILE)
		.build();

		new Utilidades(this).crearCarpetas();
		File pathAPP = new File(Environment.getExternalStorageDirectory() + File.separator + "OurCitY" + File.separator + "Comer");
		// Each listFiles call counts every entry in the folder, including any subfolders.
		totalFotos+=pathAPP.listFiles().length;
		File pathAPP1 = new File(Environment.getExternalStorageDirectory() + File.separator + "OurCitY" + File.separator + "Regalar");
		totalFotos+=pathAPP1.listFiles().length;
		File pathAPP2= new File(Environment.getExternalStorageDirectory() + File.separator + "OurCitY" + File.separator + "Ver");
		totalFotos+=pathAPP2.listFiles().length;
		File pathAPP3 = new File(Environment.getExternalStorageDirectory() + File.separator + "OurCitY" + File.separator + "Beber");
		totalFotos+=pathAPP3.listFiles().length;
		setContentView(R.layout.restaurar_copia_seguridad);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		Bundle bundle=getIntent().getExtras();
		String fechaCopia="Nunca";
		hayBackup=bundle.getBoolean("hayCopia");
		usuarioActivo=bundle.getString("usuario");
		// The date replaces "Nunca" only when a backup exists and the "error" extra is false.
		if (hayBackup && !bundle.getBoolean("error")){
			fechaCopia=bundle.getString("fechaCopia");
		}
		String txtBkp;
		txtBkp="Última copia\nGoogle Drive: "+fechaCopia+"\n\nSi hay una copia de seguridad hecha "+
		"podrás resturarla en el teléfono.\nUna vez comience la restauración de las fotos no puede deternerse."+
		"\nLas fotos se guardarán al almacenamiento interno del teléfono.";
		
		TextView txt = (TextView) findViewById(R.id.txtBackup);
		txt.setText(txtBkp);

		Button btRestore = (Button) findViewById(R.id.btRestaurar);
		btRestore.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Without a backup the click is ignored and no progress dialog appears.
				if(hayBackup) {				
					pd.show();
					// The helper is not stored in a field; it stays reachable through the
					// callbacks it registers on the client.
					new ConsultaImgDrive(activity,mGoogleApiClient,aviso);
				}
			}
		});

	}
	@Override
	protected void onResume() {
		super.onResume();
		if(mGoogleApiClient == null) { 
			mGoogleApiClient = new GoogleApiClient.Builder(this)
			.addApi(Drive.API)
			.addScope(Drive.SCOPE_FILE)
			.build();
		}   		
	} 
	/**
	 * Only disconnects; the client object is kept so a later helper can connect it again.
	 */
	@Override
	protected void onPause() {
		if(mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
		super.onPause();
	}	

	/**
	 * Request code 1 is the one both helpers pass to startResolutionForResult. On success the
	 * client reconnects and the helper that is still registered gets onConnected; any other result
	 * just closes the progress dialog.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) mGoogleApiClient.connect();
		else pd.dismiss();
	}

	/**
	 * From Honeycomb on, the task runs on the shared thread pool rather than the default executor;
	 * older versions fall back to execute.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	void startMyTask(AsyncTask asyncTask, String[] params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		else
			asyncTask.execute(params);
	}

	/**
	 * Index 0 to 3 stands for Comer, Regalar, Ver and Beber in both arrays and in the confirmation
	 * message.
	 */
	class ConsultaImgDrive implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener{

		private GoogleApiClient mGoogleApiClient;   
		private DriveId idCarpetaAPP;
		private Activity activity;
		private AlertDialog.Builder aviso;
		private DriveId idSubCarpetaAPP0;
		private DriveId idSubCarpetaAPP1;
		private DriveId idSubCarpetaAPP2;
		private DriveId idSubCarpetaAPP3;
		/**
		 * An index turns true when its count arrives; the confirmation waits until all four are
		 * true.
		 */
		private boolean[] subCarpetaListada;
		private int[] numFotosCarpetas;
		/**
		 * The Drive title is compared with equals, so the match is case-sensitive.
		 */
		private static final String appFolder = "OurCity";

		public ConsultaImgDrive(Activity act, GoogleApiClient mGApiClient, AlertDialog.Builder adb){
			activity=act;
			mGoogleApiClient=mGApiClient;
			aviso=adb;
			mGoogleApiClient.registerConnectionCallbacks(this);
			mGoogleApiClient.registerConnectionFailedListener(this);
			mGoogleApiClient.connect(); 
		}

		/**
		 * With no resolution, shows a toast and the Play services error dialog. Otherwise it
		 * launches the resolution with request code 1, whose result arrives in onActivityResult.
		 */
		@Override
		public void onConnectionFailed(ConnectionResult connectionResult) {
			if (!connectionResult.hasResolution()) {
				Toast.makeText(getApplicationContext(),"Error mientras se buscaban credenciales Drive. Intentelo de nuevo la copia de seguridad.",Toast.LENGTH_LONG).show();
				// show the localized error dialog.
				GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), activity,0).show();
				return;
			}
			try {
				connectionResult.startResolutionForResult(activity, 1);
			} catch (IntentSender.SendIntentException e) {
				Toast.makeText(getApplicationContext(),"Error mientras se buscaban credenciales Drive",Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Unregisters first, so a later connect made for RestaurarCopia does not run this count
		 * again. It then resets the counters and starts the chain of root listing, app-folder
		 * listing and one count per subfolder.
		 */
		@Override
		public void onConnected(Bundle arg0) {
			mGoogleApiClient.unregisterConnectionCallbacks(this);
			mGoogleApiClient.unregisterConnectionFailedListener(this);
			numFotosDrive=0;
			subCarpetaListada=new boolean[4];
			numFotosCarpetas=new int[4];
			for (int r=0;r<subCarpetaListada.length;r++){
				subCarpetaListada[r]=false;
				numFotosCarpetas[r]=0;
			}

			DriveFolder rootFolder = Drive.DriveApi.getRootFolder(mGoogleApiClient);
			rootFolder.listChildren(mGoogleApiClient).setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
				@Override
				public void onResult(DriveApi.MetadataBufferResult metadataBufferResult) {
					MetadataBuffer buffer = metadataBufferResult.getMetadataBuffer();
					for (Metadata m : buffer) {
						Log.d("LOG:", "Metadata name  " + m.getTitle()+"("+((m.isFolder())?"folder":"file" )+")");
						// If several root folders match, each is listed and idCarpetaAPP keeps the
						// last one.
						if(m.isFolder() && m.getTitle().equals(appFolder)){
							idCarpetaAPP=m.getDriveId();  
						
								Drive.DriveApi.getFolder(mGoogleApiClient, idCarpetaAPP)
								.listChildren(mGoogleApiClient)
								.setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
									@Override
									public void onResult(DriveApi.MetadataBufferResult metadataBufferResult) {
										MetadataBuffer buffer = metadataBufferResult.getMetadataBuffer();
										for (Metadata m : buffer) {
											if(m.isFolder() && m.getTitle().equals("Comer")){
												idSubCarpetaAPP0=m.getDriveId();  
												// Each subfolder found starts its own asynchronous
												// count; the four counts can finish in any order.
												hiloContarFicherosSubCarpeta(idSubCarpetaAPP0,0);
											}
											if(m.isFolder() &&  m.getTitle().equals("Regalar")){
												idSubCarpetaAPP1=m.getDriveId();  
												hiloContarFicherosSubCarpeta(idSubCarpetaAPP1,1);
											}
											if(m.isFolder() &&  m.getTitle().equals("Ver")){
												idSubCarpetaAPP2=m.getDriveId(); 
												hiloContarFicherosSubCarpeta(idSubCarpetaAPP2,2);
											}
											if(m.isFolder() &&  m.getTitle().equals("Beber")){
												idSubCarpetaAPP3=m.getDriveId(); 
												hiloContarFicherosSubCarpeta(idSubCarpetaAPP3,3);
											}										
										}
										buffer.release();
										// Sin alguna de las cuatro subcarpetas no hay recuento que esperar
										if (idSubCarpetaAPP0==null || idSubCarpetaAPP1==null || idSubCarpetaAPP2==null || idSubCarpetaAPP3==null) sinCopiaEnDrive();
									}
								});
							}

						}
					buffer.release();
					// This checks only the root listing; the nested listing above is still pending
					// and reports missing subfolders on its own.
					if (idCarpetaAPP==null) sinCopiaEnDrive();
				}
			});


		}

		@Override
		public void onConnectionSuspended(int arg0) {
			Log.i("TAG", "Conexión a Google Drive suspendida");
		}

		private void sinCopiaEnDrive() {
			pd.dismiss();
			Toast.makeText(getApplicationContext(),"No se ha encontrado la copia en Google Drive",Toast.LENGTH_LONG).show();
		}
		
		/**
		 * Lists one Drive subfolder and stores its entry count at the given index. After the last
		 * of the four arrives, it shows the totals. Example: counts 3, 0, 5 and 2 give "Total de
		 * archivos a restaurar: 10" followed by the per-folder lines.
		 */
		public void hiloContarFicherosSubCarpeta(DriveId subCarpeta, final int idSubCarpeta){
			final DriveId subFolder=subCarpeta;	
			Drive.DriveApi.getFolder(mGoogleApiClient, subFolder)
			.listChildren(mGoogleApiClient)
			.setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
				@Override
				public void onResult(DriveApi.MetadataBufferResult metadataBufferResult) {				
					MetadataBuffer buffer = metadataBufferResult.getMetadataBuffer();
					// getCount counts every child entry, including any subfolders.
					numFotosDrive+=buffer.getCount();
					subCarpetaListada[idSubCarpeta]=true;
					numFotosCarpetas[idSubCarpeta]=buffer.getCount();
					buffer.release();
					Log.d("LOG:", "SubCarpeta Numero  "+idSubCarpeta+" numero de archivos: "+numFotosCarpetas[idSubCarpeta]);
					boolean todoTerminado=true;
					// Every flag is checked, so the dialog appears only in the callback that
					// completes the set.
					for(int f=0;f<subCarpetaListada.length;f++){
						if(subCarpetaListada[f]==false) todoTerminado=false;
					}
					
					// Cuando se han contado las cuatro subcarpetas se pide confirmación
					if (todoTerminado){
						pd.dismiss();
						String mensaje="Total de archivos a restaurar: "+numFotosDrive+"\nCarpeta Comer: "+numFotosCarpetas[0]+"\nCarpeta Regalar: "+numFotosCarpetas[1]+
								"\nCarpeta Ver: "+numFotosCarpetas[2]+"\nCarpeta Beber: "+numFotosCarpetas[3];
						aviso.setMessage(mensaje)
						.setTitle("Recuperar fotos Google Drive")
						.setNegativeButton("Cancelar",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						})
						.setPositiveButton("Aceptar",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {		
								dialog.cancel();
								
								// The client is passed along still connected; RestaurarCopia
								// registers itself and calls connect again.
								new RestaurarCopia(activity,mGoogleApiClient);
								
							
							}
						}).show();
					
					}

				}
			});
		}
	}
	
	/**
	 * Uses the same 0 to 3 folder indexing as ConsultaImgDrive. It completes when all four
	 * subfolders are processed and no download is pending, and then shows one result toast.
	 */
	class RestaurarCopia implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener{
	
		private DriveId idCarpetaAPP;
		private DriveId idSubCarpetaAPP0;
		private DriveId idSubCarpetaAPP1;
		private DriveId idSubCarpetaAPP2;
		private DriveId idSubCarpetaAPP3;
		private static final String TAG = "android-drive-quickstart";
		private static final String appFolder = "OurCity";
		private boolean carpetaCreada;
		private Activity activity;
		/**
		 * Base path used only for listing local files; downloads and deletions build their paths
		 * from Datos.RUTA_APP.
		 */
		private String ruta=Environment.getExternalStorageDirectory() + File.separator + "OurCitY" + File.separator;
		private Collection<String> listaImgLocal;
		private Collection<String> listaImgDrive;
		private GoogleApiClient mGoogleApiClient;
		/**
		 * An index turns true once its subfolder listing has queued all its downloads and done its
		 * deletions.
		 */
		private boolean[] copiaSubCarpetaCreada;              
		private boolean appFolderEncontrada;
		/**
		 * Incremented before each download chain starts and decremented when it ends, whether or
		 * not the file was saved.
		 */
		private int descargasPendientes;
		/**
		 * Set once any download ends without a saved file; it selects the failure toast.
		 */
		private boolean descargaFallida;
		
		public RestaurarCopia(Activity act, GoogleApiClient mGApiClient) {
			activity=act;
			mGoogleApiClient=mGApiClient;
			mGoogleApiClient.registerConnectionCallbacks(this);
			mGoogleApiClient.registerConnectionFailedListener(this);
			mGoogleApiClient.connect();   
		}
		@Override
		public void onConnectionFailed(ConnectionResult connectionResult) {

			Log.i(TAG, "Ha fallado la conexión con Google Drive: " + connectionResult.toString());
			if (!connectionResult.hasResolution()) {
				// show the localized error dialog.
				GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), activity,0).show();
				return;
			}
			try {
				connectionResult.startResolutionForResult(activity, 1);
			} catch (IntentSender.SendIntentException e) {
				Log.e(TAG, "Error mientras se buscaban credenciales Drive", e);
			}
		}

		/**
		 * Unregisters so further connects do not rerun the restore. It resets the per-folder
		 * flags, then lists the root and the app folder, and hands each found subfolder to
		 * hiloSubCarpeta.
		 */
		@Override
		public void onConnected(Bundle arg0) {
			mGoogleApiClient.unregisterConnectionCallbacks(this);
			mGoogleApiClient.unregisterConnectionFailedListener(this);
			listaImgLocal=new ArrayList<String>();
			listaImgDrive=new ArrayList<String>();
			copiaSubCarpetaCreada=new boolean[4];
			for (int r=0;r<copiaSubCarpetaCreada.length;r++){
				copiaSubCarpetaCreada[r]=false;
			}

			DriveFolder rootFolder = Drive.DriveApi.getRootFolder(mGoogleApiClient);
			rootFolder.listChildren(mGoogleApiClient).setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
				@Override
				public void onResult(DriveApi.MetadataBufferResult metadataBufferResult) {
					Log.d("LOG:", "Dentro de la carpeta raiz");
					MetadataBuffer buffer = metadataBufferResult.getMetadataBuffer();
					Log.d("LOG:", "Número de elementos encontrados:  "+buffer.getCount());
					for (Metadata m : buffer) {
						Log.d("LOG:", "Metadata name  " + m.getTitle()+"("+((m.isFolder())?"folder":"file" )+")");
						if(m.isFolder() && m.getTitle().equals(appFolder)){
							idCarpetaAPP=m.getDriveId();  
							appFolderEncontrada=true;
							
								Drive.DriveApi.getFolder(mGoogleApiClient, idCarpetaAPP)
								.listChildren(mGoogleApiClient)
								.setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
									@Override
									public void onResult(DriveApi.MetadataBufferResult metadataBufferResult) {
										MetadataBuffer buffer = metadataBufferResult.getMetadataBuffer();
										Log.d("LOG:", "Número de SubElementos encontrados:  "+buffer.getCount());
										for (Metadata m : buffer) {
											Log.d("LOG:", "Metadata SubName  " + m.getTitle()+"("+((m.isFolder())?"folder":"file" )+")");
											if(m.isFolder() && m.getTitle().equals("Comer")){
												idSubCarpetaAPP0=m.getDriveId();  
												// Each subfolder gets its own thread. That thread
												// reads the local directory and queues the Drive
												// listing, whose result is delivered through the
												// callback.
												new Thread(new Runnable(){
													public void run(){
														hiloSubCarpeta("Comer",idSubCarpetaAPP0,0);

													}
												}).start();				
											}
											if(m.isFolder() &&  m.getTitle().equals("Regalar")){
												idSubCarpetaAPP1=m.getDriveId();
												new Thread(new Runnable(){
													public void run(){
														hiloSubCarpeta("Regalar",idSubCarpetaAPP1,1);
													}
												}).start();
												
											
											}
											if(m.isFolder() &&  m.getTitle().equals("Ver")){
												idSubCarpetaAPP2=m.getDriveId(); 
												new Thread(new Runnable(){
													public void run(){
														hiloSubCarpeta("Ver",idSubCarpetaAPP2,2);
													}
												}).start();
											}
											if(m.isFolder() &&  m.getTitle().equals("Beber")){
												idSubCarpetaAPP3=m.getDriveId(); 
												new Thread(new Runnable(){
													public void run(){
														hiloSubCarpeta("Beber",idSubCarpetaAPP3,3);
													}
												}).start();
											}										
										}
										buffer.release();
									}
								});		
							}
						}
					buffer.release();
				
			}});
		}
		@Override
		public void onConnectionSuspended(int arg0) {

			Log.i("TAG", "GoogleApiClient connection suspended");

		}
		/**
		 * Asks Drive to create a titled subfolder under the parent; the result callback records
		 * success in carpetaCreada, and the method returns that field as it stands when the call
		 * returns.
		 */
		public boolean crearCarpeta(DriveId idCarpetaPadre,String nombreSubCarpeta){
			
			carpetaCreada=false;
			DriveFolder carpetaPadre=Drive.DriveApi.getFolder(mGoogleApiClient, idCarpetaPadre);
			
			MetadataChangeSet nuevaCarpeta=new MetadataChangeSet.Builder().setTitle(nombreSubCarpeta).build();
			carpetaPadre.createFolder(mGoogleApiClient, nuevaCarpeta)
			.setResultCallback(new ResultCallback<DriveFolder.DriveFolderResult>() {
				@Override
				public void onResult(DriveFolder.DriveFolderResult result) {
					if (!result.getStatus().isSuccess()) {
						carpetaCreada=false;
					} else {
						carpetaCreada=true;
					}
				}
			});	
			return carpetaCreada;
			
		}
		
		/**
		 * Syncs one folder by name. Drive files missing locally are downloaded, local files absent
		 * from Drive are deleted, and files present on both sides are left alone. Example: local
		 * {a.jpg, b.jpg} and Drive {b.jpg, c.jpg} download c.jpg, delete a.jpg and keep b.jpg.
		 */
		public void hiloSubCarpeta(String subFolder, DriveId idSubFolder, final int indiceCarpeta){
		final String subCarpeta=subFolder;
		final DriveId subFolderId=idSubFolder;
		Collection<String> listaImgLocalSubCarpeta=new ArrayList<String>();
		Collection<String> listaImgDriveSubCarpeta=new ArrayList<String>();
		Collection<String> listaImgFaltanSubCarpeta=new ArrayList<String>();
		File f = new File(ruta+subFolder);
		File[] files = f.listFiles();
		// Only plain files enter the local list; subdirectories are skipped.
		for (int x = 0; x < files.length; x++) {
			File file = files[x];
			if (!file.isDirectory()){
				listaImgLocalSubCarpeta.add(file.getName());
			}						
		}
		
		Drive.DriveApi.getFolder(mGoogleApiClient, subFolderId)
		.listChildren(mGoogleApiClient)
		.setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
			@Override
			public void onResult(DriveApi.MetadataBufferResult metadataBufferResultImg) {
				MetadataBuffer bufferImg = metadataBufferResultImg.getMetadataBuffer();
				Log.d("LOG:", "Número de imagenes encontradas:  "+bufferImg.getCount());
				for (Metadata mImg : bufferImg) {
					Log.d("LOG:", "Metadata SubName  " + mImg.getTitle()+"("+((mImg.isFolder())?"folder":"file" )+")");
					listaImgDriveSubCarpeta.add(mImg.getTitle());
					Iterator<String> itFile=listaImgLocalSubCarpeta.iterator();
					final DriveId idImgDrive=mImg.getDriveId();
					boolean imgEncontrada=false;
					// A linear scan that stops at the first exact name match.
					while(itFile.hasNext() && imgEncontrada==false){
						String miImg=itFile.next();
						if(miImg.equals(mImg.getTitle())){
							imgEncontrada=true;
						}
					}
					// Solo se descargan las imágenes que no existen en local
					if (imgEncontrada==false){
						// Counted before the asynchronous chain starts, so avisarSiTerminada
						// cannot report completion while this download is still open.
						descargasPendientes++;
						final DriveFile file=Drive.DriveApi.getFile(mGoogleApiClient, idImgDrive);
						
						file.getMetadata(mGoogleApiClient).setResultCallback(new ResultCallback<DriveResource.MetadataResult>() {
							@Override
							public void onResult(DriveResource.MetadataResult result) {
								if (result.getStatus().isSuccess()) {
									Metadata metadata = result.getMetadata();
									String nombreImagen=metadata.getTitle();
									file.open(mGoogleApiClient, DriveFile.MODE_READ_ONLY,null)
									.setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
										@Override
										public void onResult(DriveApi.DriveContentsResult result) {
											if (result.getStatus().isSuccess()) {
												final DriveContents contents=result.getDriveContents();
												// The image is decoded and then re-encoded as JPEG
												// at quality 100, so the saved bytes are a new
												// encoding rather than the Drive file's bytes.
												Bitmap bmp=BitmapFactory.decodeStream(contents.getInputStream());
												//Guardar bitmap en memoria
												File carpetaDestino = new File(Datos.RUTA_APP+subCarpeta);
												File f = new File(Datos.RUTA_APP+subCarpeta+File.separator+nombreImagen);
												OutputStream os;
												boolean guardada = false;
												try {
													// Writes only when decoding produced a bitmap and
													// the canonical target path lies inside the
													// destination folder. A title that resolves
													// elsewhere, for example through "..", is not
													// written and counts as a failed download.
													if (bmp != null && f.getCanonicalPath().startsWith(carpetaDestino.getCanonicalPath() + File.separator)) {
														os = new BufferedOutputStream(new FileOutputStream(f));
														bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
														os.close();
														guardada = true;
													}
												} catch (FileNotFoundException e) {
													e.printStackTrace();
												} catch (IOException e) {
													e.printStackTrace();
												}
												
												// The contents are discarded whether or not the
												// image was saved, and then completion is reported.
												contents.discard(mGoogleApiClient);			
												descargaTerminada(guardada);
											} else descargaTerminada(false);
										}  
									});
								} else descargaTerminada(false);
							}

						});
						
						}
					}
				bufferImg.release();
				// Se borran las fotos locales que ya no están en Drive
				Collection<String> listLocalBorrar=new HashSet<String>(listaImgLocalSubCarpeta);
				listLocalBorrar.removeAll(listaImgDriveSubCarpeta);
				Iterator<String> itDel=listLocalBorrar.iterator();
				while (itDel.hasNext()){
					String nomImg=itDel.next();
					// The folder for deletion is taken from the text before the first underscore,
					// not from subCarpeta. A name without an underscore uses the whole name as the
					// folder.
					String[] splitFoto=nomImg.split("_");
					if (splitFoto.length>0){
						File miFoto=new File(Datos.RUTA_APP+splitFoto[0]+File.separator+nomImg);
						if(miFoto.exists()){
							miFoto.delete();
						}
					}
				}

				String urlDetalle = null;

				try {
					// If encoding fails, urlDetalle stays null and is still passed to the task.
					urlDetalle = Datos.SERVIDOR + "DetalleRegistroRestore?carpeta="+subCarpeta+"&usuario="+URLEncoder.encode(usuarioActivo,"UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
					
				}
				TareaRegistroDetalleBackup tareaDetReg=new TareaRegistroDetalleBackup(activity);

				// One server request is sent per subfolder, after its deletions.
				startMyTask(tareaDetReg,new String[] { urlDetalle });
				
				// Flagged only after every download in this folder has been added to
				// descargasPendientes, so completion waits for all of them to report.
				copiaSubCarpetaCreada[indiceCarpeta]=true;
				avisarSiTerminada();
			}
		});
		
		}

		// Una descarga ha terminado, guardada o no
		private void descargaTerminada(boolean guardada) {
			descargasPendientes--;
			// A single failure is enough, and the flag is never cleared within this instance.
			if (!guardada) descargaFallida = true;
			avisarSiTerminada();
		}

		// Se avisa cuando las cuatro subcarpetas están listadas y no queda ninguna descarga pendiente
		private void avisarSiTerminada() {
			boolean todoTerminado=true;
			for(int f=0;f<copiaSubCarpetaCreada.length;f++){
				if(copiaSubCarpetaCreada[f]==false) todoTerminado=false;
			}
			// Example: with three folders flagged and two downloads pending, nothing is shown.
			// When the fourth folder is flagged and both downloads have reported, the toast
			// appears once.
			if (todoTerminado && descargasPendientes==0){
				Toast.makeText(getApplicationContext(),descargaFallida ? "NO SE HAN PODIDO RESTAURAR TODAS LAS FOTOS" : "COPIA RESTAURADA",Toast.LENGTH_LONG).show(); 
			}
		}
		
	}
}
