/*
 * Screen shown when a backup may be restored and no login is registered. A true LOGIN preference
 * sends the user to MainActivity without closing this activity. Otherwise a Google API client with
 * Drive and Plus is connected, app folders are created and a message with the backup date from the
 * intent is shown. Continuar writes the initial preferences for the intent's user through
 * InicializarAPP and opens MainActivity, also without closing this screen. The client is
 * disconnected on every pause.
 */
package com.example.ourcity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.plus.Plus;

public class EjecutarRestoreBKP extends Activity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Atributos de la clase
	 */
	private Utilidades ut;
	private Activity activity;
	private String usuarioActivo;
	private GoogleApiClient mGoogleApiClient;

	/**
	 * Método onCreate.
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;

		// Window features must be requested before setContentView, which only happens later in the
		// non-login path.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Utilidades ut = new Utilidades(this);
		boolean login = ut.getSharedPreferencesBoolean("LOGIN");

		/**
		 * Si el LOGIN ya está registrado en SHARED PREFERENCES se accede
		 * directamente a la aplicación
		 */
		if (login) {

			Intent iMain = new Intent();
			iMain.setClass(getApplicationContext(), MainActivity.class);
			startActivity(iMain);
			finish();
		} else {
			/**
			 * De momento aquí debe de ser la primera vez que ejdcuta la
			 * aplicación o ha desinstalado previamente la aplicación
			 */

			/**
			 * INICIALIZAMOS GOOGLE DRIVE
			 */
			// Inicializamos los objetos para google DRIVE
			if (mGoogleApiClient == null) {

				// Create the API client and bind it to an instance variable.
				// We use this instance as the callback for connection and
				// connection failures.
				// Since no account name is passed, the user is prompted to choose.
				mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(Drive.API)
				.addApi(Plus.API)
				.addScope( Drive.SCOPE_FILE )
				.addOnConnectionFailedListener( this )
				.addConnectionCallbacks( this )
				.build();
				// Connecting leads to onConnected or onConnectionFailed on this activity, the
				// callbacks registered above.
				mGoogleApiClient.connect();
			} else {
				mGoogleApiClient.connect();
			}

			
			
			
		// Folder creation must succeed before the layout is shown; on false a toast appears and
		// the activity closes.
		if(ut.crearCarpetas()){
			
			// Obtenemos los datos del intent
			Bundle bundle = this.getIntent().getExtras();
			String fechaCopia = bundle.getString("fechaCopia");
			// Kept in a field for the button listener; a missing "usuario" extra leaves it null,
			// and a missing "fechaCopia" prints as "null" in the message.
			usuarioActivo = bundle.getString("usuario");

			/**
			 * Inflamos el layout
			 */
			setContentView( R.layout.ejecutar_restore_ly );

			String txtBkp = "Última copia"
					+ "\nGoogle Drive: "
					+ fechaCopia
					+

					"\n"
					+

					"\n"
					+

					"Bienvenido a OurCity."
					+

					"\n"
					+

					"Hemos detectado que tienes una copia de seguridad registrada en el Google Drive."
					+

					"\n"
					+

					"Una vez seleccionada la cuenta, en la pantalla siguiente podrás acceder y restaurar la copia "
					+ "para poder disfrutar de todas tus fotos."
					+

					"\n"
					+

					"Las fotos se guardarán al almacenamiento interno del teléfono."
					+

					"\n\nRecuerda que las copias de seguridad se realizan en el Google Drive "
					+ "que está asociado a tu cuenta GMail.";
			TextView txt = ( TextView ) findViewById( R.id.txtBackup);
			txt.setText(txtBkp);
			Button btRestore = ( Button ) findViewById(R.id.btRestaurar);
			btRestore.setText("Continuar");
			// The listener neither finishes this activity nor disables the button, so each tap
			// writes the preferences again and starts another MainActivity.
			btRestore.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick( View v ) {

					// activity is used instead of this, which inside the listener refers to the
					// listener.
					InicializarAPP iApp  = new InicializarAPP( activity );

					//Creamos el CHECK de la APP, para no volver a este pantalla
					iApp.inicializarSharedPreferences( usuarioActivo );

					//Accedemos a la aplicación OurCityn, proceso de instalación finalizado
					activity.startActivity( new Intent( activity, MainActivity.class ) );

				}
			});
			
		}else{
			Toast.makeText( getApplicationContext(), "Error al acceder al almacenamiento interno del teléfono" , Toast.LENGTH_LONG).show();
			finish();
		}
		}
	}
	
	/**
	 * onResume
	 * 
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The login path finishes in onCreate, so the client built there is normally here already.
		if (mGoogleApiClient == null) {
			// Create the API client and bind it to an instance variable.
			mGoogleApiClient = new GoogleApiClient.Builder(this)
			.addApi(Drive.API)
			.addScope(Drive.SCOPE_FILE)
			.build();
		}	
	}

	/**
	 * onPause
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// Disconnects on every pause.
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
		super.onPause();
	}
	
	/*
	 * Vuelta de la selección de cuenta de Google Drive: se reconecta
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) mGoogleApiClient.connect();
	}
	
	/*
	 * ONBACKPRESSED
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	

	/**
	 * GOOGLE DRIVE 
	 * Métodos implementados por exigencia de las sucesivas clases de las API de GOOGLE DRIVE
	 */

	/**
	 * Acciones a realizar si el usuario selecciona una cuenta y ésta se 
	 * encuentra correctamente
	 */
	@Override
	public void onConnected(Bundle bundle) {

		// Called once the account connection succeeds; it only asks the client for the account's
		// root Drive folder.
		Drive.DriveApi.getRootFolder( mGoogleApiClient );
	}

	/**
	 * Suspension is ignored.
	 */
	@Override
	public void onConnectionSuspended(int cause) {

	}

	/**
	 * Acciones a realizar cuando la cuenta no es correcta
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Without a resolution the error cannot be fixed from here, so a toast and the Play
		// services error dialog with request code 0 are shown, and the method returns.
		if (!result.hasResolution()) {
			// show the localized error dialog.
			Toast.makeText( getApplicationContext(), "Error mientras se buscaban credenciales Drive. Intentelo de nuevo la copia de seguridad.", Toast.LENGTH_LONG ).show();
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), activity,0).show();
			return;
		}
		try {
			// A resolution, such as choosing or authorising an account, is launched with request
			// code 1; if its intent cannot be sent, only a toast is shown.
			result.startResolutionForResult(activity, 1);
		} catch (IntentSender.SendIntentException e) {
			// Unable to resolve, display message
			Toast.makeText( getApplicationContext(), "Error mientras se buscaban credenciales Drive. Intentelo de nuevo la copia de seguridad.", Toast.LENGTH_LONG ).show();
		}
	}

	



}
