/*
 * Shows a just-taken photo full screen and lets the user either delete it or classify, comment and
 * save it. onCreate reads the photo path, coordinates and orientation from the launching intent,
 * shows a half-size preview and wires the two buttons. The OK button opens a single-choice
 * category dialog whose chosen index is kept in clasificacionFoto. That dialog's Guardar button
 * opens a second dialog built by comentarFoto, and either button of the second dialog hands the
 * photo to Utilidades.guardarFoto with the category, coordinates, comment and orientation. The
 * Utilidades instance used for saving is created in clasificarFoto, so comentarFoto relies on that
 * call having run first.
 */
package com.example.ourcity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.io.File;

public class FotoTomada extends Activity {

    /**
     * Path of the photo file from the "rutaFoto" extra; it is decoded for the preview, deleted by
     * the delete button, and passed to guardarFoto when saving.
     */
    private String rutaFoto = null;
    private Utilidades ut;
    private double[] LatLon; // array. 1er campo latitud, 2do campo longitud
    /**
     * Index of the chosen category, written by the first dialog's item listener and read when
     * saving, so it must stay in step with both Datos.clasificaciones and the switch in
     * comentarFoto.
     */
    private int clasificacionFoto = 0;
    private Activity activity;
    /**
     * Holds Datos.FOTO_VERTICAL or Datos.FOTO_HORIZONTAL as decided at the end of onCreate, and is
     * saved together with the photo.
     */
    private int orientacionFoto;

    /** Called when the activity is first created. */


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features such as the missing title bar to be requested before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // recuperamos los extras enviados
        Bundle bundle = this.getIntent().getExtras();


        // Requires the launching intent to carry extras (rutaFoto, latitud, longitud,
        // orientacionFoto); a missing double reads as 0.0 and a missing int as 0.
        LatLon = new double[2]; // latitud + longitud
        rutaFoto = bundle.getString("rutaFoto");
        LatLon[0] = bundle.getDouble("latitud");
        LatLon[1] = bundle.getDouble("longitud");
        // Compared below with the current screen orientation to decide whether the preview is
        // rotated.
        int orientacion = bundle.getInt("orientacionFoto");

        setContentView(R.layout.foto_tomada_ly);
        // Kept so the dialog listeners, which run later, can pass the activity to guardarFoto.
        activity = this;

        // obtenemos el imagen view
        final ImageView miFoto = (ImageView) findViewById(R.id.imgFotoTomada);
        // obtenemos la foto

        Bitmap bm = BitmapFactory.decodeFile(rutaFoto);

        // redefinimos tamaño
        Bitmap bmReducido = Bitmap.createScaledBitmap(bm, (int)(bm.getWidth()*0.5),
                (int)(bm.getHeight()*0.5), true);

        // Listeners de los botones
        Button btOk = (Button) findViewById(R.id.btOk);
        // The preview is the decoded file scaled to half on each side, e.g. a 4000x3000 photo is
        // shown from a 2000x1500 bitmap; the file itself is untouched. Pressing OK only starts the
        // classification flow, and nothing is saved until a dialog button is pressed.
        btOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                clasificarFoto(view);
            }
        });

        final Button btEliminar = (Button) findViewById(R.id.btEliminar);
        // Removes the file if it exists and asks the media scanner to rescan its path, then shows
        // the toast and closes the activity even when there was no file to delete.
        btEliminar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                File miFoto = new File(rutaFoto);
                if (miFoto.exists()) {
                    miFoto.delete();
                    actualizarGaleria(rutaFoto);
                }
                Toast.makeText(getApplicationContext(), "Foto Borrada", Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        // le asignamos la foto
        miFoto.setImageBitmap(bmReducido);
        // rotamos la imagen si es necesario
        if (orientacion == this.getResources().getConfiguration().orientation) {
            // When the orientation extra equals the current configuration orientation the photo is
            // treated as portrait and the view is turned 90 degrees; otherwise it is landscape and
            // shown as is. Only the view rotates, and the flag saved with the photo records which
            // case applied.
            miFoto.setRotation(90); // rotamos 90 grados la foto.
            orientacionFoto = Datos.FOTO_VERTICAL; // portrait
        } else
            orientacionFoto = Datos.FOTO_HORIZONTAL; // landscape
    }

    /**
     * Sends ACTION_MEDIA_SCANNER_SCAN_FILE with the file's URI so media listings reflect the
     * change; used after deletion.
     */
    public void actualizarGaleria(String rutaFichero) {
        // avisamos a la galeria de que el fichero ha cambiado
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(new File(rutaFichero))));
    }

    /**
     * The first option is preselected in the list, which is why clasificacionFoto is reset to 0
     * here: pressing Guardar without touching the list keeps category 0.
     */
    private void clasificarFoto(View view){
        // Stored in the field because comentarFoto's save handlers use this same instance.
        ut = new Utilidades(this);
        clasificacionFoto = 0;
        CharSequence[] opciones = ut.getOpcionesClasifiacionFotos();
        AlertDialog.Builder alerta = new AlertDialog.Builder(this);
        alerta.setTitle("Clasifica la foto.. ");
        alerta.setSingleChoiceItems(opciones, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the zero-based position of the tapped row, e.g. tapping the third
                // option stores 2.
                clasificacionFoto = which;
            }
        });


        alerta.setPositiveButton("Guardar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // constuimos la alerta para permitir comentar la foto
                comentarFoto(clasificacionFoto);
            }
        });
        // Dismisses without saving; the photo file stays on disk.
        alerta.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alerta.create();
        alertDialog.show();


    }

    /**
     * Fills the five radio buttons with preset comments for category clasFoto (0 comer, 1 regalar,
     * 2 ver, 3 beber) and adds a free text field. A value outside 0 to 3 skips the switch and
     * leaves the radio buttons as the layout defines them. Returns true once the dialog has been
     * shown.
     */
    public boolean comentarFoto(int clasFoto) {
        // Format del Dialogo
        LayoutInflater inflater = (LayoutInflater) this.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        final View formElementsView = inflater.inflate(R.layout.comentarios_ly, null, false);
        final RadioGroup radioGrupo = (RadioGroup)formElementsView.findViewById(R.id.radioGrupo);

        // rellenamos los radiobutton con los comentarios predeterminados
        switch(clasFoto){
            // Every case reads indexes 0 to 4, so each Datos comment array needs at least five
            // entries.
            case 0: // comer
                RadioButton op1 = (RadioButton)formElementsView.findViewById(R.id.opcion1);
                op1.setText(Datos.comentariosComer[0]);
                RadioButton op2 = (RadioButton)formElementsView.findViewById(R.id.opcion2);
                op2.setText(Datos.comentariosComer[1]);
                RadioButton op3 = (RadioButton)formElementsView.findViewById(R.id.opcion3);
                op3.setText(Datos.comentariosComer[2]);
                RadioButton op4 = (RadioButton)formElementsView.findViewById(R.id.opcion4);
                op4.setText(Datos.comentariosComer[3]);
                RadioButton op5 = (RadioButton)formElementsView.findViewById(R.id.opcion5);
                op5.setText(Datos.comentariosComer[4]);
                break;
            case 1: // Regalar
                op1 = (RadioButton)formElementsView.findViewById(R.id.opcion1);
                op1.setText(Datos.comentariosRegalar[0]);
                op2 = (RadioButton)formElementsView.findViewById(R.id.opcion2);
                op2.setText(Datos.comentariosRegalar[1]);
                op3 = (RadioButton)formElementsView.findViewById(R.id.opcion3);
                op3.setText(Datos.comentariosRegalar[2]);
                op4 = (RadioButton)formElementsView.findViewById(R.id.opcion4);
                op4.setText(Datos.comentariosRegalar[3]);
                op5 = (RadioButton)formElementsView.findViewById(R.id.opcion5);
                op5.setText(Datos.comentariosRegalar[4]);
                break;
            case 2: // Ver
                op1 = (RadioButton)formElementsView.findViewById(R.id.opcion1);
                op1.setText(Datos.comentariosVer[0]);
                op2 = (RadioButton)formElementsView.findViewById(R.id.opcion2);
                op2.setText(Datos.comentariosVer[1]);
                op3 = (RadioButton)formElementsView.findViewById(R.id.opcion3);
                op3.setText(Datos.comentariosVer[2]);
                op4 = (RadioButton)formElementsView.findViewById(R.id.opcion4);
                op4.setText(Datos.comentariosVer[3]);
                op5 = (RadioButton)formElementsView.findViewById(R.id.opcion5);
                op5.setText(Datos.comentariosVer[4]);
                break;
            case 3: // Beber
                op1 = (RadioButton)formElementsView.findViewById(R.id.opcion1);
                op1.setText(Datos.comentariosBeber[0]);
                op2 = (RadioButton)formElementsView.findViewById(R.id.opcion2);
                op2.setText(Datos.comentariosBeber[1]);
                op3 = (RadioButton)formElementsView.findViewById(R.id.opcion3);
                op3.setText(Datos.comentariosBeber[2]);
                op4 = (RadioButton)formElementsView.findViewById(R.id.opcion4);
                op4.setText(Datos.comentariosBeber[3]);
                op5 = (RadioButton)formElementsView.findViewById(R.id.opcion5);
                op5.setText(Datos.comentariosBeber[4]);
                break;
        }

        // The free text field, read only when no preset radio button is checked.
        final EditText txtComentario = (EditText)formElementsView.findViewById(R.id.opcion0);

        new AlertDialog.Builder(this)
                .setView(formElementsView)
                .setTitle("Comenta...")
                .setNegativeButton("Cancelar",
                        new DialogInterface.OnClickListener(){
                            // Cancel here still saves the photo, with an empty comment and
                            // valoracion 0; only the comment is skipped.
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                String comentario = "";
                                // The category name is looked up with the same index that chose
                                // the comment set, and the user value comes from the "USUARIO"
                                // preference.
                                ut.guardarFoto(rutaFoto, (String) Datos.clasificaciones[clasificacionFoto],
                                        LatLon, comentario, 0,
                                        ut.getSharedPreferences("USUARIO"), orientacionFoto, activity);
                            }
                        })
                .setPositiveButton("Guardar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String comentario;

                        // capturamos el comentario
                        int selectedId = radioGrupo.getCheckedRadioButtonId();
                        // getCheckedRadioButtonId gives -1 when nothing is checked. A checked
                        // preset wins over typed text, e.g. picking the second preset and also
                        // typing something saves the preset's text.
                        if (selectedId != -1) {
                            RadioButton selectedRadioButton =
                                    (RadioButton)formElementsView.findViewById(selectedId);
                            comentario = selectedRadioButton.getText().toString();
                        } else {
                            comentario = txtComentario.getText().toString();
                        }
                        dialog.cancel();
                        // guardamos la foto con su comentario
                        ut.guardarFoto(rutaFoto, (String) Datos.clasificaciones[clasificacionFoto],
                                LatLon, comentario, 0, ut.getSharedPreferences("USUARIO"),
                                orientacionFoto, activity);
                    }
                })
                .show();

        return true;
    }
}
