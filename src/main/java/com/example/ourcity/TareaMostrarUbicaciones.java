/*
 * Downloads a JSON array of photo records from the given URL on a background thread and then, on
 * the main thread, puts one map marker on each photo whose image file already exists under the
 * device's external storage. Each marker's icon is chosen by the photo's rating through a drawable
 * resource name, and the marker title carries the photo's comment. After the markers are drawn,
 * the camera centres on the position passed in and zooms to level 13. If nothing was downloaded,
 * or the body is not a JSON array, a toast reports that the server could not be reached.
 */
package com.example.ourcity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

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

public class TareaMostrarUbicaciones extends AsyncTask<String, Void, String> {
	
	private Context contextAPP;
	private GoogleMap mMap;
	/**
	 * Holds latitude at index 0 and longitude at index 1, in the order the camera centring reads
	 * them.
	 */
	private double[] posActual;

	public TareaMostrarUbicaciones (double[] posAct, GoogleMap gm, Activity act) {
		this.contextAPP = act.getApplicationContext();
		this.posActual = posAct;
		this.mMap = gm;
	}

	@Override
	protected String doInBackground(String... uri) {
		String output = null;
	        // Every URL is fetched in turn, but only the last response is returned. With no URLs
	        // the result is null, which ends in the error toast.
	        for (String url : uri) {
        		output = getOutputFromUrl(url);
	        }
        	return output;
	}

	/**
	 * Returns the response body as text, or null when the request or the read throws. The HTTP
	 * status is not inspected, so a non-JSON body fails parsing later and reaches the same toast.
	 */
	private String getOutputFromUrl(String url) {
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
		// respJSON stays null both when there is no output and when parsing fails, so both cases
		// take the error branch below.
		JSONArray respJSON = null;
		if (output != null) {
			try {
				respJSON = new JSONArray(output);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (respJSON != null) {
			String[] data = new String[respJSON.length()];
	    		List<Foto> misFotos = new ArrayList<Foto>(); 
        		// A JSONException on any record ends the loop. Photos added before it are still
        		// shown and later records are dropped.
        		try {
	        		for (int i=0 ; i<respJSON.length() ; i++) {					
					JSONObject obj = respJSON.getJSONObject(i);
		        		String usuario = obj.getString("usuario");
			        	// The folder is the text before the first underscore of the stored name.
			        	// For example, "abc_123.jpg" gives folder "abc" and the path
			        	// <external>/OurCitY/abc/abc_123.jpg. A name with no underscore is its own
			        	// folder.
			        	String carpeta = obj.getString("nombreFoto").split("_")[0];
			        	String nombreFoto = Environment.getExternalStorageDirectory() + File.separator + "OurCitY" + File.separator + carpeta + File.separator + obj.getString("nombreFoto");
			        	double longitud = obj.getDouble("longitud");
			        	double latitud = obj.getDouble("latitud");
					String comentario = obj.getString("comentario");
	        			int valoracion = obj.getInt("valoracion");
	        			int orientacionFoto = obj.getInt("orientacion");
				    	Foto foto = new Foto(usuario, nombreFoto, longitud, latitud, comentario, valoracion, orientacionFoto);
					File f = new File (nombreFoto);
					// Records whose image is not on this device are skipped, so only locally
					// stored photos get markers.
					if (f.exists())	misFotos.add(foto);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			List<Marker> misUb = new ArrayList<Marker>();
			// Clearing the map first removes the markers of any earlier run, so they do not pile
			// up.
			mMap.clear();
			for (int f=0 ; f<misFotos.size() ; f++) {
				Foto mFoto = misFotos.get(f);
				String path = mFoto.getNombreFoto();
				String comentario = mFoto.getComentario();
				LatLng ubFoto;
				double [] latlon = new double[2];
                                if (path == null) continue;
                                latlon[0] = mFoto.getLatitud();
                                latlon[1] = mFoto.getLongitud();
                                int valoracion = mFoto.getValoracion();
                                ubFoto = new LatLng (latlon[0], latlon[1]);

				// The drawable is looked up by a built name, so each rating needs a matching
				// resource. For example, rating 3 needs puntero_amarillo_negro_3_50.
				int idResource = contextAPP.getResources().getIdentifier("com.example.ourcity:drawable/puntero_amarillo_negro_"+valoracion+"_50", null, null);
				BitmapDescriptor iconMarker = BitmapDescriptorFactory.fromResource(idResource);

				Marker marker = mMap.addMarker(new MarkerOptions().position(ubFoto).title("Comentario: " + comentario).icon(iconMarker));
				misUb.add(marker);
			}

			// The camera moves at once to the current position, then the zoom is animated around
			// that centre.
			CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng (posActual[0], posActual[1]));
			CameraUpdate zoom = CameraUpdateFactory.zoomTo(13);
	
			mMap.moveCamera(center);
			mMap.animateCamera(zoom);
		} else {
			String errorConexion = "Error en la obtención de datos del servidor. Es posible que el servicio no esté operativo en estos momentos.\nPrueba más tarde";
			Toast.makeText(contextAPP, errorConexion, Toast.LENGTH_LONG).show();
		}
	}
}
