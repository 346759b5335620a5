/*
 * Lets a user without an active session ask for account recovery by email. If the LOGIN preference
 * is already true, it forwards straight to MainActivity and closes. Otherwise it shows the
 * recovery form. The button handler URL-encodes the typed email into a RecoverUserPass request on
 * Datos.SERVIDOR and hands it to TareaRecuperarUserPass together with this activity.
 */
package com.example.ourcity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RecuperarUserPass extends Activity {
	private EditText txtCorreo				=	null;
	private String correo					=	null;
	/**
	 * Kept so the anonymous click listener can pass the activity itself to the task, because
	 * inside the listener this refers to the listener.
	 */
	private Activity miActivity				=	null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utilidades ut = new Utilidades(this);

		this.miActivity = this;
		//mostrar botón atrás
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		//Datos Sesión
		//Vemos si existe sesión en SharePreference
		boolean sesionActiva = ut.getSharedPreferencesBoolean("LOGIN");

		//Comprobamos estado de la las SharedPreferences antes de inicializar la Actividad
		if (sesionActiva==true){
			//Creamos la nueva Activity
			Intent iMain= new Intent();
			iMain.setClass(getApplicationContext(), MainActivity.class);
			startActivity(iMain);
			// finish removes this screen from the back stack, so Back from MainActivity does not
			// return to the recovery form.
			finish();
		}	else {
			//Instanciamos la Actividad con la vista recuperar usuario y password
			setContentView(R.layout.recuperar_user_pass_ly);

			Button btInicio=(Button) findViewById(R.id.btRecuperar);
			btInicio.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getId() == findViewById(R.id.btRecuperar).getId()){
						correo=txtCorreo.getText().toString();
						if(!correo.trim().isEmpty()){
							String url = null;
							try {
								url = Datos.SERVIDOR + "RecoverUserPass?email="+URLEncoder.encode(correo, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							TareaRecuperarUserPass tareaRecover = new TareaRecuperarUserPass(miActivity);
							tareaRecover.execute(new String [] {url});
						}	else {
							Toast.makeText(getApplicationContext(), "Usuario o contraseña incorrecta", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});

			// Assigned after the button listener is attached; the listener reads txtCorreo only
			// when clicked, by which time onCreate has set it.
			txtCorreo=(EditText) findViewById(R.id.txtEmail);

			txtCorreo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					txtCorreo.setText("");
					txtCorreo.setBackgroundResource(R.drawable.marco_texto);
					txtCorreo.setBackgroundResource(R.color.blanco);
				}
			});
		}
	}
}
