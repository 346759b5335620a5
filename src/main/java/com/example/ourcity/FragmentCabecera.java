/*
 * Header fragment that shows one photo with a caption, taking its data from the host activity.
 * onCreate reads the NOTIFICACION preference to decide whether the host is a
 * NotificacionDescargaFragment, which also supplies an already downloaded bitmap, or a
 * DetalleFotoFragment, and copies path, orientation and caption from it. onActivityCreated then
 * fills the views that onCreateView inflated, and tapping the image opens ZoomFoto for the same
 * path.
 */
package com.example.ourcity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class FragmentCabecera extends Fragment {

    /**
     * notificacion comes from the NOTIFICACION preference: 1 takes the downloaded-photo path, 0
     * the local file. orientacionFoto is compared with Datos.FOTO_HORIZONTAL when rotating.
     */
    private int notificacion, orientacionFoto; //0no, 1si
    private String rutaFoto;
    private String textoCabecera;
    private String nombreFoto;
    /**
     * Bitmap handed over by NotificacionDescargaFragment; only set on the notification path.
     */
    protected Bitmap imagenDescargar;
    protected ImageView imgDescarga;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utilidades ut = new Utilidades(getContext());
        // The preference must hold an integer string; parseInt throws NumberFormatException on
        // anything else.
        notificacion = Integer.parseInt(ut.getSharedPreferences("NOTIFICACION"));
        // The cast requires the host activity to match the flag; a host of the other type throws
        // ClassCastException.
        if (notificacion == 1) {
            // cargamos datos especiales
            NotificacionDescargaFragment informacion =
                    (NotificacionDescargaFragment) getActivity();
            this.imagenDescargar = informacion.getImagenDescargar();
            this.rutaFoto = informacion.getRutaFoto();
            this.nombreFoto = ut.getNombreFoto(this.rutaFoto);
            this.orientacionFoto = informacion.getOrientacionFoto();
            this.textoCabecera = informacion.getTextoCabecera();
        } else {
            DetalleFotoFragment informacion =
                    (DetalleFotoFragment) getActivity();
            this.rutaFoto = informacion.getRutaFoto();
            this.nombreFoto = ut.getNombreFoto(this.rutaFoto);
            this.orientacionFoto = informacion.getOrientacionFoto();
            this.textoCabecera = informacion.getTextoCabecera();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView() inside the setters returns the inflated layout.
        if (notificacion == 0)
            setImage(rutaFoto);
        else
            setImageWeb(nombreFoto);
        setText(textoCabecera);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_cabecera, null);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_cabecera, null);

        ImageView img = (ImageView) layout.findViewById(R.id.imgfrag1);
        // Passes path and orientation so ZoomFoto can load and orient the same file.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // lanzamos activity con el zoom de la foto
                Intent iZoomFoto = new Intent (getContext(), ZoomFoto.class);
                iZoomFoto.putExtra("rutaFoto", rutaFoto);
                iZoomFoto.putExtra("orientacionFoto", orientacionFoto);
                startActivity(iZoomFoto);
            }
        });
        return layout;
    }



    /*
    * Cambiar el texto.
    */
    public void setText(String texto)
    {
        TextView view = (TextView) getView().findViewById(R.id.txtfrag1);
        view.setText(texto);
    }

    /*
    * Cambiar la imagen por la descargada.
    */
    public void setImageWeb(String nombreFoto)
    {
        ImageView view = (ImageView) getView().findViewById(R.id.imgfrag1);
        view.setImageBitmap(imagenDescargar);
    }

    /*
    * Cambiar la imagen.
    */
    public void setImage(String RutaFoto)
    {
        // Also updates the stored path, which the zoom click handler sends.
        this.rutaFoto = RutaFoto;
        ImageView view = (ImageView) getView().findViewById(R.id.imgfrag1);

        Bitmap bm = BitmapFactory.decodeFile(RutaFoto);
        Matrix matrix = new Matrix();

        if (orientacionFoto == Datos.FOTO_HORIZONTAL) // landscape
            matrix.postRotate(0);
        else
            matrix.postRotate(90); // rotamos la imagen si esta en orientacion portrait

        // Scales to a fixed 445x344 before rotating: a portrait photo turned 90 degrees ends up
        // 344x445, while landscape uses a zero rotation and stays 445x344.
        Bitmap bMapScale = Bitmap.createScaledBitmap(bm, 445, 344, true);
        Bitmap fotoR = Bitmap.createBitmap(bMapScale, 0, 0, bMapScale.getWidth(), bMapScale.getHeight(), matrix, true);

        view.setImageBitmap(fotoR);
    }
}
