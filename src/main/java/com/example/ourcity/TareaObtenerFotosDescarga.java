/*
 * Downloads a JSON array of photos shared with the user, builds a Foto for each record, and posts
 * a notification that opens NotificacionDescargaFragment with the details of the last record. The
 * sender's display name is found in the device contacts by matching the phone number of that last
 * record. If no contact matches, the name extra is null. On a null response or an unparseable body
 * nothing happens at all: no notification and no error message.
 */
package com.example.ourcity;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TareaObtenerFotosDescarga extends AsyncTask<String, Void, String> {

	private Activity activity;
	private Foto miFoto;
	private Context contextAPP;
	/**
	 * Collects every parsed record, but only the last one, held in miFoto, feeds the notification.
	 */
	private List<Foto> misFotos;

	public TareaObtenerFotosDescarga (Activity act) {
		this.activity = act;
		contextAPP = activity.getApplicationContext();
		misFotos = new ArrayList<Foto>();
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
		// Returns null when the request or the read throws. onPostExecute then skips all work.
		String output = null;
	        try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
	        	HttpGet httpGet = new HttpGet(url);
	        	HttpResponse httpResponse = httpClient.execute(httpGet);
	        	HttpEntity httpEntity = httpResponse.getEntity();
	        	output = EntityUtils.toString(httpEntity);
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        } catch (ClientProtocolException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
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
			// These are overwritten on each pass of the loop, so they end up holding the last
			// record's values. The notification extras are built from them.
			String telefono = null;
			String carpeta = null;
			String nomFoto = null;
			String comentario = null;

			try {
				for (int i=0 ; i<respJSON.length() ; i++) {
					JSONObject obj = respJSON.getJSONObject(i);
		        		String usuario = obj.getString("usuario");
						// The folder is the part before the first underscore of the stored name.
						// For example, "abc_1.jpg" gives folder "abc".
						String[] datosFoto = obj.getString("nombreFoto").split("_");
						nomFoto = obj.getString("nombreFoto");
						carpeta = datosFoto[0];
			        	String nombreFoto = Environment.getExternalStorageDirectory() + File.separator + "OurCitY" + File.separator + carpeta + File.separator + obj.getString("nombreFoto");
				    	double longitud = obj.getDouble("longitud");
						double latitud = obj.getDouble("latitud");
						if (obj.getString("comentario").length() != 0) {
							comentario = obj.getString("comentario");
						} else {
							comentario = "";
						}
	        			int valoracion = obj.getInt("valoracion");
						// The phone number of the last record is the one used for the contact
						// lookup below.
						telefono = obj.getString("telefono");
						int orientacionFoto = obj.getInt("orientacion");
					    miFoto = new Foto(usuario, nombreFoto, longitud, latitud, comentario, valoracion, orientacionFoto);
					misFotos.add(miFoto);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			//Lanzar notificacion de que hay una foto para descargar
			NotificationCompat.Builder mBuilder =
			        new NotificationCompat.Builder(activity)
			        .setSmallIcon(R.drawable.compartir_35x47)
			        .setContentTitle("Foto!!")
			        .setContentText("Tienes una foto para descargar....");

			// Creates an explicit intent for an Activity in your app
			Intent resultIntent = new Intent(activity, NotificacionDescargaFragment.class);

			//Obtener el nombre de la agenda utilizando el numero de su telefono, si está agendado
			Cursor mCursor = contextAPP.getContentResolver().query(
				ContactsContract.Data.CONTENT_URI,
		            	new String[]{
		               		ContactsContract.Data._ID,
		                	ContactsContract.Data.DISPLAY_NAME,
		                	ContactsContract.CommonDataKinds.Phone.NUMBER,
		                	ContactsContract.CommonDataKinds.Phone.TYPE
		            	},
		            	ContactsContract.Data.MIMETYPE + "='"
		                   + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'" +
				   " AND " + ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
		            	new String[]{ String.valueOf(telefono) },
		            	ContactsContract.Data.DISPLAY_NAME + " ASC"
			);
			// Stays null when no contact has that number.
			String nom = null;
			if (mCursor.moveToFirst()) {
				// Each row overwrites nom, so with several matches the last name in ascending
				// order wins. For example, "Ana" and "Luis" give "Luis".
				do {
		                	mCursor.getString(0);
		                	nom = mCursor.getString(1);
		                	mCursor.getString(2);
		            	} while (mCursor.moveToNext());
			}	
			mCursor.close();

			resultIntent.putExtra("usuarioOrg", nom);
			resultIntent.putExtra("foto", nomFoto);
			resultIntent.putExtra("comentario", comentario);
			resultIntent.putExtra("carpeta", carpeta);
			// Numeric extras are taken from the last Foto: the rating and orientation as int, the
			// coordinates as double.
			resultIntent.putExtra("valoracion", miFoto.getValoracion());
			resultIntent.putExtra("latitud", miFoto.getLatitud());
			resultIntent.putExtra("longitud", miFoto.getLongitud());
			resultIntent.putExtra("orientacion", miFoto.getOrientacionFoto());

			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			// extras, so tapping always opens the data of the most recent run.
			PendingIntent resultPendingIntent =
					PendingIntent.getActivity(contextAPP, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(resultPendingIntent);
			// A fixed id makes each new notification replace the previous one instead of adding
			// another.
			int mNotificationId = 1;
			// Gets an instance of the NotificationManager service
			NotificationManager mNotifyMgr = (NotificationManager) contextAPP.getSystemService(Context.NOTIFICATION_SERVICE);
			// Builds the notification and issues it.
			mNotifyMgr.notify(mNotificationId, mBuilder.build());
		}
	}
}
