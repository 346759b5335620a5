package com.example.ourcity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

/**
 * Clase MainActivity
 *
 * Actividad principal de la aplicación, donde se carga la vista que permite gestionar todo el funcionamiento de la aplicación.
 */
public class MainActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		InicializarAPP iApp = new InicializarAPP(this);
		
		//INICIALIZAMOS CARPETAS
		if(!iApp.inicializarCarpetasAPP())
			Toast.makeText(getApplicationContext(), "Se ha producido un error al crear las carpetas de la aplicación. Salga y vuelva a entrar", Toast.LENGTH_SHORT).show();
		
		//INICIALIZAMOS LAS FOTOS QUE HAN SIDO SUBIDAS DESDE OTRO MÓVIL Y QUE ESTÁN PENDIENTES DE DESCARGAR
		iApp.consultarDescargas();
		
		//COMPROBAMOS QUÉ USUARIOS CUMPLEN AÑOS EL DÍA ACTUAL
		 iApp.getUsuariosAniversarios();
		
		//CARGAR VISTA PRINCIPAL
		setContentView(R.layout.main_activity);
	
		 WebView myWebView = (WebView) findViewById(R.id.webViewInicio);
		  myWebView.loadUrl(Datos.SERVIDOR + "inicio.html");
	}
	
	/**
	 * Menú principal de la actividad principal de la aplicación.
	 * 
	 * @return true para que se muestre el menú.
	 * 
	 */	
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
        MenuInflater blowUp = new MenuInflater(this);

        blowUp.inflate(R.menu.menu_main_activity, menu);

        return true;
     }

	/**
	 * Método que controla las opciones que ofrece el menú de la actividad. Cuando hay un botón que realiza la función de cambiar
	 * de actividad se realiza si el gps está activado y, si no, se le indica al usuario.
	 * 
	 * @param item - Opción del menú.
	 * 
	 * @return true si la opción se ha tratado.
	 */	
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean executed= false;
	
		if(item.getItemId()==R.id.mcamara){
			
			if(!GPSActivado()){
			
				Toast.makeText(getApplicationContext(), "Para utilizar la cámara previamente tienes que colocar el GPS en Alta precision o Ahorro de energía",  Toast.LENGTH_LONG).show(); 
			}
			else{
				Intent activarCamara = new Intent(this, MiCamara.class);				
				startActivity(activarCamara); 
			}
			
			executed= true;
		} 
		else{
			executed= super.onOptionsItemSelected(item);
		}
	
		return executed;
	}
	
	/**
	 * 
	 * Método que indica si el GPS está o no activado.
	 * 
	 */	
    public boolean GPSActivado()
    {
    	LocationManager locManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
 
    	return locManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) || locManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );
    }
}
