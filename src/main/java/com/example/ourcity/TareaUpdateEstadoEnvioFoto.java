/*
 * Sends GET requests on a background thread to update the state of a shared photo on the server.
 * When the server answers OK_UPDATE_ESTADO, it stores carpeta as the CARPETA preference and
 * replaces the calling activity with SegundoNivelFoto. getOutputFromUrl yields the response body,
 * or ERROR_CONEXION when an exception is caught. validarSalida turns that text into a Datos code,
 * and onPostExecute shows a toast for each failure code.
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

/**
 * Actualiza en el servidor el estado de una foto compartida (descargada o borrada) y muestra su carpeta.
 */
public class TareaUpdateEstadoEnvioFoto extends AsyncTask<String, Void, String>{


    private Activity activity;
    /**
     * Folder name saved to the CARPETA preference. It is used only when the server confirms the
     * update.
     */
    private String carpeta;


    public TareaUpdateEstadoEnvioFoto(Activity act, String carp){
    	activity=act;
    	carpeta=carp;
    }

    @Override
    protected String doInBackground(String... urls) {
        String output = null;
        // Only the last URL's response is kept, because each call overwrites output. An empty
        // argument list leaves null, which validarSalida maps to FOTO_NO_GUARDADA.
        for (String url : urls) {
            output = getOutputFromUrl(url);
        }
        return output;
    }

    private String getOutputFromUrl(String url) {
        
    	// Kept when the request or the body read throws, since the catches do nothing. It ends up
    	// as ERROR_CONEXION_INTERNET.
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
    	
    	switch(validarSalida(output)){
    		case Datos.FOTO_GUARDADA:
    			// The preference is written before startActivity, so it is already stored when
    			// SegundoNivelFoto is created. finish only marks this activity as closing, so
    			// calling startActivity on it right after still works.
    			Utilidades ut = new Utilidades(activity.getApplicationContext());
    			ut.setSharedPreferences("CARPETA", carpeta);
    			activity.finish();
    			activity.startActivity(new Intent(activity, SegundoNivelFoto.class));
    			break;
    		case Datos.FOTO_NO_GUARDADA:
    			Toast.makeText(activity.getApplicationContext(), "Error en la descarga de la foto. Prueba m\u00e1s tarde", Toast.LENGTH_SHORT).show();
    			break;
    		case Datos.ERROR_CONEXION_INTERNET:
    			Toast.makeText(activity.getApplicationContext(),"Ha sido imposible conectarse con el servidor.\nComprueba la conexi\u00f3n a internet.", Toast.LENGTH_LONG).show();
    			break;
    		case Datos.CONEXION_PERDIDA:
    			Toast.makeText(activity.getApplicationContext(),"No ha sido posbile conectar con la base de datos. Pruebalo m\u00e1s tarde", Toast.LENGTH_SHORT).show();
    			break;
    		case Datos.PROBLEMAS_SQL:
    			Toast.makeText(activity.getApplicationContext(),"Ha habido un problema en la base de datos. Pruebalo m\u00e1s tarde", Toast.LENGTH_SHORT).show();
    			break;
    	}
    }
    
    private int validarSalida(String out){
    	// Any text outside the exact strings below falls back to FOTO_NO_GUARDADA. That includes
    	// null and unexpected server output, and it shows the download-error toast.
    	int respuesta=Datos.FOTO_NO_GUARDADA;
    	
    	if("OK_UPDATE_ESTADO".equals(out))
    		respuesta=Datos.FOTO_GUARDADA;
    	
    	if("ERROR1".equals(out))
    		respuesta=Datos.CONEXION_PERDIDA;
    	
    	if("ERROR2".equals(out)||"VALORES_NULL".equals(out))
    		respuesta=Datos.PROBLEMAS_SQL;
    	
    	if("ERROR_CONEXION".equals(out))
    		respuesta=Datos.ERROR_CONEXION_INTERNET;
    	
    	return respuesta;
    }
}
