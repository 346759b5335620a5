/*
 * Downloads an image over HTTP in the background while a progress dialog shows, then on the UI
 * thread shrinks it, re-encodes it as JPEG and writes it to the path held by the given Foto before
 * recording the download through Utilidades. Each failure handled here shows the same error toast
 * and skips that recording step.
 */
package com.example.ourcity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class TareaDescargarFoto extends AsyncTask<String,Void,Bitmap> {
	
	private Activity activity;
	private Foto miFoto;
	private ProgressDialog pd;
	
    public TareaDescargarFoto(Activity act, ProgressDialog PD, Foto mf) {
        activity = act;
        this.pd = PD;
        this.miFoto = mf;
    }


	@Override
	protected Bitmap doInBackground(String... urls) {
		Bitmap output=null;
        // Each URL is fetched in turn and only the last result is kept; with no URLs null is
        // returned and onPostExecute shows the error toast.
        for (String url : urls) {
        	output= getOutputFromUrl(url);
        }
        return output;
	}
	
	@Override
	protected void onPreExecute() {
		pd.show();
	}
	
	private Bitmap getOutputFromUrl(String url) {

		DefaultHttpClient cliente = new DefaultHttpClient();
		HttpGet hget = new HttpGet(url);
		HttpResponse hres;
		try {
			hres = cliente.execute(hget);		
			// A non-200 status returns null without reading the body.
			if (hres.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}

			HttpEntity entity = hres.getEntity();
			if (entity != null) {

				InputStream inputStream = null;
				try {
					inputStream = entity.getContent();                    
					// decoding stream data back into image Bitmap that android understands
					final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
		
					return bitmap;
				} finally { 
					if (entity != null) {
						// Runs even after the bitmap has been returned, releasing the response
						// stream.
						entity.consumeContent();
					}
				}
			}
		} catch (Exception e) {
			// Any exception, including a failed connection, aborts the request and falls through
			// to return null.
			hget.abort();
		}

		return null;
	}


	protected void onPostExecute(Bitmap output) {
		
		pd.dismiss();

		if (output != null) {
			Utilidades ut = new Utilidades(this.activity.getApplicationContext());
			//Guardar en SD la imagen                    
			//Reducimos el tamaño
			Bitmap bmReducido = Bitmap.createScaledBitmap(output, (int)(output.getWidth()*0.40), (int)(output.getHeight()*0.40), true);
			// The bitmap above was scaled to 40% per side and truncated to int, e.g. 1000x750
			// becomes 400x300; here it is encoded at JPEG quality 50 in memory before any file is
			// opened.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bmReducido.compress(Bitmap.CompressFormat.JPEG, 50, bos);
			byte[] bitmapdata = bos.toByteArray();

			//write the bytes in file
			FileOutputStream fos = null;
			try {
				// Creates or overwrites the file at the Foto's own path.
				fos = new FileOutputStream(miFoto.getNombreFoto());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(activity.getApplicationContext(), "Error en la descarga de la foto. Prueba más tarde", Toast.LENGTH_LONG).show();
				return;
			}
			try {
				if (fos != null) {
					fos.write(bitmapdata);
					fos.flush();
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(activity.getApplicationContext(), "Error en la descarga de la foto. Prueba más tarde", Toast.LENGTH_LONG).show();
				return;
			}
			
        	//Actualizamos el estado de la Foto
			ut.guardarFotoDescargada(miFoto,activity);
		}else{
			// Reached on any null result: a bad status, no entity, an exception or a stream
			// BitmapFactory could not decode.
			Toast.makeText(activity.getApplicationContext(), "Error en la descarga de la foto. Prueba más tarde", Toast.LENGTH_LONG).show();
		}
   }
}
