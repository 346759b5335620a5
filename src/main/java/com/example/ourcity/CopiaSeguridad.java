/*
 * Backs up the photos in four local folders (Comer, Regalar, Ver, Beber, under OurCitY on external
 * storage) to a Google Drive folder titled by appFolder, then reports the backup to a server.
 * onCreate shows the last backup date taken from the intent extras and wires a button that counts
 * the local files and asks for confirmation. Accepting creates a HacerCopiaSeguridad, which
 * registers itself on the shared GoogleApiClient and connects. On connection it either syncs each
 * existing Drive subfolder on its own thread or, after a second confirmation, creates the folder
 * tree and syncs each new subfolder. Shared counters and per-folder flags decide when the single
 * final registration request is sent, keyed by the idCopiaSeguridad timestamp.
 */
package com.example.ourcity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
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
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Implements the client callbacks itself, but its success callbacks are empty; the backup work
 * runs through the callbacks that HacerCopiaSeguridad registers on the same client.
 */
public class CopiaSeguridad extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	
	/**
	 * One client is shared with every HacerCopiaSeguridad instance. It is built in onCreate with
	 * Drive.API and SCOPE_FILE and disconnected in onPause.
	 */
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Keeps a reference to this Activity so anonymous listeners can pass it as the host for
	 * dialogs, resolutions and AsyncTasks.
	 */
	private Activity activity;
	
	private TextView txtFotosACopiar;
	/**
	 * A single builder is reused both for the file-count dialog and for the first-backup dialog
	 * shown from the inner class.
	 */
	private AlertDialog.Builder aviso;
	private String usuarioActivo;
	/**
	 * Epoch milliseconds taken when the screen is created, so every per-folder detail request and
	 * the final registration from this screen carry the same idcopia value.
	 */
	private long idCopiaSeguridad;
	private int totalFotos=0;
	
	/**
	 * Shown only while the four local folders are being counted in the button handler.
	 */
	private ProgressDialog pd;

	/**
	 * Connects the client at once, so any account resolution can happen before the user presses
	 * the backup button. Only the failure listener is attached here.
	 */
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		activity = this;
		
    	Date fecha = new Date();
    	idCopiaSeguridad=fecha.getTime();
		
		mGoogleApiClient = new GoogleApiClient.Builder(this)
	    .addApi(Drive.API)
	    .addScope(Drive.SCOPE_FILE)
	    .addOnConnectionFailedListener(this)
	    .build();
		mGoogleApiClient.connect();
		
		setContentView(R.layout.copia_seguridad_ly);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		aviso = new AlertDialog.Builder(this);
		
        pd = new ProgressDialog(CopiaSeguridad.this);
      	pd.setTitle("Consultando almacenamiento interno");
        pd.setMessage("Espere mientras se obtiene información del móvil...");
        
        // Expects extras "usuario", "hayCopia", "error" and "fechaCopia". The user name is later
        // URL-encoded into both server requests.
        Bundle bundle = this.getIntent().getExtras();
        String fechaCopia = "Nunca";
        usuarioActivo = bundle.getString("usuario");
        
        // The stored date is shown only when a copy exists and no error was flagged. For example,
        // hayCopia=true with error=true still displays "Nunca".
        if(bundle.getBoolean("hayCopia") && ! bundle.getBoolean("error")){
        	fechaCopia = bundle.getString("fechaCopia");
        }
		
		String txtBkp = "Última copia\nGoogle Drive: "+fechaCopia+
						"\n\nGuarda tus fotos en Google Drive y podrás recuperarlas cuando quieras o cuando reinstales OurCitY en otro teléfono.\n" +
						"La copia está vinculada a la cuenta Google que selecciones y creará en la nube una carpeta llamada OurCitY donde copiará todas tus fotos realizadas.\n" +
						"Para restaurar las fotos deberás seleccionar la misma cuenta";
		TextView txt = (TextView)findViewById(R.id.txtBackup);
		
		txt.setText(txtBkp);
		
		Button btBkp = (Button)findViewById(R.id.btBackup);
		btBkp.setOnClickListener(new View.OnClickListener() {
			// Counts the files synchronously on the UI thread, then shows a confirmation dialog.
			// Only "Aceptar" starts the Drive work.
			public void onClick(View v) {
				
		        pd.show();
				// Called before the four folders below are listed, and their listFiles() results
				// are indexed directly.
				new Utilidades(activity).crearCarpetas();
				File pathAPP = new File(Environment.getExternalStorageDirectory()+File.separator+"OurCitY"+File.separator+"Comer");
				// listFiles() counts every entry, subdirectories included, while hiloSubCarpeta
				// only uploads non-directory entries. The displayed count can therefore exceed the
				// number of uploads.
				int comer = pathAPP.listFiles().length;
				totalFotos=totalFotos+comer;
				
				pathAPP = new File(Environment.getExternalStorageDirectory()+File.separator+"OurCitY"+File.separator+"Regalar");
				int regalar = pathAPP.listFiles().length;
				totalFotos=totalFotos+regalar;
				
				pathAPP = new File(Environment.getExternalStorageDirectory()+File.separator+"OurCitY"+File.separator+"Ver");
				int ver = pathAPP.listFiles().length;
				totalFotos=totalFotos+ver;
				
				pathAPP = new File(Environment.getExternalStorageDirectory()+File.separator+"OurCitY"+File.separator+"Beber");
				int beber = pathAPP.listFiles().length;
				totalFotos=totalFotos+beber;
				
				pd.dismiss();
				// The running additions above are overwritten by the plain sum of this click's
				// four counts. For example, 3+0+5+2 gives 10, however many times the button was
				// pressed before.
				totalFotos=comer+regalar+ver+beber;
				
					String mensaje="Total de archivos a copiar: "+totalFotos+
								   "\nCarpeta Comer: "+comer+
								   "\nCarpeta Regalar: "+regalar+
								   "\nCarpeta Ver: "+ver+
								   "\nCarpeta Beber: "+beber;
						
					aviso.setMessage(mensaje).setTitle("Copiar fotos en Google Drive").setNegativeButton("Cancelar",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
						}
					}).setPositiveButton("Aceptar",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
							// The new object is not stored. It acts entirely through the listeners
							// it registers on the shared client in its constructor.
							new HacerCopiaSeguridad(activity, mGoogleApiClient,txtFotosACopiar);
						}
					}).show();	
				
			}
		});		
	
	}
	
	/**
	 * Rebuilds the client only when the field is null. That client has no failure listener and is
	 * not connected here.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		if (mGoogleApiClient == null) 
		{
			mGoogleApiClient = new GoogleApiClient.Builder(this)
			.addApi(Drive.API)
			.addScope(Drive.SCOPE_FILE)
			.build();
		}
	}
	
	/**
	 * Every Drive call made by HacerCopiaSeguridad goes through this same client, so leaving the
	 * screen disconnects it while a backup may still be running.
	 */
	@Override
	protected void onPause() 
	{
		if (mGoogleApiClient != null) 
		{
			mGoogleApiClient.disconnect();
		}
		super.onPause();
	}
	
	/**
	 * Request code 1 matches the startResolutionForResult calls in both onConnectionFailed
	 * methods. A successful resolution reconnects, which reaches the inner class's onConnected if
	 * it is still registered.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) mGoogleApiClient.connect();
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) 
	{
		if (!connectionResult.hasResolution()) {
			GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), activity, 0).show();
			return;
		}
		try {
			connectionResult.startResolutionForResult(activity, 1);
		} catch (IntentSender.SendIntentException e) {
			Toast.makeText(getApplicationContext(), "Error mientras se buscaban credenciales Drive. Intentelo de nuevo la copia de seguridad.", Toast.LENGTH_LONG)
		    .show();
		}
	}
	
	@Override
	public void onConnected(Bundle connectionHint) 
	{

	}
	
	public void onConnectionSuspended(int cause) 
	{

	}
	
	
	/**
	 * Holds the state of one backup run. As a non-static inner class it reads the outer aviso,
	 * usuarioActivo and idCopiaSeguridad and calls the outer getApplicationContext().
	 */
	class HacerCopiaSeguridad implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
		private static final String TAG = "android-drive-quickstart";
		/**
		 * Compared with equals() against the titles of root children, so the match is
		 * case-sensitive. The same string is the title used when the folder is created.
		 */
		private static final String appFolder = "OurCity";
		/**
		 * Local root with a trailing separator, so a subfolder name or "subfolder/file" can be
		 * appended directly.
		 */
		String ruta = Environment.getExternalStorageDirectory()+File.separator+"OurCitY"+File.separator;
		private DriveId idCarpetaAPP;
		private DriveId idSubCarpetaAPP0,idSubCarpetaAPP1,idSubCarpetaAPP2,idSubCarpetaAPP3;
		private boolean appFolderEncontrada;
		private Activity activity;
		private GoogleApiClient mGoogleApiClient;
		/**
		 * Both lists are recreated in onConnected, but the sync in hiloSubCarpeta works on its own
		 * per-call lists.
		 */
		private Collection<String> listaImgLocal,listaImgDrive;
		/**
		 * copiaSubCarpetaCreada has one flag per subfolder index 0 to 3. A flag turns true once
		 * that folder's uploads have been queued. carpetaCreada is written only by crearCarpeta.
		 */
		private boolean carpetaCreada,copiaSubCarpetaCreada[];
		/**
		 * Goes up once per queued upload and down once per finished upload in subidaTerminada.
		 * Together with the four flags it decides when the run is complete.
		 */
		private int subidasPendientes;
		/**
		 * Sticky for the run: one failed upload turns the final outcome into the error toast
		 * instead of the server registration.
		 */
		private boolean subidaFallida;
		TextView txtFotosACopiar;
		
		
        /**
         * Wraps hiloSubCarpeta so each subfolder found in Drive is synced on its own thread. The
         * index selects which copiaSubCarpetaCreada flag it sets.
         */
        class HiloSubCarpeta implements Runnable{
    	    String sc;
    	    DriveId idSC;
    	    int indice;
    	    public HiloSubCarpeta(String sc,DriveId idSC,int indice){
    	      this.sc=sc;
    	      this.idSC=idSC;
    	      this.indice=indice;
    	    }
    	    public void run(){
    	        hiloSubCarpeta(sc,idSC,indice);
    	    }
    	} 
		
		/**
		 * Registers before connecting so onConnected reaches this object. GoogleApiClient calls
		 * onConnected right away for callbacks registered on an already connected client.
		 */
		public HacerCopiaSeguridad(Activity act, GoogleApiClient mGApiClient,TextView txtFotoSubidas)
		{
			activity = act;
			mGoogleApiClient = mGApiClient;
			txtFotosACopiar = txtFotoSubidas;
			
			mGoogleApiClient.registerConnectionCallbacks(this);
			mGoogleApiClient.registerConnectionFailedListener(this);
			mGoogleApiClient.connect();
		}
		
		@Override
		public void onConnectionFailed(ConnectionResult connectionResult) 
		{
			Log.i(TAG, "Ha fallado la conexión con Google Drive: "+connectionResult.toString());
			if(!connectionResult.hasResolution()) {
				GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), activity, 0).show();
			    return;
			}
			try {
				connectionResult.startResolutionForResult(activity, 1);
			} catch (IntentSender.SendIntentException e) {
				Toast.makeText(getApplicationContext(), "Error mientras se buscaban credenciales Drive. Intentelo de nuevo la copia de seguridad.", Toast.LENGTH_LONG)
			    .show();
			}
		}
		
		@Override
		public void onConnectionSuspended(int cause) 
		{
			Log.i("TAG", "GoogleApiClient connection suspended");
			Toast.makeText(getApplicationContext(), "Error en la conexión con Google Drive. Vuelva a intentarlo", Toast.LENGTH_LONG)
		    .show();
		}

		@Override
		public void onConnected(Bundle connectionHint) 
		{
			mGoogleApiClient.unregisterConnectionCallbacks(this);
			mGoogleApiClient.unregisterConnectionFailedListener(this);
			listaImgLocal = new ArrayList();
			listaImgDrive = new ArrayList();
			copiaSubCarpetaCreada = new boolean[4];
			for(int r=0;r <copiaSubCarpetaCreada.length;r++)
				copiaSubCarpetaCreada[r]=false;
			
	        DriveFolder rootFolder = Drive.DriveApi.getRootFolder(mGoogleApiClient);
	        rootFolder.listChildren(mGoogleApiClient).setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
	            @Override
	            public void onResult(DriveApi.MetadataBufferResult result) {
	                Log.d("LOG:", "Dentro de la carpeta raiz");
	            	MetadataBuffer mdb=result.getMetadataBuffer();
	                Log.d("LOG:", "Número de elementos encontrados:  "+mdb.getCount());
	            	for(Metadata m : mdb){
	            		Log.d("LOG:","Metadata name  "+m.getTitle()+"("+(m.isFolder()? "folder":"file")+")");
	                	// For a matching folder, its children are listed asynchronously. Each of
	                	// the four known subfolder names starts its own sync thread, and other
	                	// titles are ignored.
	                	if(m.isFolder() && m.getTitle().equals(appFolder)){
	                		idCarpetaAPP = m.getDriveId();
	                		appFolderEncontrada = true;
				            	DriveFolder folder = Drive.DriveApi.getFolder(mGoogleApiClient,idCarpetaAPP);
				                folder.listChildren(mGoogleApiClient).setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
					            @Override
					            public void onResult(DriveApi.MetadataBufferResult result) {
					            	MetadataBuffer mdb=result.getMetadataBuffer();
					                Log.d("LOG:", "Número de SubElementos encontrados:  "+mdb.getCount());
					            	// A subfolder missing from Drive leaves its flag false, so
					            	// registrarSiTerminada cannot reach the final registration for
					            	// this run.
					            	for(Metadata m : mdb){
					            		Log.d("LOG:","Metadata SubName  "+m.getTitle()+"("+(m.isFolder()? "folder":"file")+")");
					                	if(m.isFolder() && m.getTitle().equals("Comer")){
					                		idSubCarpetaAPP0 = m.getDriveId();
					                		new Thread(new HiloSubCarpeta("Comer",idSubCarpetaAPP0,0)).start();
					                	}
					                	if(m.isFolder() && m.getTitle().equals("Regalar")){
					                		idSubCarpetaAPP1 = m.getDriveId();
					                		new Thread(new HiloSubCarpeta("Regalar",idSubCarpetaAPP1,1)).start();
					                	}
					                	if(m.isFolder() && m.getTitle().equals("Ver")){
					                		idSubCarpetaAPP2 = m.getDriveId();
					                		new Thread(new HiloSubCarpeta("Ver",idSubCarpetaAPP2,2)).start();
					                	}
					                	if(m.isFolder() && m.getTitle().equals("Beber")){
					                		idSubCarpetaAPP3 = m.getDriveId();
					                		new Thread(new HiloSubCarpeta("Beber",idSubCarpetaAPP3,3)).start();
					                	}
					            	}
					            	mdb.release();
					            }
	                			});
	                		}
	                	}
	                	mdb.release();
		            	// The flag is set synchronously inside the loop above, so it is valid here
		            	// even though the nested listing has not answered yet.
		            	if(!appFolderEncontrada){
					    		String mensaje="Es tú primera copia de seguridad. Se te creará en Google Drive una carpeta llamada OurCitY junto con unas subcarpetas donde " +
					    					   " se guardará la copia de seguridad.\n" ;
					    			   
						
							aviso.setMessage(mensaje).setTitle("Copiar fotos en Google Drive").setNegativeButton("Cancelar",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									dialog.cancel();
								}
							}).setPositiveButton("Aceptar",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									dialog.cancel();
									// Creates the app folder at the Drive root, then its four
									// subfolders in parallel, each with its own flag index.
									MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle(appFolder).build();
								    Drive.DriveApi.getRootFolder(mGoogleApiClient)
								            .createFolder(mGoogleApiClient, changeSet)
								            .setResultCallback(new ResultCallback<DriveFolder.DriveFolderResult>() {
								                @Override
								                public void onResult(DriveFolder.DriveFolderResult result) {
								                    if (!result.getStatus().isSuccess()) {
								                    	Toast.makeText(getApplicationContext(), "Error al crear las carpetas", Toast.LENGTH_LONG).show();
								                    } else {
								                    	// Each thread creates one subfolder under the new
								                    	// folder. A successful creation feeds straight into
								                    	// hiloSubCarpeta for that new, empty folder.
								                    	final DriveFolder idF = result.getDriveFolder();
							                    		final DriveId miId = idF.getDriveId();
							                    		new Thread(new Runnable() {
							                    	         public void run(){
							                    	        	 crearCarpeta(miId,"Comer",0);
							                    	         }
							                    	        }).start();
					                				    
					                				    new Thread(new Runnable() {
						                    	         public void run(){
						                    	        	 crearCarpeta(miId,"Beber",1);
						                    	         }
						                    	        }).start();
					                				    
					                				    new Thread(new Runnable() {
						                    	         public void run(){
						                    	        	 crearCarpeta(miId,"Regalar",2);
						                    	         }
						                    	        }).start();
					                				    
					                				    new Thread(new Runnable() {
						                    	         public void run(){
						                    	        	 crearCarpeta(miId,"Ver",3);
						                    	         }
						                    	        }).start();
					                				    
								                    }     
								                 }
								            });
									
								}
							}).show();
				    		
					    		
					    	}
		            	
	                }
	        });
		}
		
		/**
		 * Creates nombreSubCarpeta under the parent. On success the new folder's id and index go
		 * to hiloSubCarpeta. On failure only carpetaCreada is cleared, so that index's flag stays
		 * false.
		 */
		public boolean crearCarpeta(DriveId idCarpetaPadre,String nombreSubCarpeta,int indiceCarpeta){
			carpetaCreada = false;
			DriveFolder carpetaPadre = Drive.DriveApi.getFolder(mGoogleApiClient,idCarpetaPadre);			   
			MetadataChangeSet nuevaCarpeta = new MetadataChangeSet.Builder().setTitle(nombreSubCarpeta).build();
		    carpetaPadre.createFolder(mGoogleApiClient, nuevaCarpeta)
		          .setResultCallback(new ResultCallback<DriveFolder.DriveFolderResult>() {
		              @Override
		              public void onResult(DriveFolder.DriveFolderResult result) {
		                if (!result.getStatus().isSuccess()) {
		                	carpetaCreada = false;
		                } else {
		                	DriveFolder subF = result.getDriveFolder();
		                	DriveId isSubFolder = subF.getDriveId();
		                	carpetaCreada = true;
		                	hiloSubCarpeta(nombreSubCarpeta,isSubFolder,indiceCarpeta);
		                }
		              }
		          });
			// The return value is read as soon as the callback has been set, before Drive has
			// delivered the creation result.
			return carpetaCreada;
		}
		
		// Sincroniza la subcarpeta local con la de Drive: borra en Drive lo que ya no existe en local,
		// sube las fotos nuevas y registra la copia en el servidor
		public void hiloSubCarpeta(String subFolder, final DriveId idSubFolder,final int indiceCarpeta){
    	
        	final Collection<String> listaImgLocalSubCarpeta = new ArrayList();
        	final Collection<String> listaImgDriveSubCarpeta = new ArrayList();
        	
        	File f = new File(ruta+subFolder);
    		File[] files=f.listFiles(); 	        		
    		for (int x=0; x < files.length; x++){ 
    			File file = files[x];
    			// Directories are skipped, so only plain files take part in the comparison and the
    			// upload.
    			if (!file.isDirectory()) 
    	            listaImgLocalSubCarpeta.add(file.getName());
    		}
    		
    		Drive.DriveApi.getFolder(mGoogleApiClient,idSubFolder).listChildren(mGoogleApiClient).setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
	             @Override
	             public void onResult(DriveApi.MetadataBufferResult result) {
	            	MetadataBuffer mdb=result.getMetadataBuffer();
               		Log.d("LOG:", "Número de imagenes encontradas:  "+mdb.getCount());
               		
               		for(Metadata mImg : mdb){
                   		Log.d("LOG:","Metadata SubName  "+mImg.getTitle()+"("+(mImg.isFolder()? "folder":"file")+")");
                		// Collects every child title, including folders and any duplicate titles.
                		listaImgDriveSubCarpeta.add(mImg.getTitle());
                   	}
               		mdb.release();
               		
                	// Drive titles minus local names gives the titles to delete. For example,
                	// Drive {a,b,c} and local {b,c,d} give {a}.
                	Collection<String> listDriveBorrar = new HashSet<String>(listaImgDriveSubCarpeta);
                	listDriveBorrar.removeAll(listaImgLocalSubCarpeta);
                	final Iterator<String> itDel = listDriveBorrar.iterator();
		            
	                while (itDel.hasNext()) {
	                	final String nomImg = itDel.next();
		            	// Lists the folder again for each name and deletes every child whose title
		            	// matches. Several Drive files sharing one title are all deleted.
		            	Drive.DriveApi.getFolder(mGoogleApiClient,idSubFolder).listChildren(mGoogleApiClient).setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
				        	@Override
				        	public void onResult(DriveApi.MetadataBufferResult result) {
				        		MetadataBuffer mdb=result.getMetadataBuffer();
				               	Log.d("LOG:", "Número de SubElementos encontrados:  "+mdb.getCount());
				                for(Metadata m : mdb){
				                	if(m.getTitle().equals(nomImg)){
				                		DriveId idImg = m.getDriveId();
				                		DriveFile driveFile = Drive.DriveApi.getFile(mGoogleApiClient, idImg);
				                		driveFile.delete(mGoogleApiClient)
				                		    .setResultCallback(new ResultCallback<Status>() {
				                			@Override
				                		    public void onResult(Status status) {
				                		        if (status.isSuccess()) {
				                		            Log.d("LOG:", "Borrado en archivo:  "+nomImg);
				                		        }
				                		    }
				                		});
				                	}
				                 }
				        		 mdb.release();
				        	}
						});
        			}

	                Iterator<String> e = listaImgLocalSubCarpeta.iterator();
	                Log.i(TAG, "Archivos en la subcarpeta "+subFolder+": "+listaImgLocalSubCarpeta.size());
	                while (e.hasNext()) {
	                	String n = e.next();
	                    Log.i(TAG, subFolder+"\\Nombre: "+n);
	                }

	                Iterator<String> d = listaImgDriveSubCarpeta.iterator();
	                Log.i(TAG, "Archivos en subFolder Drive: "+listaImgDriveSubCarpeta.size());
	                while (d.hasNext()) {
	                	String n = d.next();
	                    Log.i(TAG, "Nombre: "+n);
	                }
	                
	                // Drive titles are the set removed from the union below.
	                Collection<String> ListaImgSimilar = new HashSet<String>(listaImgDriveSubCarpeta);
	                
	                Collection<String> ListaImgDiferente = new HashSet<String>();
	                ListaImgDiferente.addAll(listaImgDriveSubCarpeta);
	                ListaImgDiferente.addAll(listaImgLocalSubCarpeta);
	                final Iterator<String> h = ListaImgDiferente.iterator();
	                Log.i(TAG, "Archivos en Lista Img Diferente: "+ListaImgDiferente.size());
	                while (h.hasNext()) {
	                	String n = h.next();
	                    Log.i(TAG, "Nombre: "+n);
	                }
	               
	                // Union minus Drive titles leaves the local names not yet on Drive. For
	                // example, {a,b,c,d} minus {a,b,c} gives {d}.
	                ListaImgDiferente.removeAll(ListaImgSimilar);
	                final Iterator<String> r = ListaImgDiferente.iterator();
	                Log.i(TAG, "Archivos en Lista Img Diferente: "+ListaImgDiferente.size());
	                while (r.hasNext()) {
	                	String n = r.next();
	                    Log.i(TAG, "Nombre: "+n);
	                }
	                
	                Iterator<String> itUp;
	                // With an empty Drive folder, every local name is uploaded, which is the same
	                // set the difference would produce.
	                if(listaImgDriveSubCarpeta.size() == 0){
	                	itUp = listaImgLocalSubCarpeta.iterator();
	                }else{
	                	itUp = ListaImgDiferente.iterator();
	                }
	        		while (itUp.hasNext()) {
	                    final String nomImg = itUp.next();
	                    // The prefix before the first underscore is used only in the log line. The
	                    // file is read from subFolder.
	                    String carpeta = nomImg.split("_")[0]; 
	                    
	                    Log.i(TAG, "Nuevo archivo: "+ruta+carpeta+File.separator+nomImg);
	                    // Counted before the asynchronous request, so the counter cannot reach
	                    // zero before this upload has reported.
	                    subidasPendientes++;
	                	Drive.DriveApi.newDriveContents(mGoogleApiClient)
	                	.setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
		                    @Override
		                    public void onResult(DriveApi.DriveContentsResult result) {
		                    // Each upload ends in exactly one subidaTerminada call: on a failed
		                    // content request, on a read failure, or with the createFile result.
		                    if (!result.getStatus().isSuccess()) {
		                        Log.i(TAG, "Fallo al crear el contenido");
		                        subidaTerminada(false);
		                        return;
		                    }else{
		                    Log.i(TAG, "Nuevo contenido creado");
		                    OutputStream outputStream =result.getDriveContents().getOutputStream();
		                   
		                    try {
		                    	InputStream imgUp = new FileInputStream(ruta+subFolder+File.separator+nomImg);
		                    	byte[] buffer = new byte[8192];
		                    	// Copies in 8192-byte chunks until read() returns -1 at end of
		                    	// file.
		                    	for (int leidos; (leidos = imgUp.read(buffer)) != -1; ) outputStream.write(buffer, 0, leidos);
		                    	imgUp.close();
							} catch (IOException e) {
								Log.i(TAG, "No es posible enviar el archivo");
								// Discards the partly written contents so no file is created, and
								// counts the upload as failed.
								result.getDriveContents().discard(mGoogleApiClient);
								subidaTerminada(false);
								return;
							}
		                    MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
		                        .setMimeType("image/jpeg").setTitle(nomImg).build();
		                    Drive.DriveApi.getFolder(mGoogleApiClient,idSubFolder)
		                       .createFile(mGoogleApiClient, metadataChangeSet, result.getDriveContents())
		                       .setResultCallback(new ResultCallback<DriveFolder.DriveFileResult>() {
		                    @Override
		                    public void onResult(DriveFolder.DriveFileResult result) {
		                    	if (!result.getStatus().isSuccess()) {
		                           Log.i(TAG, "Error al guardar el archivo " +nomImg);
		                        }
		                    	subidaTerminada(result.getStatus().isSuccess());
		           
		                    }
		                       });
		                    }
		
		                    }});
	                    
		            }
	        		// Set once uploads are queued, not once they finish. Completion of the uploads
	        		// is tracked by subidasPendientes.
	        		copiaSubCarpetaCreada[indiceCarpeta]=true;
	            
	        		String urlDetalle=null;
	        		// Comma-joins the local names, for example "a.jpg,b.jpg", for the imagenes
	        		// parameter.
	        		StringBuilder sbImg = new StringBuilder();
	                Iterator<String> it = listaImgLocalSubCarpeta.iterator();
			    	while (it.hasNext()) 
	                {
	                    String imgName = it.next();
	                    sbImg.append(imgName);
	                    if(it.hasNext())
	                    {
	                    	sbImg.append(",");
	                    }
	                }
			    	
	                if(copiaSubCarpetaCreada[indiceCarpeta]){
					
					try {
						// User name and image list are URL-encoded as UTF-8, while the folder name
						// and idcopia are appended as they are. This detail request is sent
						// whatever the uploads' outcome.
						urlDetalle = Datos.SERVIDOR + "DetalleRegistroBackup?carpeta="+subFolder+"&idcopia="+idCopiaSeguridad+"&usuario="+URLEncoder.encode(usuarioActivo, "UTF-8")+"&imagenes="+URLEncoder.encode(sbImg.toString(), "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					TareaRegistroDetalleBackup tareaDetReg = new TareaRegistroDetalleBackup(activity);
	                startMyTask(tareaDetReg,new String[] { urlDetalle });
	                }
	                
	                // Also checked here, so a folder with nothing to upload can complete the run
	                // while the pending counter is already zero.
	                registrarSiTerminada();
               }
	        });
    		}

		// Una subida ha terminado, guardada o no
		private void subidaTerminada(boolean guardada) {
			// Decrements the counter and records a failure before checking whether the whole run
			// has finished.
			subidasPendientes--;
			if (!guardada) subidaFallida = true;
			registrarSiTerminada();
		}

		// La copia se registra cuando las cuatro subcarpetas están sincronizadas y no queda ninguna subida pendiente
		private void registrarSiTerminada() {
			boolean todoTerminado = true;
			for(int f=0;f<copiaSubCarpetaCreada.length;f++){
				if(copiaSubCarpetaCreada[f]==false)
					todoTerminado=false;
			}
			// Any failed upload in the run ends with the error toast, and no registration request
			// is sent.
			if(todoTerminado && subidasPendientes==0 && subidaFallida){
				Toast.makeText(getApplicationContext(), "Error en el Backup", Toast.LENGTH_SHORT).show();
			} else if(todoTerminado && subidasPendientes==0){
				String url =null;
				try {
					url = Datos.SERVIDOR + "RegistroBackup?idcopia="+idCopiaSeguridad+"&usuario="+URLEncoder.encode(usuarioActivo, "UTF-8");
				} catch (UnsupportedEncodingException e2) {
					e2.printStackTrace();
				}
				TareaRegistroBackup tareaRegistroBackup = new TareaRegistroBackup(activity,usuarioActivo);
				startMyTask(tareaRegistroBackup,new String[] { url });
			}
		}
		
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		void startMyTask(AsyncTask asyncTask, String[] params) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			} else {
				asyncTask.execute(params);
			}
		}

	}

}
