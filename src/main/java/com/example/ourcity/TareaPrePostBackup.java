/*
 * Asks the server, at the given URL, whether the user has a backup and when it was made, then
 * opens either the backup screen or the restore screen with the answer. The server replies in
 * plain text: a date when a copy exists, or one of the codes NO_COPIA, VALORES_NULL, ERROR1 or
 * ERROR2. A failed connection yields ERROR_CONEXION, which only shows a toast and opens no screen.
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

public class TareaPrePostBackup extends AsyncTask<String, Void, String> {

	private Activity activity;
	private String usuarioActivo;
	/**
	 * "BACKUP" opens CopiaSeguridad and "RESTORE" opens RestaurarCopiaSeguridad. Any other value
	 * opens nothing after a successful reply.
	 */
	private String actOrg;

	public TareaPrePostBackup (Activity act, String user, String origen) {
		this.activity = act;
		usuarioActivo = user;
		actOrg = origen;
	}

	@Override
	protected String doInBackground(String... uri) {
		String output = null;
	        for (String url : uri) {
        		output = getOutputFromUrl(url);
	        }
        	return output;
	}

	private String getOutputFromUrl(String url) {
		// The sentinel keeps output non-null, so onPostExecute compares strings without null
		// checks.
		String output = "ERROR_CONEXION";
	        try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
	        	HttpGet httpGet = new HttpGet(url);
	        	HttpResponse httpResponse = httpClient.execute(httpGet);
	        	HttpEntity httpEntity = httpResponse.getEntity();
	        	output = EntityUtils.toString(httpEntity);
	        } catch (UnsupportedEncodingException e) {
	        } catch (ClientProtocolException e) {
	        } catch (IOException e) {
	        }
		return output;
	}

	@Override
    	protected void onPostExecute(String output) {
		if ("ERROR_CONEXION".equals(output)) {
			String errorConexion = "Ha sido imposible conectarse con el servidor.\nComprueba la conexión a internet.";
			Toast.makeText(activity.getApplicationContext(), errorConexion, Toast.LENGTH_LONG).show();
		} else {
			boolean error = false;
		        boolean hayCopia = false;
			String fechaCopia = "Nunca"; //Valor por defecto para mostrarlo en el menú. Si hay copia, se mostrará la fecha real
			//Comprobar si el usuario tenía copia de seguridad. En ese caso recogemos en que fecha se realizó
			if ("NO_COPIA".equals(output) || "VALORES_NULL".equals(output) || "ERROR1".equals(output) || "ERROR2".equals(output)) {
				// NO_COPIA is a normal "no backup" answer. The other three codes also mean no
				// copy, but set error. For example, NO_COPIA gives hayCopia false and error false,
				// while ERROR1 gives hayCopia false and error true.
				if (!"NO_COPIA".equals(output)) error = true;
			} else {
				hayCopia = true;
				// Any other reply, including unexpected text, is taken as the backup date and
				// passed on as is.
				fechaCopia = output;	//La variable output contiene la fecha de la copia. Se lo pasamos al menú
			}

			//Comprobar si es copia de seguridad o restauración
			if ("BACKUP".equals(actOrg)) {
				Intent iBkp = new Intent(this.activity, CopiaSeguridad.class);
				iBkp.putExtra("hayCopia", hayCopia);
				iBkp.putExtra("fechaCopia", fechaCopia);
				iBkp.putExtra("error", error);
				// Both screens receive the same four extras: hayCopia, fechaCopia, error and
				// usuario.
				iBkp.putExtra("usuario", usuarioActivo);
				activity.startActivity(iBkp);
			}

			if ("RESTORE".equals(actOrg)) {
				Intent iRest = new Intent(this.activity, RestaurarCopiaSeguridad.class);
				iRest.putExtra("hayCopia", hayCopia);
				iRest.putExtra("fechaCopia", fechaCopia);
				iRest.putExtra("error", error);
				iRest.putExtra("usuario", usuarioActivo);
				activity.startActivity(iRest);
			}
		}
	}
}
