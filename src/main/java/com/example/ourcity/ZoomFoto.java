/*
 * Shows the photo stored at the rutaFoto extra full screen. It rotates the photo 90 degrees
 * whenever the orientacionFoto extra differs from Datos.FOTO_HORIZONTAL.
 */
package com.example.ourcity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Clase ZoomFoto
 *
 * Muestra la foto a pantalla completa, girada si se tomó en vertical.
 */
public class ZoomFoto extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoom_foto_ly);

		Bundle bundle = getIntent().getExtras();
		String rutaFoto = bundle.getString("rutaFoto");
		int orientacionFoto = bundle.getInt("orientacionFoto");

		Bitmap bm = BitmapFactory.decodeFile(rutaFoto);
		Matrix matrix = new Matrix();
		if (orientacionFoto != Datos.FOTO_HORIZONTAL) // portrait
			matrix.postRotate(90);

		ImageView img = (ImageView) findViewById(R.id.imgZoomFoto);
		// createBitmap applies the matrix to a new copy, so a rotated portrait photo comes out
		// with width and height swapped. The true argument enables filtering during the transform.
		img.setImageBitmap(Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true));
	}
}
