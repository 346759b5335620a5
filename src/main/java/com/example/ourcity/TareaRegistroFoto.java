/*
 * Registers a photo on the server with a GET request and, on success, files the local capture
 * under its new name and moves on to the SegundoNivelFoto screen. getOutputFromUrl returns the
 * body or ERROR_CONEXION, validarSalida maps it to a Datos code, and onPostExecute acts on that
 * code; each failure code only shows a toast and leaves the activity open.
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

public class TareaRegistroFoto extends AsyncTask<String, Void, String>{


    private Activity activity;
    /**
     * Target name for the captured picture, used both to rename the file and to derive the folder
     * stored in preferences.
     */
    private String nombreFoto;


    public TareaRegistroFoto(Activity act,String nomFoto){
    	activity=act;
    	nombreFoto=nomFoto;
    	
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
        
    	// Preset so that any caught exception still returns a reply that maps to
    	// ERROR_CONEXION_INTERNET.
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
    	    	
    	Utilidades ut = new Utilidades(activity.getApplicationContext());
    	
    	switch(validarSalida(output)){
    		case Datos.FOTO_GUARDADA:
    			// The capture stored under the fixed name OurCitY.jpg is moved to nombreFoto only
    			// after the server confirms the registration, and its folder is saved under the
    			// CARPETA preference key.
    			ut.moverFotoTomada("OurCitY.jpg", nombreFoto);
    			ut.setSharedPreferences("CARPETA", ut.getCarpetaFoto(nombreFoto));

    			// The current activity is finished before the next screen starts, so Back does not
    			// return to it.
    			activity.finish();
    			Intent iSegundoNivel = new Intent(activity.getApplicationContext(),SegundoNivelFoto.class);
    			activity.startActivity(iSegundoNivel);
    			break;
    		case Datos.FOTO_NO_GUARDADA:
    			Toast.makeText(activity.getApplicationContext(),"Ha habido un problema en el registro. Pruebalo m\u00e1s tarde", Toast.LENGTH_SHORT).show();
    			break;
    		case Datos.FOTO_EXISTENTE:
    			Toast.makeText(activity.getApplicationContext(),"Ha habido un problema al clasificar la foto", Toast.LENGTH_SHORT).show();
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
    
    private int validarSalida(String output){
    	// Null or unknown replies fall back to FOTO_NO_GUARDADA, which shows the
    	// registration-problem toast; KO_REGISTRO_FOTO maps to the same code.
    	int respuesta=Datos.FOTO_NO_GUARDADA;
    	
    	if("OK_REGISTRO_FOTO".equals(output))
    		respuesta=Datos.FOTO_GUARDADA;
    	
    	if("FOTO_EXISTE".equals(output))
    		respuesta=Datos.FOTO_EXISTENTE;
    	
    	if("KO_REGISTRO_FOTO".equals(output))
    		 respuesta=Datos.FOTO_NO_GUARDADA;
    	
    	if("ERROR1".equals(output))
    		respuesta=Datos.CONEXION_PERDIDA;
    	
    	if("ERROR2".equals(output)||"VALORES_NULL".equals(output))
    		respuesta=Datos.PROBLEMAS_SQL;
    	
    	if("ERROR_CONEXION".equals(output))
    		respuesta=Datos.ERROR_CONEXION_INTERNET;
    	
    	return respuesta;
    }
}
