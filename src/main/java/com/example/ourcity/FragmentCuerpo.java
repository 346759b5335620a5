/*
 * Body fragment that shows a photo's free text, its comment in quotes and an image for its rating.
 * onCreate reads the NOTIFICACION preference and copies the three values from a
 * NotificacionDescargaFragment host when it is 1, or from a DetalleFotoFragment host otherwise.
 * onActivityCreated then writes them into the layout returned by onCreateView.
 */
package com.example.ourcity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class FragmentCuerpo extends Fragment {

    private int notificacion;
    private int valoracion;
    private String textoLibre, comentario;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utilidades ut = new Utilidades(getContext());
        // A non-numeric preference value makes parseInt throw, and the host activity must be the
        // type the flag names or the cast throws ClassCastException.
        notificacion = Integer.parseInt(ut.getSharedPreferences("NOTIFICACION"));
        if (notificacion == 1){
            // cargamos datos especiales
            NotificacionDescargaFragment informacion =
                    (NotificacionDescargaFragment) getActivity();
            valoracion = informacion.getValoracion();
            textoLibre = informacion.getTextoLibre();
            comentario = informacion.getComentario();
        } else {
            DetalleFotoFragment informacion =
                    (DetalleFotoFragment) getActivity();
            valoracion = informacion.getValoracion();
            textoLibre = informacion.getTextoLibre();
            comentario = informacion.getComentario();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // onActivityCreated runs after onCreateView, so getView() is available to the setters
        // below.
        super.onActivityCreated(savedInstanceState);

        setTextUsuario(textoLibre);
        // The comment is displayed wrapped in quotes, e.g. Rico becomes ' Rico '.
        setTextComentario("' " + comentario + " '");
        setImageValoracion(valoracion);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cuerpo_frangment, container, false);
    }

    /*
    * texto libre introducido por el usuario
    */
    public void setTextUsuario(String texto) {
        TextView view = (TextView) getView().findViewById(R.id.txtLibre);
        view.setText(texto);
    }

    /*
    * comentario introducido por el usuario
    */
    public void setTextComentario(String texto) {
        TextView view = (TextView) getView().findViewById(R.id.txtComentarioFrag);
        view.setText(texto);
    }

    /*
    * imagen con la valoracion de la foto
    */
    public void setImageValoracion(int valoracion) {
        // Builds the drawable name from the rating, e.g. 3 looks up valoracion3; getIdentifier
        // returns 0 when no drawable has that name.
        int id_recurso_objeto = getResources().getIdentifier(
                "com.example.ourcity:drawable/valoracion" + valoracion, null, null);

        ImageView view = (ImageView) getView().findViewById(R.id.imgValoracionfrag2);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), id_recurso_objeto);
        view.setImageBitmap(bm);
    }
}
