/*
 * Fetches a JSON list of photo records from a REST service in the background, then on the UI
 * thread binds a GridView to an ImageAdapter and fills it with the photos already stored under the
 * OurCitY folder on external storage. Each accepted record becomes a Foto added to both the
 * adapter and misFotos in the same order, so a tapped grid position indexes misFotos to build the
 * detail Intent. The dialog and builders given to the constructor are only handed on to the
 * ImageAdapter, together with the current position.
 */
package com.example.ourcity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.io.File;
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

public class TareaMostrarFotos extends AsyncTask<String,Void,String> {
	
	private Activity activity;
	/**
	 * Filled in onPostExecute and read later by the click listener, so its order must match the
	 * adapter's.
	 */
	private List<Foto> misFotos;
	/**
	 * Index 0 is sent as latitudActual and index 1 as longitudActual, so it needs at least two
	 * entries.
	 */
	private double posActual[];
	private ImageAdapter imageAdapter;
	private ProgressDialog dialogoEspera;
	private AlertDialog.Builder mostrarContactos;
	private AlertDialog.Builder valoracionFotos;
	private AlertDialog.Builder comentarFoto;

	
    public TareaMostrarFotos(Activity act,double[] posAct,
			ProgressDialog dE,
			AlertDialog.Builder aB,
			AlertDialog.Builder vF,
			AlertDialog.Builder aBC) {
        this.activity = act;
        this.posActual = posAct;
        this.dialogoEspera = dE;
        this.mostrarContactos = aB;
        this.valoracionFotos = vF;
        this.comentarFoto = aBC;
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
		} catch (ClientProtocolException e) {
			/*Si entramos por aquí ha sido imposible conectarse al servicio REST, puede ser por algún problema de configuración*/
		} catch (IOException e) {
			/*Si entramos por aquí ha sido imposible conectarse al servicio REST*/
		}
		return output;
	}


	protected void onPostExecute(String output) {
		JSONArray respJSON = null;
		
		if(output!=null){
			try {
				// A reply that is not a JSON array, including the ERROR_CONEXION sentinel, leaves
				// respJSON null and leads to the server error toast below.
				respJSON = new JSONArray(output);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			
		// On a connection failure this toast appears in addition to the one from the else branch,
		// because the sentinel also fails to parse.
		if ("ERROR_CONEXION".equals(output)){
			Toast.makeText(this.activity.getApplicationContext(), "Ha sido imposible conectarse con el servidor.\nComprueba la conexión a internet", Toast.LENGTH_LONG).show();
		}
		
		if(respJSON != null){
			
            misFotos = new ArrayList<Foto>();
            
            final GridView gridview = (GridView) activity.findViewById(R.id.gridview);      
            
            // The listener is attached before the list is filled and reads misFotos at click time,
            // so it sees every photo added by the loop.
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                	Utilidades ut = new Utilidades(activity.getApplicationContext());
                    // Launch the photo in a detailed Activity called the image viewer.
                    Intent i = new Intent(activity, DetalleFotoFragment.class);

                    Foto mf= misFotos.get(position);
                    i.putExtra("fechaFoto", ut.getFechaFoto(mf.getNombreFoto()));
                    i.putExtra("comentario", mf.getComentario());
                    i.putExtra("rutaFoto", mf.getNombreFoto());
                    i.putExtra("carpeta", ut.getCarpetaFoto(mf.getNombreFoto()));
                    i.putExtra("latitud",mf.getLatitud());
                    i.putExtra("longitud", mf.getLongitud());
                    i.putExtra("valoracion", mf.getValoracion());
                    i.putExtra("orientacion", mf.getOrientacionFoto());
                    
                    
                    i.putExtra("latitudActual", posActual[0]);
                    i.putExtra("longitudActual", posActual[1]);
	    	        
	    	        // Show the image viewer
	                activity.startActivity(i);
                }
            });
                    		    
    		// The adapter is created empty and set on the grid before the loop adds items.
    		imageAdapter = new ImageAdapter(this.activity.getApplicationContext(),posActual,dialogoEspera,mostrarContactos,valoracionFotos,activity,comentarFoto);
    		gridview.setAdapter(imageAdapter);
            
			try {
				for (int i = 0; i < respJSON.length(); i++) {
				    JSONObject obj = respJSON.getJSONObject(i);
				    String usuario = obj.getString("usuario");
				    // The folder is the part of nombreFoto before the first underscore, e.g.
				    // Comer_12.jpg gives Comer and the local path OurCitY/Comer/Comer_12.jpg on
				    // external storage.
				    String carpeta = obj.getString("nombreFoto").split("_")[0];
					    //Comprobamos si existe
				    	String nombreFoto = Environment.getExternalStorageDirectory()+File.separator+"OurCitY"+ File.separator+ carpeta +File.separator + obj.getString("nombreFoto");
					    File foto = new File(nombreFoto);
					    double longitud = obj.getDouble("longitud");
					    double latitud = obj.getDouble("latitud");
					    String comentario = obj.getString("comentario");
					    int valoracion = obj.getInt("valoracion");
					    int orientacionFoto = obj.getInt("orientacion");
					    Foto foto_obj = new Foto(usuario,nombreFoto,longitud,latitud,comentario,valoracion,orientacionFoto);
					    foto_obj.setOrientacionFoto(orientacionFoto);
					    File carpetaBase = new File(Environment.getExternalStorageDirectory(), "OurCitY");
					    // Records whose path resolves outside OurCitY, or whose file is not on the
					    // device, are skipped and reach neither the grid nor misFotos.
					    if(estaDentroDe(carpetaBase, foto) && foto.exists()){
						    imageAdapter.add(foto_obj);
						    misFotos.add(foto_obj);
				    	}
				}
			} catch (JSONException e) {
				// A malformed record ends the loop; photos already added stay in the grid.
				e.printStackTrace();
			}
	    	
		}else{
			Toast.makeText(this.activity.getApplicationContext(), "Error en la obtención de datos del servidor. Es posible que el servicio no esté operativo en estos momentos.\nPrueba más tarde", Toast.LENGTH_LONG).show();
		}
    }

	/**
	 * Compares canonical paths so .. segments and links are resolved first; appending the
	 * separator keeps a sibling such as OurCitY2 from passing as inside. Any IOException counts as
	 * outside.
	 */
	private boolean estaDentroDe(File base, File fichero) {
		try {
			String rutaBase = base.getCanonicalPath() + File.separator;
			return fichero.getCanonicalPath().startsWith(rutaBase);
		} catch (IOException e) {
			return false;
		}
	}
}
