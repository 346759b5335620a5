package com.example.ourcity;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.support.v4.app.NotificationCompat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

/**
 * 
 * Class InicializarAPP
 *
 */
public class InicializarAPP{
	
	/**
	 * Activity - Actividad desde la que se inicializa la aplicación.
	 */
	Activity activity;
	
	/**
	 * "Constructor"
	 * @param act
	 */
	public InicializarAPP(Activity act){
		
		activity = act;
	}
	
	/**
	 * 
	 * Metodo que crea las carpetas de la aplicación en el momento de arrancar la misma.
	 * 
	 * @return true si las carpetas se han creado correctamente.
	 * 
	 */
	public boolean inicializarCarpetasAPP(){
		
		Utilidades ut = new Utilidades(activity.getApplicationContext());
		
		return (ut.crearCarpetas());
	}
	
	/**
	 * 
	 * Metodo que inicializa el usuario que realiza el login con la aplicación. De este modo se almacena su nombre de usuario en el 
	 * SharedPreferences de la aplicación con la clave (USUARIO).
	 * 
	 * @param usuario - Nombre del usuario.
	 * 
	 */		
	public void inicializarSharedPreferences(String usuario){
		
		//Se recoge la referencia a las preferencias compartidas de la APP
		SharedPreferences settings = activity.getSharedPreferences("PREFERENCIAS", Datos.MODO_PRIVADO); 
		
		//Se pueden posteriormente cambiar(INICIALIZAR)
		SharedPreferences.Editor editor = settings.edit(); 
		
		//Inicializo el usuario en las preferencias compartidas y el valor de login a true
		editor.putString("USUARIO", usuario); 
		editor.putBoolean("LOGIN", true);
		
		//INICIALIZAMOS REALMENTE
		//de esta manera se guardan las preferencias para siempre o hasta que se cambie su valor
		editor.commit();
	}
	
	/**
	 * 
	 * Método que notifica todos los cumpleaños que se dan en el dia que se ejecuta la applicación.
	 * 
	 */	
	@SuppressWarnings("deprecation")
	public void getUsuariosAniversarios() {
		
		Utilidades ut = new Utilidades(activity.getApplicationContext());
		
		int idnot = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		int mesAc = Calendar.getInstance().get(Calendar.MONTH) + 1;
		
		Calendar cal = Calendar.getInstance(); 
		
		cal.add(Calendar.DAY_OF_MONTH, -1);
		
		ut.deleteSharedPreferences(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
		
		String cumples = ut.getSharedPreferences(String.valueOf(idnot));
		
		if("".equals(cumples)) ut.setSharedPreferences(String.valueOf(idnot), cumples = "0");
		
		if("0".equals(cumples)) {
		
			Uri uri = ContactsContract.Data.CONTENT_URI;
			
			String[] projection = new String[] { Event.DISPLAY_NAME, Event.CONTACT_ID, Event.START_DATE };
			String where = ContactsContract.Data.MIMETYPE + "= ? AND " + Event.TYPE + "=" + Event.TYPE_BIRTHDAY;
			String[] selectionArgs = new String[] { Event.CONTENT_ITEM_TYPE };
			String sortOrder = null;
			
			Cursor c = activity.getContentResolver().query(uri, projection, where, selectionArgs, sortOrder);
			
			int numUsuarios = 0;
			
			String usuarios = "- ";
			
			while (c.moveToNext()) {
				
				String displayBirthday = c.getString(c.getColumnIndex(Event.START_DATE));
				String displayNombre = c.getString(c.getColumnIndex(Event.DISPLAY_NAME));
				
				int mes = Integer.parseInt(displayBirthday.substring(displayBirthday.length() - 5, displayBirthday.length() - 3));
				int dia = Integer.parseInt(displayBirthday.substring(displayBirthday.length() - 2));
				
				if((idnot == dia) && (mesAc == mes)){
						
					usuarios = usuarios + displayNombre + "\n- ";
					numUsuarios += 1;
				}			
			}	
			c.close();
			
			if(usuarios.length() > 2) usuarios = usuarios.substring(0,(usuarios.length() - 2));
			
			if(usuarios.length() > 2){
				
				// Creación de la notificación
				NotificationCompat.Builder mBuilderN =
				        new NotificationCompat.Builder(activity)
				        .setSmallIcon(R.drawable.regalo24x24_3)
				        .setContentTitle("Cumpleaños!!")
				        .setContentText("Hoy es su aniversario.."); 
				
				//Creación del intent que se recogerá cuando se haga click sobre la notificación
				Intent iAniv = new Intent(activity, NotificacionAniversario.class);
				
				// Identificador arbitrario que utilizaremos para encontrar la notificación 
				int mNotificationId = 2;
				
				// Datos que se pasan a la actividad que se abre desde la notificación
				iAniv.putExtra("usuarios", usuarios);
				iAniv.putExtra("numUsuarios", numUsuarios);
				iAniv.putExtra("idNotificaion", mNotificationId);
				
				PendingIntent resultPendingIntentN = PendingIntent.getActivity(activity.getApplicationContext(),
				        0,
				        iAniv,
				        PendingIntent.FLAG_UPDATE_CURRENT
				);

				mBuilderN.setContentIntent(resultPendingIntentN);

				// Obtencion del servicio del sistema
				NotificationManager mNotifyMgrN = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

				// Construimos la notificación y se manda al gestor de notificaciones
				mNotifyMgrN.notify(mNotificationId, mBuilderN.build());
			}
		}
	}

	/**
	 * 
	 * Método que consulta el servicio web que hay en el servidor y lanza los métodos necesarios para obtener el objeto JSON de las
	 * fotos que están pendiente de descargarse para un usuario determinado.
	 * 
	 */	
	public void consultarDescargas() {
		
		String URL = null;
		
		Utilidades ut = new Utilidades(activity.getApplicationContext());
		
		try {
			
			URL = Datos.SERVIDOR + "ObtenerFotosDescargar" + 
					"?" + "usuario" + "=" + URLEncoder.encode(ut.getSharedPreferences("USUARIO"), "UTF-8");			
			
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		
		TareaObtenerFotosDescarga tareaDownload = new TareaObtenerFotosDescarga(activity);
		
		tareaDownload.execute(URL);
	}
	
	/**
	 * 
	 * Método que consulta el servicio web que hay en el servidor y lanza los métodos necesarios para consultar las copias de seguridad
	 * realizadas por el usuario con la aplicación (RESTORE).
	 * 
	 */	
	public void consultarRestore() {
		
		String URL;
		
		Utilidades ut = new Utilidades(activity.getApplicationContext());
		
		URL = null;
		
		try {
			URL =
			Datos.SERVIDOR + "ConsultarBackup" + "?" + "usuario" + "=" + URLEncoder.encode(ut.getSharedPreferences("USUARIO"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		TareaPrePostBackup tareaPreBKP = new TareaPrePostBackup(activity, ut.getSharedPreferences("USUARIO"), "RESTORE");	
		tareaPreBKP.execute(URL);
	}

	/**
	 * 
	 * Método que consulta a través de un servicio web la copia de seguridad del usuario indicado y la instala en el terminal.
	 * 
	 * @param user - Nombre del usuario cuya copia de seguridad se restaura.
	 * 
	 */	
	public void ejecutarRestore(String user) {
		
		Utilidades ut = new Utilidades(activity.getApplicationContext());
		
		String url = null;
		try {
			url = Datos.SERVIDOR + "ConsultarBackup" + "?" + "usuario" + "=" + URLEncoder.encode(user, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		TareaEjecutarRestore tareaRestore = new TareaEjecutarRestore(activity, user);
		tareaRestore.execute(url);
	}
	
}
