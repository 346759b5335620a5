package com.example.ourcity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Clase InicioSesion
 *
 * Actividad donde el usuario inicia sesión en la aplicación o accede a recuperar sus datos de acceso.
 */
public class InicioSesion extends Activity{

	/**
	 * EditText - Caja del texto donde se introducirá el nombre del usuario que inicia sesión.
	 */
	private EditText txtUser 		= null;
	
	/**
	 * EditText - Caja del texto donde se introducirá la password del usuario que inicia sesión.
	 */
	private EditText txtPass  	= null;
	
	/**
	 * String - Texto que contendrá el nombre del usuario que inicia sesión.
	 */
	private String user = null;
		
	/**
	 * Activity - Actividad en la que nos encontramos.
	 */
	private Activity miActivity = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Utilidades ut = new Utilidades(this);

		
		miActivity = this;
				
		//si la aplicación ya tiene el usuario logeado se va directamente a la ventana de MainActivity
		if(ut.getSharedPreferencesBoolean("LOGIN")){
			
            Intent iMain = new Intent();
            iMain.setClass(getApplicationContext(), MainActivity.class);
			
            startActivity(iMain);
            
            finish();
		}
		else{			
			
			setContentView(R.layout.inicio_sesion_ly);
			
			// Button INICIO
			Button btInicio   = (Button)	findViewById(R.id.btInicio);
			btInicio.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					if(v.getId() == findViewById(R.id.btInicio).getId()){
						
						String pass = null;
						
						//RECOGEMOS LOS DATOS DE LA VISTA
						user = txtUser.getText().toString();
						pass = txtPass.getText().toString();
						
						//SI LOS DATOS NO ESTÁN VACÍOS
						if( !user.trim().isEmpty() && !pass.trim().isEmpty() ){
						
							String url = null;
							
							try {
								url = Datos.SERVIDOR + "LoginUsuario" + "?" + "usuario" + "=" + 
										URLEncoder.encode(user.trim(), "UTF-8") + "&" +
										"contrasenya" +"=" + URLEncoder.encode(pass.trim(), "UTF-8");
								
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
								
							}
							
							TareaLoginRegistroUsuario tareaLogin = new TareaLoginRegistroUsuario(miActivity, user.trim());
							tareaLogin.execute(url);
							
						}else{
							
							Toast.makeText(getApplicationContext(), "Usuario o contraseña incorrecta", Toast.LENGTH_SHORT).show();
						}
					}			
				}
			});
			
			// EditText user
			txtUser = (EditText) this.findViewById(R.id.txtUsuario);
			txtUser.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
				
					txtUser.setText("");
					
					txtUser.setBackgroundResource(R.drawable.marco_texto);
					txtPass.setBackgroundResource(R.color.blanco);		
				}
			});			
			
			// EditText pass
			txtPass = (EditText) this.findViewById(R.id.txtPass);
			txtPass.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
				
					txtPass.setText("");
					
					txtPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
					
					txtUser.setBackgroundResource(R.color.blanco);
					txtPass.setBackgroundResource(R.drawable.marco_texto);		
					
				}
			});
			
			TextView txtRecover = (TextView) this.findViewById(R.id.txtRecuperarUserPass);
			txtRecover.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {

					Intent inten = new Intent(getApplicationContext(), RecuperarUserPass.class);
					startActivity(inten);
				}
			});
		}		
	}//onCreate
	
}//InicioSesion
