/*
 * Posts a backup request to a URL and shows a toast for failure replies. getOutputFromUrl returns
 * the body or the sentinel ERROR_CONEXION, validarSalida turns that string into one of the Datos
 * codes, and onPostExecute switches on the code.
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class TareaRegistroDetalleBackup extends AsyncTask<String, Void, String>{


    private Activity activity;


    public TareaRegistroDetalleBackup(Activity act){
    	activity=act;
    }

    @Override
    protected String doInBackground(String... urls) {
        String output = null;
        for (String url : urls) {
            output = getOutputFromUrl(url);
        }
        return output;
    }

    private String getOutputFromUrl(String url) {
        
    	String output = "ERROR_CONEXION";
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            // The POST carries no body, so whatever the request needs must already be in the URL.
            HttpPost httpPost = new HttpPost(url);
            HttpResponse httpResponse = httpClient.execute(httpPost);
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
    	
    	// No case is labelled OK_BACKUP or FOTO_NO_GUARDADA, the codes for success and for an
    	// unrecognised reply.
    	switch(validarSalida(output)){
    		case Datos.ERROR_CONEXION_INTERNET:
    			Toast.makeText(activity.getApplicationContext(),"Ha sido imposible conectarse con el servidor.\nComprueba la conexi\u00f3n a internet.", Toast.LENGTH_LONG).show();
    			break;
    		case Datos.CONEXION_PERDIDA:
    			Toast.makeText(activity.getApplicationContext(),"No ha sido posbile conectar con la base de datos. Pruebalo m\u00e1s tarde", Toast.LENGTH_SHORT).show();
    			break;
    		case Datos.PROBLEMAS_SQL:
    			Toast.makeText(activity.getApplicationContext(), "Ha habido un problema en la base de datos. Pruebalo m\u00e1s tarde", Toast.LENGTH_SHORT).show();
    			break;
    		case Datos.KO_BACKUP:
    			Toast.makeText(activity.getApplicationContext(), "Error en el Backup", Toast.LENGTH_SHORT).show();
    			break;
    	}
    }
    
    private int validarSalida(String out){
    	// Unrecognised replies, including null, keep this default; the reply strings are all
    	// distinct, so at most one test below matches and the order of the tests does not change
    	// the result.
    	int respuesta=Datos.FOTO_NO_GUARDADA;
    	
    	// OK_RESTORE maps to the same code as OK_BACKUP.
    	if("OK_BACKUP".equals(out)||"OK_RESTORE".equals(out))
    		respuesta=Datos.OK_BACKUP;
    	
    	if("KO_BACKUP".equals(out))
    		respuesta=Datos.KO_BACKUP;
    	
    	if("ERROR1".equals(out))
    		respuesta=Datos.CONEXION_PERDIDA;
    	
    	if("ERROR2".equals(out)||"VALORES_NULL".equals(out))
    		respuesta=Datos.PROBLEMAS_SQL;
    	
    	if("ERROR_CONEXION".equals(out))
    		respuesta=Datos.ERROR_CONEXION_INTERNET;
    	
    	return respuesta;
    }
}
