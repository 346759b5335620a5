/*
 * Fetches a JSON array of phone numbers from the server, keeps those that match phone entries in
 * the device contacts, and lets the user pick one contact in a single-choice dialog to send a
 * photo to. The background step only downloads text. onPostExecute, on the UI thread, parses that
 * text and queries the contacts provider with one placeholder per number. It then builds the
 * dialog from two parallel lists: contact names in telefonosBBDD and their numbers in
 * telefonosPhone, so the index picked in the dialog selects the number. Pressing Enviar starts the
 * nested upload task, which posts the photo from mf as a multipart form and reports the server's
 * reply in a toast.
 */
package com.example.ourcity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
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

public class TareaRecuperarContactosBBDD extends AsyncTask<String, Void, String>{

	/**
	 * Caller-supplied list that is filled and cleared here: it first receives the server's phone
	 * numbers and is then reused to hold the matching contact names shown in the dialog.
	 */
	private List<String> telefonosBBDD;
	private Context contextAPP;
	private ProgressDialog dialogoEspera;
	private AlertDialog.Builder mostrarContactos; 
	private miFoto mf;
	/**
	 * Numbers of the contacts kept, in the same order as the names in telefonosBBDD, so both lists
	 * share one index.
	 */
	private List<String> telefonosPhone;
	/**
	 * Index of the chosen row; it stays 0 unless the user taps another row, which matches the row
	 * preselected in the dialog.
	 */
	private int contactoElegido;
   
    public TareaRecuperarContactosBBDD(List<String> tel,Context context,ProgressDialog dE,miFoto mifoto,
    		AlertDialog.Builder aB){
    	telefonosBBDD = tel;
    	contextAPP = context;
    	dialogoEspera = dE;
    	mf=mifoto;
    	telefonosPhone=new ArrayList<String>();
    	mostrarContactos=aB;
    }

    @Override
    protected String doInBackground(String... urls) {
        String output = null;
        // Each URL is requested in turn, but only the last response is returned; with no URLs the
        // result is null.
        for (String url : urls) {
            output = getOutputFromUrl(url);
        }
        return output;
    }

    private String getOutputFromUrl(String url) {
        
    	// Stays null when the request throws, and onPostExecute reports null as a connection
    	// failure.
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
    	JSONArray respJSON=null;
    	if(output==null){
    		Toast.makeText(contextAPP,"Ha sido imposible conectarse con el servidor.\nComprueba la conexi\u00f3n a internet.",Toast.LENGTH_LONG).show();
    		return;
    	}
    	// If parsing fails, respJSON stays null and nothing is added from the server, so the
    	// contact query below uses only what the caller's list already held.
    	if(output!=null)
	    	try {
				respJSON = new JSONArray(output);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	
    	if(respJSON!=null){
    		try {
    			// Each element must be an object with a telefono string; a JSONException ends the
    			// loop, keeping the numbers read before it.
    			for(int i=0;i<respJSON.length();i++){
    				JSONObject obj=respJSON.getJSONObject(i);
    				String telefono=obj.getString("telefono");
    				telefonosBBDD.add(telefono);
    			}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    		// Una marca de parámetro por cada teléfono recibido del servidor
    		String tel="(";
    		for(int i=0;i<telefonosBBDD.size();i++)
    			tel+="?,";

    		// Drops the trailing comma, so for three numbers "(?,?,?," becomes "(?,?,?)"; with no
    		// numbers tel is just "(" and ends as "()".
    		if(tel.length()>1)
    			tel=tel.substring(0, tel.length()-1);
    		tel+=")";
    		String[] argumentos=telefonosBBDD.toArray(new String[telefonosBBDD.size()]);
    		// The numbers now live in argumentos, so the list is emptied to be refilled with
    		// contact names.
    		telefonosBBDD.clear();
    		
    		String[] projeccion={ContactsContract.Data._ID,ContactsContract.Data.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER,ContactsContract.CommonDataKinds.Phone.TYPE};
    		// Selects phone rows of the contacts data table whose NUMBER exactly equals one of the
    		// server numbers, ordered by display name so that rows of the same contact are
    		// adjacent.
    		final Cursor mCursor=contextAPP.getContentResolver().
    				query(ContactsContract.Data.CONTENT_URI, projeccion,
    						"mimetype='" +ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE +"' AND "+ContactsContract.CommonDataKinds.Phone.NUMBER+" IN "+tel,
    						argumentos, ContactsContract.Data.DISPLAY_NAME+" ASC");
    		
    		if (mCursor.moveToFirst()){
        		String idBKP="",nom,id,fono;
        		
        		do{
        			id=mCursor.getString(0);
        			nom=mCursor.getString(1);
        			fono=mCursor.getString(2);
        			// idBKP holds the last name added; because rows arrive sorted by name, only
        			// the first number of each distinct name is kept, and name and number are
        			// appended together to stay aligned.
        			if(!idBKP.equals(nom)){
        				telefonosPhone.add(fono);
        				telefonosBBDD.add(nom);
        				idBKP=nom;
        			}
        		}while(mCursor.moveToNext());
    		}
    		mCursor.close();
    		
    		final CharSequence[] tels = telefonosBBDD.toArray(new CharSequence[telefonosBBDD.size()]);
    		// The dialog is built only when at least one contact matched; otherwise a toast says
    		// no contact has the app.
    		if(tels.length>0){
    		
    			mostrarContactos.setTitle("Envía la foto a.. ");
    	
    			mostrarContactos.setSingleChoiceItems(tels,0, new DialogInterface.OnClickListener() {
    	             @Override
    	             public void onClick(DialogInterface dialog, int which) {
    	            	 contactoElegido=which;
    	             }
    	         });
    		
    			mostrarContactos.setPositiveButton("Enviar", new DialogInterface.OnClickListener() {
    			       public void onClick(DialogInterface dialog, int id) {
    			           // Envía al servidor los datos para que los reciba el usuario
    			    	   final String URL=Datos.SERVIDOR + "UploadFile";
    			    	  TareaUpLoadFoto tareaEnvio = new TareaUpLoadFoto(dialogoEspera,contextAPP);
    			    	   	
    				   		String comentarioFoto="";
    				   		Utilidades ut = new Utilidades(contextAPP);
    				   		String usuario=ut.getSharedPreferences("USUARIO");
    				   		String rutaFichero=mf.getRuta();
    				   		// The number at the chosen index, taken from the list parallel to the
    				   		// dialog's names, is sent as the destination user.
    				   		String usuarioDestino=telefonosPhone.get(contactoElegido);
    			    	   	// Order must match what TareaUpLoadFoto.doInBackground reads: URL,
    			    	   	// sender, file path, comment (always empty here), destination.
    			    	   	String[] params={URL,usuario,rutaFichero,comentarioFoto,usuarioDestino};
    			    	   	
    			    	   	startMyTask(tareaEnvio, params); 
    			    	   	
    			       }
    			   });
    		
    			mostrarContactos.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
    			       public void onClick(DialogInterface dialog, int id) {
    			           dialog.cancel();
    			       }
    			   });
    		
    			mostrarContactos.create().show();
 
    		}else Toast.makeText(contextAPP,"No tienes ning\u00fan contacto a quien enviar esta imagen que tenga esta aplicaci\u00f3n",Toast.LENGTH_SHORT).show();
    }
    
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void startMyTask(AsyncTask asyncTask, String[] params) {
        // On Honeycomb and later, execute queues tasks on one serial executor, so the thread pool
        // executor lets the upload run alongside other tasks; earlier versions fall back to
        // execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        else
            asyncTask.execute(params);
    }
    
    
    
    //TAREA UPLOAD FILE
  	private class TareaUpLoadFoto extends AsyncTask<String, Void, String>{
  		
  		/**
  		 * Dialog shared with the outer task: this task retitles it, shows it before the upload and
  		 * dismisses it when the reply arrives.
  		 */
  		private ProgressDialog dialogoEspera;
  		private Context contextAPP;

  	    public TareaUpLoadFoto(ProgressDialog dE,Context context) {
  	    	dialogoEspera=dE;
  	       	
  	    	// Text is set in the constructor so the dialog already reads as an upload when
  	    	// onPreExecute shows it.
  	    	dialogoEspera.setTitle("Subiendo Imagen");
  	    	dialogoEspera.setMessage("Espere mientras se env\u00eda...");
  	    	
  	    	contextAPP=context;
  	    }

  	    @Override
  	     protected void onPreExecute() {
  	        super.onPreExecute();
  	       dialogoEspera.show();
  	    }
  	    
  	    @Override
  	    protected String doInBackground(String... params) {
  	    	String response = null;
  	    	String url=params[0];
  	    	String usuarioOrg=params[1];
  	    	String rutaFichero=params[2];
  	    	String comen = params[3];
  	    	String usuarioDest = params[4];
  	    	
  	    	// The file is decoded and re-encoded as PNG in memory; PNG is lossless, so the quality
  	    	// value 100 does not change the output.
  	    	Bitmap b = BitmapFactory.decodeFile(rutaFichero);
  	        ByteArrayOutputStream baos = new ByteArrayOutputStream();            
  	        b.compress(Bitmap.CompressFormat.PNG, 100, baos);      
  	        
  	       
  	        try {
  	            MiHttpClient client = new MiHttpClient(url,contextAPP);
  	            
  	            Utilidades ut = new Utilidades(contextAPP);
  	            
  	            // Multipart calls follow this order: open the connection, add the three text
  	            // fields and the file part named fichero, close the body, then read the reply.
  	            client.connectForMultipart();
  	            client.addFormPart("usuarioOrg", usuarioOrg);
  	            client.addFormPart("comentario", comen);
  	            client.addFormPart("usuarioDest", usuarioDest);
  	            client.addFilePart("fichero", ut.getNombreFoto(rutaFichero), baos.toByteArray());
  	            
  	            client.finishMultipart();
  	            
  	            response = client.getResponse();

  	        } catch (Throwable t) {
  	            // Any failure inside the try leaves response null, which onPostExecute shows as a
  	            // send error.
  	            t.printStackTrace();
  	        }
  	        return response;
  	    }

  	    @Override
  	    protected void onPostExecute(String out) {
  	    	dialogoEspera.dismiss();
  	    	// Each known reply string gets its own toast; a reply matching none of them shows no
  	    	// toast, only the dialog being dismissed.
  	    	if("OK_FOTO_SUBIDA".equals(out))
  	    		Toast.makeText(contextAPP, "La foto ha sido enviada correctamente", Toast.LENGTH_LONG).show();
  	    	
  	    	if("KO_FOTO_SUBIDA".equals(out)||out==null)
  	    		Toast.makeText(contextAPP, "Se ha producido un error al enviar la foto.\nPrueba m\u00e1s tarde", Toast.LENGTH_LONG).show();
  	    		
  	    	if("FOTO_EXISTE".equals(out))
  	    		Toast.makeText(contextAPP, "Esta foto ya ha sido enviada al usuario y est\u00e1 pendiente de descarga", Toast.LENGTH_LONG).show();
  	    	
  	    	if("ERROR1".equals(out))
  	    		Toast.makeText(contextAPP, "No ha sido posbile conectar con la base de datos. Pruebalo m\u00e1s tarde", Toast.LENGTH_LONG).show();
  	    	
  	    	if("ERROR2".equals(out)||"VALORES_NULL".equals(out))
  	    		Toast.makeText(contextAPP, "Ha habido un problema en la base de datos. Pruebalo m\u00e1s tarde", Toast.LENGTH_LONG).show();

  	    }
  	}
    
    
}
