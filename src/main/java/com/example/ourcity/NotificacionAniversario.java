/*
 * Shows a birthday notice that lists users from the intent extras and offers four choices. Each
 * choice picks a category, marks today as handled, dismisses the notification and opens
 * SegundoNivelFoto. The category reaches SegundoNivelFoto only through the CARPETA shared
 * preference, not through the intent. A menu item asks whether to cancel the notice: both answers
 * dismiss the notification and go to MainActivity, but only "Si" marks today as handled.
 */
package com.example.ourcity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

public class NotificacionAniversario extends Activity {
	protected Bitmap imagenDescargar;
	private Utilidades ut;
	/**
	 * Id of the notification that opened this screen, read from the "idNotificaion" extra and
	 * cancelled by every choice below.
	 */
	private int idNotificacion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notificacion_aniversario);
		ut=new Utilidades(getApplicationContext());
		Bundle bundle= getIntent().getExtras();
		// getExtras returns null for an intent with no extras, so this screen expects to be
		// started with them.
		final int numUsuarios=bundle.getInt("numUsuarios");
		String usuarios=bundle.getString("usuarios");
		idNotificacion=bundle.getInt("idNotificaion");
		ActionBar actionBar = getActionBar();
		actionBar.setIcon(ut.getIconoVentana("Regalar"));  
		actionBar.setTitle("¡Cumpleaños!"); 
		TextView txtUsuarios = (TextView) findViewById(R.id.txtNotificacionAniversarioUsuarios);
		// The text is limited to numUsuarios lines; for example, a value of 3 shows at most three
		// lines.
		txtUsuarios.setMaxLines(numUsuarios);
		txtUsuarios.setText(usuarios);
		
		TextView txtRegalos = (TextView) findViewById(R.id.textRegalos);
		txtRegalos.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {	
        	Intent iAniversario = new Intent(getApplicationContext(),SegundoNivelFoto.class);
        	// The category is handed over through shared preferences, since the intent built above
        	// carries no extras.
        	ut.setSharedPreferences("CARPETA", "Regalar");
        	// Today's day of the month becomes the key, so on the 15th the entry "15" is set to
        	// "1". The same key comes up again on that day of any month.
        	int diaHoy=Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    		ut.setSharedPreferences(String.valueOf(diaHoy), "1");  
        	// Obtengo una referencia al servicio de notificaciones
        	String ns = Context.NOTIFICATION_SERVICE;
        	NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
        	// Elimino la notificación
        	mNotificationManager.cancel(idNotificacion);
			// Closing this notice first means going back from SegundoNivelFoto does not return
			// here.
			finish();
			startActivity(iAniversario);
        	 }
			});
		
		TextView txtBeber = (TextView) findViewById(R.id.textBeber);
		txtBeber.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {	
        	Intent iAniversario = new Intent(getApplicationContext(),SegundoNivelFoto.class);
        	// Same steps as the Regalar choice, with Beber as the category.
        	ut.setSharedPreferences("CARPETA", "Beber");
        	int diaHoy=Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    		ut.setSharedPreferences(String.valueOf(diaHoy), "1");
        	// Obtengo una referencia al servicio de notificaciones
         	String ns = Context.NOTIFICATION_SERVICE;
         	NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
         	// Elimino la notificación
         	mNotificationManager.cancel(idNotificacion);
         	finish();
			startActivity(iAniversario);
        	 }
			});
		
		TextView txtVer = (TextView) findViewById(R.id.textVer);
		txtVer.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {	
        	Intent iAniversario = new Intent(getApplicationContext(),SegundoNivelFoto.class);
        	// Same steps as the Regalar choice, with Ver as the category.
        	ut.setSharedPreferences("CARPETA", "Ver");
        	int diaHoy=Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    		ut.setSharedPreferences(String.valueOf(diaHoy), "1");
        	// Obtengo una referencia al servicio de notificaciones
            String ns = Context.NOTIFICATION_SERVICE;
         	NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
         	// Elimino la notificación
         	mNotificationManager.cancel(idNotificacion);
         	finish();
			startActivity(iAniversario);
        	 }
			});
		
		TextView txtComer = (TextView) findViewById(R.id.textComer);
		txtComer.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {	
        	Intent iAniversario = new Intent(getApplicationContext(),SegundoNivelFoto.class);
        	// Same steps as the Regalar choice, with Comer as the category.
        	ut.setSharedPreferences("CARPETA", "Comer");
        	int diaHoy=Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    		ut.setSharedPreferences(String.valueOf(diaHoy), "1");
        	// Obtengo una referencia al servicio de notificaciones
        	String ns = Context.NOTIFICATION_SERVICE;
        	NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
        	// Elimino la notificación
        	mNotificationManager.cancel(idNotificacion);
        	finish();
			startActivity(iAniversario);
        	 }
			});
		
		
	}
	

	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);	
			MenuInflater inflater = new MenuInflater(this);
			inflater.inflate(R.menu.menu_notificacion_aniversario, menu);
			return true;
			
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		// The dialog is only shown here. The value returned comes from the superclass and does not
		// depend on the user's answer.
		case R.id.mCancelarNotificacionAniversario://accion en caso de que pulse el boton cancelar		
            AlertDialog.Builder alertaConfirmacion = new AlertDialog.Builder(this);
            alertaConfirmacion.setTitle("¿Quieres cancelar el aviso? ");
            alertaConfirmacion.setPositiveButton("Si",new DialogInterface.OnClickListener(){
               @Override
               public void onClick(DialogInterface dialog, int id) {
            	   // Marks today the same way the four choices do, then dismisses the notification
            	   // and goes to MainActivity.
            	   int diaHoy=Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        		   ut.setSharedPreferences(String.valueOf(diaHoy), "1");
            	   // Obtengo una referencia al servicio de notificaciones
            	   String ns = Context.NOTIFICATION_SERVICE;
            	   NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
            	   // Elimino la notificación
            	   mNotificationManager.cancel(idNotificacion);
            	   finish();
            	   Intent iAniversario = new Intent(getApplicationContext(),MainActivity.class);
            	   startActivity(iAniversario);
               }
            });
            alertaConfirmacion.setNegativeButton("No", new DialogInterface.OnClickListener(){
               @Override
               public void onClick(DialogInterface dialog, int id) {
                  // Unlike "Si", this answer leaves today unmarked, but it still dismisses the
                  // notification and leaves this screen.
                  dialog.cancel();
           		  // Obtengo una referencia al servicio de notificaciones
           		  String ns = Context.NOTIFICATION_SERVICE;
        		  NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
        		  // Elimino la notificación
        		  mNotificationManager.cancel(idNotificacion);
        		  finish();
        		  Intent iAniversario = new Intent(getApplicationContext(),MainActivity.class);
				  startActivity(iAniversario);	
               }
            });
            AlertDialog alertDialog = alertaConfirmacion.create();
            alertDialog.show();                    
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
