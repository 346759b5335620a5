/*
 * Surface view that shows the live camera preview. The camera can be swapped through
 * refreshCamera, and the surface callbacks start, rotate and release it.
 */
package com.example.ourcity;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class PreCamara extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder mHolder;
    private Camera miCamara; 
	public PreCamara(Context context, Camera camara) {
		super(context);
		miCamara=camara;
        mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// The view can be created before any camera is opened, so the first surfaceCreated may
			// have nothing to show.
			if (miCamara != null) {
				// Asignamos el holder donde se pintará la imagen capturada.
    			miCamara.setPreviewDisplay(holder);
    			miCamara.startPreview();
		    }
			}
		 catch (IOException e) {
		      e.printStackTrace();
		    }
	}
	//recarga la previsualizacion de la camara
	public void refreshCamera(Camera camara) {
		if (mHolder.getSurface() == null) {
		      return;
		    }
		    try {
		    	// On the first refresh the held camera may still be null; the exception is caught
		    	// so that the new camera is still attached below.
		    	miCamara.stopPreview();
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
		    setCamara(camara);
		    try {
		    	miCamara.setPreviewDisplay(mHolder);
		    	miCamara.startPreview();
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		 if (holder.getSurface() == null) {
		      return;
		    }
		    try {
		    	miCamara.stopPreview();
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
		    // Rotates the preview 90 degrees so it matches the portrait-locked MiCamara screen.
		    miCamara.setDisplayOrientation(90);//configuro la camara para que la imagen resultante sea vertical
		    try {
		    	miCamara.setPreviewDisplay(holder);
		    	miCamara.startPreview();
		    	} catch (IOException e) {
		    		e.printStackTrace();
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}
	}
	public void setCamara(Camera camara){
		miCamara=camara;
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		miCamara.release();
	}	
}
