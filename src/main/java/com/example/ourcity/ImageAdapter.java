/*
 * Grid adapter that shows one cell per added photo with a thumbnail, distance from the current
 * position, comment, rating stars and three action icons. add appends one entry to each of five
 * parallel lists, so a position indexes the same photo in all of them, and getCount uses the
 * thumbnail list's size. getView fills a cell from those lists and tags each icon with a miFoto so
 * its click handler can rate, locate or share that photo through Utilidades, using the dialogs and
 * activity given to the constructor. Thumbnails are decoded at reduced size with a sample factor
 * from calculaTamany.
 */
package com.example.ourcity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
    private Context contextAPP; // context de la activity.
    /**
     * posActual holds the caller's current coordinates, used for distances and for showing a
     * photo's location.
     */
    private double[] posActual, posFoto;
    private String pathFoto;
    /**
     * This list and the four below it stay parallel; entries are only appended, all in add.
     */
    private ArrayList<String> listaFotos = new ArrayList<String>(); // aqui guardaremos las fotos.
    private ArrayList<String> ubicaciones = new ArrayList<String>();
    private ArrayList<String> comentarios = new ArrayList<String>();
    private ArrayList<Integer> valoraciones = new ArrayList<Integer>();
    private ArrayList<String> nomFotos = new ArrayList<String>(); // solo nombre de las fotos
    Utilidades ut;
    private AlertDialog.Builder mostrarContactos;
    private AlertDialog.Builder comentarFoto;
    private Activity activity;
    private AlertDialog.Builder valoracionFoto;
    private ProgressDialog dialogoEspera;


    /**
     * The second argument becomes posActual; the builders are kept for the icon handlers: vF for
     * rating, aBC for commenting, aB for the contact list when sharing.
     */
    public ImageAdapter(Context c, double[] LongLat, ProgressDialog dE, AlertDialog.Builder aB,
                        AlertDialog.Builder vF, Activity act, AlertDialog.Builder aBC) {
        contextAPP = c;
        posActual = LongLat;
        posFoto = new double[2];
        pathFoto = null;
        dialogoEspera = dE;
        mostrarContactos = aB;
        comentarFoto = aBC;
        valoracionFoto = vF;
        activity = act;
        ut = new Utilidades(c);
    }

    void add(Foto foto) {

        // The path goes into both nomFotos and listaFotos; the first builds the click tags, the
        // second feeds the thumbnail and icon lookups.
        pathFoto = foto.getNombreFoto();// obtenemos ruta absoluta
        nomFotos.add(pathFoto);     // nombre foto.

        // guardamos la distancia en el arrayList
        ubicaciones.add(ut.getDistanciaEntreFoto_PosActual(foto, posActual));

        // insertamos el comentario
        if (foto.getComentario().length() != 0)
            comentarios.add("' " + foto.getComentario() + " '");
        else
            comentarios.add("' No has hecho ningún comentario '");


        // guardamos valoracion
        valoraciones.add(foto.getValoracion());

        // insertamos la imagen
        listaFotos.add(pathFoto); // nombre foto.
    }

    public int getCount() {
        return listaFotos.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // create a new ImageView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        // if it's not recycled, initialize some attributes
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) contextAPP
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.grid_item_con_img, parent, false);
        }

        // guardamos como tag de las imagenes el miFoto correspondiente
        miFoto mF = new miFoto(nomFotos.get(position));
        // Folder name derived from the file name, used to pick the location icon below.
        String carpeta = ut.getCarpetaFoto(ut.getNombreFoto(mF.getRuta()));

        ImageView imgValoracion = (ImageView) convertView.findViewById(R.id.imgValorar);
        // Tags and listeners are set again on every call, because a recycled convertView still
        // carries those of the photo it showed before.
        imgValoracion.setTag(mF);
        imgValoracion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // obtenemos foto
                miFoto mF =  (miFoto) v.findViewById(R.id.imgValorar).getTag();
                // valoramos la foto
                Utilidades ut = new Utilidades(contextAPP);
                // findViewById on the clicked view returns that view itself since its id matches,
                // so the tag read is the one set for this cell.
                ut.valorarFoto(mF.getRuta(), valoracionFoto, comentarFoto, activity);
            }
        });

        // cambiamos el icono de ubicacion segun la carpeta de la foto.
        ImageView imgUbicacion = (ImageView) convertView.findViewById(R.id.imgUbicacion);
        // Only these four folder names change the icon. It is set once more near the end of
        // getView from the file name prefix, so that later choice is what the cell finally shows.
        if ("Regalar".equals(carpeta)){
            Drawable myIcono = contextAPP.getResources().
                    getDrawable(R.drawable.ubicacion_regalar_35x47);
            imgUbicacion.setImageDrawable(myIcono);
        }
        if ("Beber".equals(carpeta)){
            Drawable myIcono = contextAPP.getResources().
                    getDrawable(R.drawable.ubicacion_beber_35x47);
            imgUbicacion.setImageDrawable(myIcono);
        }
        if ("Comer".equals(carpeta)){
            Drawable myIcono = contextAPP.getResources().
                    getDrawable(R.drawable.ubicacion_comer_35x47);
            imgUbicacion.setImageDrawable(myIcono);
        }
        if ("Ver".equals(carpeta)){
            Drawable myIcono = contextAPP.getResources().
                    getDrawable(R.drawable.ubicacion_ver_35x47);
            imgUbicacion.setImageDrawable(myIcono);
        }
        imgUbicacion.setTag(mF);
        imgUbicacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // obtenemos foto
                miFoto mF =  (miFoto) v.findViewById(R.id.imgUbicacion).getTag();
                // mostramos la ubicacion de la foto
                Utilidades ut = new Utilidades(contextAPP);
                ut.mostrarUbicacionFoto(mF.getRuta(), activity, posActual);
            }
        });

        ImageView imgCompartir = (ImageView) convertView.findViewById(R.id.imgCompartir);
        imgCompartir.setTag(mF);
        imgCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // obtenemos foto
                miFoto mF =  (miFoto) v.findViewById(R.id.imgCompartir).getTag();
                // debemos compartir la foto
                Utilidades ut = new Utilidades(contextAPP);
                // Sharing starts with an empty phone list, passed along with the progress dialog
                // and the contact list builder.
                List<String> telefonos = new ArrayList<String>();
                ut.compartirFoto(telefonos, contextAPP, dialogoEspera, mF, mostrarContactos);
            }
        });

        ImageView imagenCarpeta = (ImageView) convertView.findViewById(R.id.foto_carpeta);
        TextView distancia = (TextView) convertView.findViewById(R.id.distancia);

        // Asks for a thumbnail fitting roughly a 350x350 box; see calculaTamany for the sample
        // factor.
        Bitmap bm = ensamblarImagen(listaFotos.get(position), 350, 350);

        imagenCarpeta.setImageBitmap(bm);
        distancia.setText("Está a " + ubicaciones.get(position) + "\r\n" + comentarios.get(position));
        // Star drawable named from the rating, e.g. rating 4 looks up estrella4.
        int id = contextAPP.getResources().getIdentifier("com.example.ourcity:drawable/estrella"
                +String.valueOf(valoraciones.get(position)), null, null);
        imgValoracion.setImageResource(id);

        // cambiamos la imagen de ubicacion segun la clasificacion de la foto
        Utilidades ut1 = new Utilidades(contextAPP);
        String miFoto1 = ut1.getNombreFoto(listaFotos.get(position));

        // Takes the text before the first underscore of the file name, e.g. a name starting Comer_
        // gives comer and looks up ubicacion_comer_35x47.
        String clas = miFoto1.split("_")[0];
        id = contextAPP.getResources().getIdentifier("com.example.ourcity:drawable/ubicacion_"
                + clas.toLowerCase() + "_35x47", null, null);
        imgUbicacion.setImageResource(id);


        return convertView;
    }


    /**
     * Decodes twice: first with inJustDecodeBounds so only outWidth and outHeight are filled and
     * no pixels are allocated, then for real with the computed inSampleSize.
     */
    public Bitmap ensamblarImagen(String pathFoto, int recW, int recH) {
        BitmapFactory.Options opciones = new BitmapFactory.Options();
        opciones.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathFoto, opciones);

        opciones.inSampleSize = calculaTamany(opciones, recW, recH);
        opciones.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(pathFoto, opciones);
    }

    /*
        calcula el factor de escalado de la imagen segun las reglas de una imagen dada.
        */
    public int calculaTamany(BitmapFactory.Options opciones, int recW, int recH) {
        final int height = opciones.outHeight;
        final int width = opciones.outWidth;
        int tamany = 1;

        if (height > recH || width > recW) {
            if (width > height) { // determinar el factor de escalado
                tamany = Math.round((float) height / (float) recH);
            } else {
                tamany = Math.round((float) width / (float) recW);
            }
        }
        return tamany;
    }
}
