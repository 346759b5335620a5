/*
 * Fetches a JSON array of photo records from a URL and keeps the last record as a Foto. It then
 * stores that photo's fields, plus the caller's current position, as shared preferences through
 * Utilidades, and starts the Mapa activity. A failed request returns the text ERROR_CONEXION. That
 * text is not a JSON array, so parsing fails and a toast is shown instead of opening the map.
 */
package com.example.ourcity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TareaObtenerFoto extends AsyncTask<String, Void, String> {

	private Activity activity;
	private double[] posActual;
	/**
	 * Overwritten for every record, so after the loop it holds the last one.
	 */
	private Foto miFoto;

	public TareaObtenerFoto (Activity act, double[] pActual) {
		this.activity = act;
		this.posActual = pActual;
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

		// The sentinel is never null, so onPostExecute always tries to parse. The resulting
		// JSONException is what turns a connection failure into the error toast.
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

		JSONArray respJSON = null;
		if (output != null) {
			try {
				respJSON = new JSONArray(output);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (respJSON != null && respJSON.length() > 0) {
			try {
				for (int i=0 ; i<respJSON.length() ; i++) {
					JSONObject obj = respJSON.getJSONObject(i);
			        	String usuario = obj.getString("usuario");
				        // The folder is the stored name up to its first underscore. For example,
				        // "abc_1.jpg" is looked for at <external>/OurCitY/abc/abc_1.jpg.
				        String carpeta = obj.getString("nombreFoto").split("_")[0];
			        	String nombreFoto = Environment.getExternalStorageDirectory() + File.separator + "OurCitY" + File.separator + carpeta + File.separator + obj.getString("nombreFoto");
			        	double longitud = obj.getDouble("longitud");
			        	double latitud = obj.getDouble("latitud");
					String comentario = obj.getString("comentario");
					int valoracion = obj.getInt("valoracion");
					int orientacionFoto = obj.getInt("orientacion");
					miFoto = new Foto(usuario, nombreFoto, longitud, latitud, comentario, valoracion, orientacionFoto);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
		} else {
			String errorConexion = "Error en la descarga de la foto. Prueba más tarde";
			Toast.makeText(activity.getApplicationContext(), errorConexion, Toast.LENGTH_LONG).show();
			// Returning here keeps the preference writes below from running when nothing was
			// parsed.
			return;
		}

		//Mostrar la foto en el mapa
		Utilidades ut = new Utilidades(activity.getApplicationContext());
		// All values are saved as text. Numbers go through String.valueOf, so latitude 40.4
		// becomes "40.4".
		ut.setSharedPreferences("nombreFoto", miFoto.getNombreFoto());
		ut.setSharedPreferences("valoracion", String.valueOf(miFoto.getValoracion()));
		ut.setSharedPreferences("latitud", String.valueOf(miFoto.getLatitud()));
		ut.setSharedPreferences("longitud", String.valueOf(miFoto.getLongitud()));
		ut.setSharedPreferences("comentario", miFoto.getComentario());
		ut.setSharedPreferences("orientacion", String.valueOf(miFoto.getOrientacionFoto()));
		// posActual index 1 is the longitude and index 0 the latitude.
		ut.setSharedPreferences("longitudActual", String.valueOf(posActual[1]));
		ut.setSharedPreferences("latitudActual", String.valueOf(posActual[0]));

		// Mapa is started only after all eight values have been written.
		activity.startActivity(new Intent(activity, Mapa.class));
	}
}
