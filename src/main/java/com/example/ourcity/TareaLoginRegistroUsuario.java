package com.example.ourcity;

import android.app.Activity;
import android.content.Context;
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

public class TareaLoginRegistroUsuario extends AsyncTask<String,Void,String> {
	
	private Activity activity;
	private Context contextAPP;
	private String usuario;

	
    public TareaLoginRegistroUsuario(Activity act,String user) {
        activity = act;
        contextAPP = activity.getApplicationContext();
        usuario = user;
        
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
		case Datos.USUARIO_VALIDADO:
			//Login o registro correcto: se ejecuta el restore del usuario
			InicializarAPP iniAPP = new InicializarAPP(activity);
			iniAPP.ejecutarRestore(usuario);
			break;
		case Datos.USUARIO_NO_VALIDADO:
			Toast.makeText(contextAPP, "Ha habido un problema en el registro. Pruebalo más tarde", Toast.LENGTH_SHORT).show();
			break;
		case Datos.USUARIO_EXISTE:
			Toast.makeText(contextAPP, "El usuario ya existe", Toast.LENGTH_SHORT).show();
			break;
		case Datos.CONEXION_PERDIDA:
			Toast.makeText(contextAPP, "No ha sido posbile conectar con la base de datos. Pruebalo más tarde", Toast.LENGTH_SHORT).show();
			break;
		case Datos.PROBLEMAS_SQL:
			Toast.makeText(contextAPP, "Ha habido un problema en la base de datos. Pruebalo más tarde", Toast.LENGTH_SHORT).show();
			break;
		case Datos.DATOS_USUARIO_INCORRECTOS:
            Toast.makeText(contextAPP, "Usuario o contraseña incorrecta", Toast.LENGTH_SHORT).show();
			break;
		case Datos.ERROR_CONEXION_INTERNET:
			Toast.makeText(this.activity.getApplicationContext(), "Ha sido imposible conectarse con el servidor.\nComprueba la conexión a internet", Toast.LENGTH_LONG).show();
			  break;
	    }
	}
	
	private int validarSalida(String out){
		int respuesta=Datos.USUARIO_NO_VALIDADO;
		if("OK_REGISTRO_USUARIO".equals(out) || "OK_LOGIN".equals(out))
			respuesta=Datos.USUARIO_VALIDADO;
		if("KO_LOGIN".equals(out))
			respuesta=Datos.DATOS_USUARIO_INCORRECTOS;
		if("USUARIO_EXISTE".equals(out))
			respuesta=Datos.USUARIO_EXISTE;
		if("KO_REGISTRO_USUARIO".equals(out))
			respuesta=Datos.USUARIO_NO_VALIDADO;
		if("ERROR1".equals(out))
			respuesta=Datos.CONEXION_PERDIDA;
		if("ERROR2".equals(out) || "VALORES_NULL".equals(out))
			respuesta=Datos.PROBLEMAS_SQL;
		if("ERROR_CONEXION".equals(out))
			respuesta=Datos.ERROR_CONEXION_INTERNET;
		return respuesta;
	}

}
