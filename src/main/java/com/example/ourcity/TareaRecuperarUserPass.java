/*
 * Sends a GET request asking the server to recover a user's credentials by email address and shows
 * the outcome as a toast. The background step returns the response body, or the sentinel
 * ERROR_CONEXION when the request fails, and onPostExecute matches that string against the
 * server's known replies.
 */
package com.example.ourcity;

import android.app.Activity;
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

public class TareaRecuperarUserPass extends AsyncTask<String, Void, String>{


    private Activity activity;


    public TareaRecuperarUserPass(Activity act){
    	activity=act;
    }

    @Override
    protected String doInBackground(String... urls) {
        String output = null;
        // Only the last URL's response is returned; with no URLs output stays null and ends in the
        // generic toast.
        for (String url : urls) {
            output = getOutputFromUrl(url);
        }
        return output;
    }

    private String getOutputFromUrl(String url) {
        
    	// Preset to ERROR_CONEXION so that any of the caught exceptions, which are ignored, still
    	// yields a reply that onPostExecute reports as a connection failure.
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
    	    
    	if("CORREO_ENVIADO".equals(output))
    		Toast.makeText(activity.getApplicationContext(),"Se ha enviado un correo a la direcci\u00f3n indicada con los datos del usuario y contrase\u00f1a", Toast.LENGTH_LONG).show();
    	else{
    		// Any reply other than the three known strings, null included, gets the short generic
    		// retry toast.
    		if("CORREO_NO_REGISTRADO".equals(output))
    			Toast.makeText(activity.getApplicationContext(),"No hay ning\u00fan usuario registrado en el sistema que tenga la direcci\u00f3n de correo indicada", Toast.LENGTH_LONG).show();
    		
    		else if("ERROR_CONEXION".equals(output))
    			Toast.makeText(activity.getApplicationContext(),"Ha sido imposible conectarse con el servidor.\nComprueba la conexi\u00f3n a internet.", Toast.LENGTH_LONG).show();
    		else
    			Toast.makeText(activity.getApplicationContext(),"Imposible verificar en este momento la direcci\u00f3n de correo.Pruebalo m\u00e1s tarde", Toast.LENGTH_SHORT).show();
    	}
    }
}
