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
    	
    	switch(validarSalida(output)){
    		case 15:
    			Toast.makeText(activity.getApplicationContext(),"Ha sido imposible conectarse con el servidor.\nComprueba la conexi\u00f3n a internet.", 1).show();
    			break;
    		case 23:
    			Toast.makeText(activity.getApplicationContext(),"No ha sido posbile conectar con la base de datos. Pruebalo m\u00e1s tarde", Toast.LENGTH_SHORT).show();
    			break;
    		case 24:
    			Toast.makeText(activity.getApplicationContext(), "Ha habido un problema en la base de datos. Pruebalo m\u00e1s tarde", Toast.LENGTH_SHORT).show();
    			break;
    		case 41:
    			Toast.makeText(activity.getApplicationContext(), "Error en el Backup", Toast.LENGTH_SHORT).show();
    			break;
    	}
    }
    
    private int validarSalida(String out){
    	int respuesta=11;
    	
    	if("OK_BACKUP".equals(out)||"OK_RESTORE".equals(out))
    		respuesta=40;
    	
    	if("KO_BACKUP".equals(out))
    		respuesta=41;
    	
    	if("ERROR1".equals(out))
    		respuesta=23;
    	
    	if("ERROR2".equals(out)||"VALORES_NULL".equals(out))
    		respuesta=24;
    	
    	if("ERROR_CONEXION".equals(out))
    		respuesta=15;
    	
    	return respuesta;
    }
}
