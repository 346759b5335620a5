/*
 * Registration screen. A user whose LOGIN preference is true is sent to MainActivity. Otherwise
 * the form collects user, password, phone and email. Submitting with all four filled builds a
 * RegistroUsuario request on Datos.SERVIDOR and runs TareaLoginRegistroUsuario with this activity
 * and the trimmed user name. The touch listeners give the touched field the marco_texto frame and
 * reset the other three to blanco, so only one field looks selected at a time.
 */
package com.example.ourcity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RegistroUsuario extends Activity {
	private EditText txtUser		=	null;
	private EditText txtPass		=	null;
	private EditText txtTelefono	=	null;
	private EditText txtCorreo		=	null;
	/**
	 * Holds the activity for the anonymous click listener, where this would be the listener
	 * itself.
	 */
	private Activity miActivity		=	null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Utilidades ut = new Utilidades(this);
		//Datos de Sesión
		//Vemos si hay algún dato almacenado de la sesión del usuario
		boolean sesionActiva=ut.getSharedPreferencesBoolean("LOGIN");
		
		//Comprobamos estado de la las SharedPreferences antes de inicializar la Actividad
		if (sesionActiva==true){
			//Creamos la nueva Activity
			Intent iMain= new Intent();
			iMain.setClass(getApplicationContext(), MainActivity.class);
			startActivity(iMain);
			finish();
		}	else	{
			setContentView(R.layout.registro_usuario_ly);

			miActivity=this;

			Button btRegistro=(Button) findViewById(R.id.btRegistro);
			btRegistro.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String url=null;
					String user=txtUser.getText().toString();
					String pass=txtPass.getText().toString();
					String tel =txtTelefono.getText().toString();
					String email=txtCorreo.getText().toString();

					// Each field is tested after trim, so a field of only spaces counts as empty
					// and shows the Toast instead of sending a request.
					if (!email.trim().isEmpty() && !tel.trim().isEmpty() && !pass.trim().isEmpty() && !user.trim().isEmpty()){
						try {
							// Values are trimmed before encoding, so surrounding spaces never
							// reach the server; for example user " ana " is sent as usuario=ana,
							// and a password "p&q" becomes contrasenya=p%26q so its & does not
							// split the query.
							url = Datos.SERVIDOR + "RegistroUsuario?usuario="+URLEncoder.encode(user.trim(), "UTF-8")
									+"&contrasenya="+URLEncoder.encode(pass.trim(), "UTF-8")+
									"&correo="+URLEncoder.encode(email.trim(), "UTF-8")+
									"&telefono="+URLEncoder.encode(tel.trim(), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

				
						// The task receives the same trimmed user name that was encoded as
						// usuario, alongside the finished URL.
						TareaLoginRegistroUsuario tareaLogin = new TareaLoginRegistroUsuario(miActivity,user.trim());
						tareaLogin.execute(new String [] {url});
					}	else {
						Toast.makeText(getApplicationContext(), "Todos los campos deben estar rellenados para formalizar el registro", Toast.LENGTH_SHORT).show();
					}
				}
			});

			txtUser=(EditText) findViewById(R.id.txtUser);		
			
			
			// Returning false leaves the touch unconsumed, so the EditText still handles it
			// normally and takes focus and the keyboard.
			txtUser.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// These handlers use all four fields; they run only on user touches, after
					// onCreate has assigned every field below.
					txtUser.setBackgroundResource(R.drawable.marco_texto);
					txtPass.setBackgroundResource(R.color.blanco);
					txtTelefono.setBackgroundResource(R.color.blanco);
					txtCorreo.setBackgroundResource(R.color.blanco);
					return false;
				}
			});
			
			// Empty click listener; the visual selection happens in the touch listener above.
			txtUser.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});

			txtPass=(EditText) findViewById(R.id.txtPass);
			
			txtPass.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					txtUser.setBackgroundResource(R.color.blanco);
					txtPass.setBackgroundResource(R.drawable.marco_texto);
					txtTelefono.setBackgroundResource(R.color.blanco);
					txtCorreo.setBackgroundResource(R.color.blanco);
					return false;
				}
			});
			
			txtPass.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			
			txtTelefono=(EditText) findViewById(R.id.txtTelefono);
			
			txtTelefono.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					txtUser.setBackgroundResource(R.color.blanco);
					txtPass.setBackgroundResource(R.color.blanco);
					txtTelefono.setBackgroundResource(R.drawable.marco_texto);
					txtCorreo.setBackgroundResource(R.color.blanco);
					return false;
				}
			});
			
			txtTelefono.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			
			txtCorreo=(EditText) findViewById(R.id.txtCorreo);
			
			txtCorreo.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					txtUser.setBackgroundResource(R.color.blanco);
					txtPass.setBackgroundResource(R.color.blanco);
					txtTelefono.setBackgroundResource(R.color.blanco);
					txtCorreo.setBackgroundResource(R.drawable.marco_texto);
					return false;
				}
			});
			
			txtCorreo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
		}
	}
}
