package com.example.ourcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.widget.RadioButton;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ourcity.host.Arranque;

/** Taking a photo: kept (classified, commented, filed and registered) or deleted. */
public class CamaraTest extends ConServidor {
    private String usuario;

    @Before
    public void usuario() throws Exception {
        usuario = Ayuda.sesionConCarpetas("622000000");
    }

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
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 3);
        Ayuda.boton(AlertDialog.BUTTON_POSITIVE);
        AlertDialog comentar = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) comentar.findViewById(R.id.opcion3)).setChecked(true);
        Ayuda.boton(AlertDialog.BUTTON_POSITIVE);
        Activity grid = Arranque.siguiente(tomada);

        assertTrue(grid instanceof SegundoNivelFoto);
        assertFalse(new File(Datos.RUTA_APP + "OurCitY.jpg").exists());
        String[] fotos = new File(Datos.RUTA_APP + "Beber").list();
        assertEquals(1, fotos.length);
        assertTrue(fotos[0].matches("Beber_\\d+_0\\.jpg"));
        String lista = Ayuda.get("MostrarFotos?usuario=" + usuario + "&filtro=&seccion=Beber");
        assertTrue(lista.contains(fotos[0]) && lista.contains("Cocteles estupendos") && lista.contains("39.4699"));
    }

    @Test
    public void unaFotoEliminadaSeBorra() throws Exception {
        Activity tomada = foto();
        tomada.findViewById(R.id.btEliminar).performClick();
        assertFalse(new File(Environment.getExternalStorageDirectory(), "OurCitY/OurCitY.jpg").exists());
        assertEquals("Foto Borrada", ShadowToast.getTextOfLatestToast());
        assertTrue(tomada.isFinishing());
    }
}
