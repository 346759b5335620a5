/*
 * Entry screen for restoring a backup when no login is registered. If the LOGIN preference is true
 * it forwards to MainActivity and closes; otherwise it connects a Google API client with Drive and
 * Plus, whose failure callback launches the account resolution, creates the app folders and shows
 * a message with the backup date from the intent. The Continuar button writes the initial
 * preferences for the user named in the intent, then moves to MainActivity and closes. The client
 * is disconnected on every pause.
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

/**
 * La finalidad de esta actividad es obtener y verificar el sistema para que
 * realice un restore de la cuenta.
 * 
 */
public class EjecutarRestore extends Activity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Atributos
	 */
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
			// Finishing keeps this screen out of the back stack; finishing inside onCreate also
			// means onStart and onResume do not run.
			finish();
		} else {
			/**
			 * De momento aquí debe de ser la primera vez que ejdcuta la
			 * aplicación o ha desinstalado previamente la aplicación
			 */
			if (mGoogleApiClient == null) {

				// Create the API client and bind it to an instance variable.
				// We use this instance as the callback for connection and
				// connection
				// failures.
				// Since no account name is passed, the user is prompted to
				// choose.
				mGoogleApiClient = new GoogleApiClient.Builder(this)
						.addApi(Drive.API).addApi(Plus.API)
						.addScope(Drive.SCOPE_FILE)
						.addOnConnectionFailedListener(this)
						.addConnectionCallbacks(this).build();
				// Connecting leads to onConnected or onConnectionFailed on this activity, the
				// callbacks registered above.
				mGoogleApiClient.connect();
			} else {
				mGoogleApiClient.connect();
			}

			// Folder creation must succeed before anything is shown; on false the user gets a
			// toast and the activity closes.
			if (ut.crearCarpetas()) {

				// Obtenemos los datos del intent
				Bundle bundle = this.getIntent().getExtras();
				String fechaCopia = bundle.getString("fechaCopia");
				// Kept in a field for the button listener; a missing "usuario" extra leaves it
				// null, and a missing "fechaCopia" prints as "null" in the message.
				usuarioActivo = bundle.getString("usuario");

				/**
				 * Inflamos el layout
				 */
				setContentView(R.layout.ejecutar_restore_ly);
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
				TextView txt = (TextView) findViewById(R.id.txtBackup);
				txt.setText(txtBkp);
				Button btRestore = (Button) findViewById(R.id.btRestaurar);
				btRestore.setText("Continuar");
				btRestore.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// activity is used instead of this, which inside the listener refers to
						// the listener.
						InicializarAPP iApp = new InicializarAPP(activity);

						// Creamos el CHECK de la APP, para no volver a este pantalla
						iApp.inicializarSharedPreferences(usuarioActivo);

						// Accedemos a la aplicación OurCityn, proceso de
						// instalación finalizado
						activity.startActivity(new Intent( activity, MainActivity.class));
						// The preferences are written before MainActivity starts, and finishing
						// stops the back button from returning here.
						finish();
					}
				});

			} else {
				Toast.makeText(
						getApplicationContext(),
						"Error al acceder al almacenamiento interno del teléfono",
						Toast.LENGTH_LONG).show();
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
		// Builds a Drive-only client with no callbacks and does not connect it; this happens only
		// when onCreate left the field null.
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
		if (mGoogleApiClient != null) {
			// Disconnects on every pause, whichever path onCreate took.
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
	 * Métodos exigidos por las API de GOOGLE DRIVE
	 */

	@Override
	public void onConnected(Bundle bundle) {

		// Called once the account connection succeeds; it only asks the client for the account's
		// root Drive folder.
		Drive.DriveApi.getRootFolder(mGoogleApiClient);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Without a resolution the error cannot be fixed from here, so a toast and the Play
		// services error dialog with request code 0 are shown, and the method returns.
		if (!result.hasResolution()) {
			// show the localized error dialog.
			Toast.makeText(
					getApplicationContext(),
					"Error mientras se buscaban credenciales Drive. Intentelo de nuevo la copia de seguridad.",
					Toast.LENGTH_LONG).show();
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(),
					activity, 0).show();
			return;
		}
		try {
			// A resolution, such as choosing or authorising an account, is launched with request
			// code 1; if its intent cannot be sent, only a toast is shown.
			result.startResolutionForResult(activity, 1);
		} catch (IntentSender.SendIntentException e) {
			// Unable to resolve, display message
			Toast.makeText(
					getApplicationContext(),
					"Error mientras se buscaban credenciales Drive. Intentelo de nuevo la copia de seguridad.",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Suspension is ignored.
	 */
	@Override
	public void onConnectionSuspended(int cause) {

	}

}
