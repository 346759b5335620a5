/*
 * Routes the user at startup: when the stored LOGIN flag is true it opens MainActivity straight
 * away, and otherwise it shows a screen whose two buttons open either the login or the
 * registration activity.
 */
package com.example.ourcity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class Inicio extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Utilidades ut = new Utilidades(this);

		//si la aplicación ya tiene el usuario logeado se va directamente a la ventana de MainActivity
		if(ut.getSharedPreferencesBoolean("LOGIN")){
			
            Intent iMain = new Intent();
            iMain.setClass(getApplicationContext(), MainActivity.class);
			
            startActivity(iMain);
            // Finishing here drops this screen from the back stack, so pressing Back in
            // MainActivity does not return to it.
            finish();
		}
		else{   
			setContentView(R.layout.inicio_ly);
			
			// Button INICIO
			Button btInicio   = (Button)findViewById(R.id.btInicio);
			btInicio.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					Intent iLog = new Intent();
		            iLog.setClass(getApplicationContext(), InicioSesion.class);

		            startActivity(iLog);
		            // The screen also closes when login opens, unlike registration below.
		            finish();
				}
			});
		
			//Button REGISTRAR
			Button btRegistro   = (Button)findViewById(R.id.btRegistro);
			btRegistro.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					Intent iReg = new Intent();
		            iReg.setClass(getApplicationContext(), RegistroUsuario.class);
		
					// There is no finish() here, so Back from registration returns to this screen.
					startActivity(iReg);
				}
			});
		}
			
	}
}
