/*
 * Robolectric tests of the camera flow. MiCamara takes a picture, and FotoTomada either keeps it
 * through a classify dialog and a comment dialog or deletes it. A device without a camera is
 * refused. Each test starts with a new logged-in user whose photo folders already exist. The
 * checks look at the folders under Datos.RUTA_APP, the temporary OurCitY.jpg and the server's
 * photo list.
 */
package com.example.ourcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.RadioButton;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import ourcity.host.Arranque;

/** Taking a photo: kept (classified, commented, filed and registered) or deleted. */
public class CamaraTest extends ConServidor {
    private String usuario;

    @Before
    public void usuario() throws Exception {
        usuario = Ayuda.sesionConCarpetas("622000000");
    }

    /**
     * Opens MiCamara and lets pending work run through Arranque.esperar. It then taps the photo
     * view and returns the next activity, which must be FotoTomada.
     */
    private Activity foto() throws Exception {
        MiCamara camara = Robolectric.setupActivity(MiCamara.class);
        Arranque.esperar();
        camara.findViewById(R.id.imgFoto).performClick();
        Activity a = Arranque.siguiente(camara);
        assertTrue(a instanceof FotoTomada);
        return a;
    }

    @Test
    public void unaFotoGuardadaSeClasificaComentaYArchivaEnSuCarpeta() throws Exception {
        Activity tomada = foto();
        tomada.findViewById(R.id.btOk).performClick();
        // Picks position 3 of the classify list, which files the photo under Beber, as the file
        // name check below shows.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 3);
        Ayuda.boton(AlertDialog.BUTTON_POSITIVE);
        AlertDialog comentar = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) comentar.findViewById(R.id.opcion3)).setChecked(true);
        Ayuda.boton(AlertDialog.BUTTON_POSITIVE);
        Activity grid = Arranque.siguiente(tomada);

        assertTrue(grid instanceof SegundoNivelFoto);
        // The temporary capture file must be gone once the photo has been filed in its folder.
        assertFalse(new File(Datos.RUTA_APP + "OurCitY.jpg").exists());
        String[] fotos = new File(Datos.RUTA_APP + "Beber").list();
        assertEquals(1, fotos.length);
        // Filed names take the form folder_millis_0.jpg, the same shape Ayuda.foto builds. An
        // example is Beber_1700000000000_0.jpg.
        assertTrue(fotos[0].matches("Beber_\\d+_0\\.jpg"));
        String lista = Ayuda.get("MostrarFotos?usuario=" + usuario + "&filtro=&seccion=Beber");
        assertTrue(lista.contains(fotos[0]) && lista.contains("Cocteles estupendos") && lista.contains("39.4699"));
    }

    @Test
    public void sinPosicionGuardadaLaFotoLlevaLaPrimeraQueLlegaYTrasCancelarSeClasificaEnLaOpcionMarcada() throws Exception {
        // With no last known location, the fix sent after MiCamara starts is the one the
        // FotoTomada intent carries. The check on the latitud extra below shows this.
        Ayuda.sinPosicion();
        MiCamara camara = Robolectric.setupActivity(MiCamara.class);
        Arranque.esperar();
        Ayuda.posicion(40.4168, -3.7038);
        camara.findViewById(R.id.imgFoto).performClick();
        Activity tomada = Arranque.siguiente(camara);
        assertEquals(40.4168, tomada.getIntent().getDoubleExtra("latitud", 0), 0);

        tomada.findViewById(R.id.btOk).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 3);
        // Cancelling the Beber choice and then confirming both dialogs files the photo under
        // Comer, which the final check counts.
        Ayuda.boton(AlertDialog.BUTTON_NEGATIVE);
        tomada.findViewById(R.id.btOk).performClick();
        Ayuda.boton(AlertDialog.BUTTON_POSITIVE);
        Ayuda.boton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Arranque.siguiente(tomada) instanceof SegundoNivelFoto);
        assertEquals(1, new File(Datos.RUTA_APP + "Comer").list().length);
    }

    @Test
    public void sinCamaraAvisaYNoAbreNinguna() {
        // Removing both the camera info and the camera feature makes MiCamara show
        // ERR_CAMARA_NO_EXISTE and finish. The last opened camera id is expected to stay 0.
        ShadowCamera.clearCameraInfo();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        MiCamara camara = Robolectric.setupActivity(MiCamara.class);
        assertEquals(Datos.ERR_CAMARA_NO_EXISTE, ShadowToast.getTextOfLatestToast());
        assertTrue(camara.isFinishing());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void unaFotoEliminadaSeBorra() throws Exception {
        Activity tomada = foto();
        tomada.findViewById(R.id.btEliminar).performClick();
        // Looks up the capture file directly under the external storage directory rather than
        // through Datos.RUTA_APP.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "OurCitY/OurCitY.jpg").exists());
        assertEquals("Foto Borrada", ShadowToast.getTextOfLatestToast());
        assertTrue(tomada.isFinishing());
    }
}
