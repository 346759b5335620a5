package com.example.ourcity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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

public class TareaEliminarFoto extends AsyncTask<String,Void,String> {
	
	private Context contextAPP;
	private String rutaFoto;
	private Activity activity;
	
    public TareaEliminarFoto(Context context,String pathFoto,Activity act) {
    	contextAPP = context;
        rutaFoto = pathFoto;
        activity = act;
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
		String output="ERROR_CONEXION";
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();         
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			output = EntityUtils.toString(httpEntity);
		} catch (UnsupportedEncodingException e) {
			/*Si entramos por aquí ha sido imposible conectarse al servicio REST, puede ser por algún problema de configuración*/
			/*Seguimos y mostramos un mensaje de error*/
		} catch (ClientProtocolException e) {
			/*Si entramos por aquí ha sido imposible conectarse al servicio REST, puede ser por algún problema de configuración*/
			/*Seguimos y mostramos un mensaje de error*/
		} catch (IOException e) {
			/*Si entramos por aquí ha sido imposible conectarse al servicio REST*/
			/*Seguimos y mostramos un mensaje de error*/
		}
		return output;
	}

	protected void onPostExecute(String output) {
		switch(validarSalida(output)){
		case Datos.FOTO_NO_GUARDADA:
			Toast.makeText(contextAPP, "Ha habido un problema en el registro. Pruebalo más tarde " + output, Toast.LENGTH_SHORT).show();
			break;
		case Datos.FOTO_EXISTENTE:
			Toast.makeText(contextAPP, "El usuario ya existe " + output, Toast.LENGTH_SHORT).show();
			break;
		case Datos.FOTO_ELIMINADA:
            //Borrar foto de disco
            File miFoto = new File(rutaFoto);
            if (miFoto.exists())
               miFoto.delete();
            this.activity.finish();
            this.activity.startActivity(new Intent(this.activity, SegundoNivelFoto.class));
			break;
		case Datos.FOTO_NO_ELIMINADA: //default
		  break;
		case Datos.ERROR_CONEXION_INTERNET:
			Toast.makeText(this.activity.getApplicationContext(), "Ha sido imposible conectarse con el servidor.\nComprueba la conexión a internet", Toast.LENGTH_LONG).show();
			  break;
		case Datos.CONEXION_PERDIDA:
			Toast.makeText(contextAPP, "No ha sido posbile conectar con la base de datos. Pruebalo más tarde " + output, Toast.LENGTH_SHORT).show();
			break;
		case Datos.PROBLEMAS_SQL:
			Toast.makeText(contextAPP, "Ha habido un problema en la base de datos. Pruebalo más tarde "  + output, Toast.LENGTH_SHORT).show();
			break;
	    }
	}
	
	private int validarSalida(String out){
		int respuesta=Datos.FOTO_NO_ELIMINADA;
		if("OK_BORRAR_FOTO".equals(out))
			respuesta=Datos.FOTO_ELIMINADA;
		if("KO_BORRAR_FOTO".equals(out))
			respuesta=Datos.FOTO_NO_ELIMINADA;
		if("ERROR1".equals(out))
			respuesta=Datos.CONEXION_PERDIDA;
		if("ERROR2".equals(out))
			respuesta=Datos.PROBLEMAS_SQL;
		if("VALORES_NULL".equals(out))
			respuesta=Datos.PROBLEMAS_SQL;
		if("ERROR_CONEXION".equals(out))
			respuesta=Datos.ERROR_CONEXION_INTERNET;
		return respuesta;
	}

}
