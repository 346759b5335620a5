/*
 * Asks a REST service about a user's backup and, on the UI thread, routes on the plain-text reply.
 * A connection failure or database error shows a toast. NO_COPIA resets the user's preferences and
 * opens MainActivity. Any other reply is taken as the backup date and passed to the
 * EjecutarRestore activity. getOutputFromUrl never throws; it folds network failures into the
 * sentinel ERROR_CONEXION.
 */
package com.example.ourcity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class TareaEjecutarRestore extends AsyncTask<String,Void,String> {
	
	private Activity activity;
	private String usuarioActivo;
	
    public TareaEjecutarRestore(Activity act, String user) {
        this.activity = act;
        this.usuarioActivo = user;
    }

	@Override
	protected String doInBackground(String... urls) {
		String output=null;
        for (String url : urls) {
        	output= getOutputFromUrl(url);
        }
        return output;
	}

	private String getOutputFromUrl(String url) {
		// Starts as ERROR_CONEXION so any caught exception returns that sentinel; a successful
		// call replaces it with the whole response body, whatever the HTTP status.
		String output="ERROR_CONEXION";
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();         
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			output = EntityUtils.toString(httpEntity);       
		} catch (UnsupportedEncodingException e) {
			/*Si entramos por aquí ha sido imposible conectarse al servicio REST, puede ser por algún problema de configuración*/
		} catch (ClientProtocolException e) {
			/*Si entramos por aquí ha sido imposible conectarse al servicio REST, puede ser por algún problema de configuración*/
		} catch (IOException e) {
			/*Si entramos por aquí ha sido imposible conectarse al servicio REST, el dispositivo está sin conexión*/
		}
		return output;
	}
	
	    protected void onPostExecute(String output) {
	    	// hayCopia starts true and each recognised sentinel clears it, so any reply not
	    	// matched below, e.g. a date string, is treated as the backup date.
	    	boolean hayCopia=true;
			String fechaCopia="";
			boolean error=false;
			
			if ("ERROR_CONEXION".equals(output)){
				Toast.makeText(this.activity.getApplicationContext(), "Ha sido imposible conectarse con el servidor.\nComprueba la conexión a internet.", Toast.LENGTH_LONG).show();
				hayCopia=false;
			}

			if ("NO_COPIA".equals(output)){
				InicializarAPP iApp = new InicializarAPP(this.activity);
				// Default preferences are set up for this user before MainActivity starts.
				iApp.inicializarSharedPreferences(usuarioActivo);
				Intent main = new Intent(activity,MainActivity.class);
				activity.startActivity(main);
				hayCopia=false;
			}
			
			if ("VALORES_NULL".equals(output) || "ERROR1".equals(output) || "ERROR2".equals(output)){
				Toast.makeText(this.activity.getApplicationContext(), "No ha sido posbile conectar con la base de datos. Pruebalo más tarde", Toast.LENGTH_SHORT).show();
				hayCopia=false;
			}
			
			if(hayCopia){
				fechaCopia = output;
				error=true;
				//Lanzamos el activity

				Intent iRestore = new Intent(activity,EjecutarRestore.class);
				// The activity receives hayCopia, the raw reply as fechaCopia, the error flag
				// (always true on this path) and the user name.
				iRestore.putExtra("hayCopia", hayCopia);
				iRestore.putExtra("fechaCopia", fechaCopia);
				iRestore.putExtra("error", error);
				iRestore.putExtra("usuario", usuarioActivo);
				activity.startActivity(iRestore);
			}
            
	    }
	
}
