/*
 * Robolectric tests of sharing a photo between two app users through the server. Before each test,
 * the receiver is registered, the sender is logged in with folders, one Regalar photo is filed for
 * the sender, and two phone contacts are added, only one of them an app user. compartir sends the
 * photo from the grid cell. recibir then switches to a freshly prepared device logged in as the
 * receiver and opens the notice. Each test drives a download, a delete or a case with no
 * recipient, and checks local files and the server's pending list.
 */
package com.example.ourcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONArray;

import ourcity.host.Arranque;

/** Sharing a photo with a contact who uses the app, and receiving it: download or delete. */
public class CompartirTest extends ConServidor {
    private String alberto, bea, foto;
    private String telAlberto, telBea;

    /** Alberto's phone: his photo, Bea among his contacts; Bea uses the app. */
    @Before
    public void dosUsuarios() throws Exception {
        // Both phone numbers end in the same suffix taken from nanoTime. Each run therefore
        // registers numbers that are unlikely to match earlier runs on the server.
        long n = System.nanoTime() % 1000000;
        telAlberto = "655" + n;
        telBea = "666" + n;
        bea = Ayuda.usuario(telBea);
        alberto = Ayuda.sesionConCarpetas(telAlberto);
        foto = Ayuda.foto(alberto, "Regalar", 1700000000000L, "Buen regalo", 4);
        Ayuda.contacto("Bea", telBea);
        // This number belongs to no registered user, so the send dialog must list only the one
        // contact who uses the app.
        Ayuda.contacto("Carlos", "699999999");
    }

    private Activity grid() throws Exception {
        new Utilidades(RuntimeEnvironment.getApplication()).setSharedPreferences("CARPETA", "Regalar");
        return Arranque.siguiente(Robolectric.setupActivity(SegundoNivelFoto.class));
    }

    /**
     * Builds the view for position 0 straight from the grid's adapter. Clicks on its child views
     * run that cell's listeners.
     */
    private static View celda(Activity grid) {
        GridView g = (GridView) grid.findViewById(R.id.gridview);
        return g.getAdapter().getView(0, null, g);
    }

    private void compartir() throws Exception {
        celda(grid()).findViewById(R.id.imgCompartir).performClick();
        enviarABea();
    }

    /**
     * The contact dialog must list exactly one entry. Its positive button sends the photo, and the
     * success toast must appear once the pending work has run.
     */
    private void enviarABea() throws Exception {
        Arranque.esperar();
        AlertDialog contactos = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, contactos.getListView().getAdapter().getCount());
        assertEquals("Bea", contactos.getListView().getAdapter().getItem(0).toString());
        Ayuda.boton(AlertDialog.BUTTON_POSITIVE);
        Arranque.esperar();
        assertEquals("La foto ha sido enviada correctamente", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void desdeElMapaDeLaFotoSeComparteYSeValora() throws Exception {
        Activity grid = grid();
        celda(grid).findViewById(R.id.imgUbicacion).performClick();
        Activity mapa = Arranque.siguiente(grid);
        assertTrue(mapa instanceof Mapa);
        tocar(mapa.findViewById(R.id.imgCompartir));
        enviarABea();
        // ObtenerFotosDescargar answers with a JSON array for the receiver. Its first entry must
        // name the shared photo.
        assertEquals(foto, new JSONArray(Ayuda.get("ObtenerFotosDescargar?usuario=" + bea)).getJSONObject(0).getString("nombreFoto"));

        tocar(mapa.findViewById(R.id.imgValorar));
        ((RatingBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ratBar)).setRating(1);
        // Confirms a rating of 1 and dismisses the next dialog with its negative button. The
        // server record must then hold valoracion "1".
        Ayuda.boton(AlertDialog.BUTTON_POSITIVE);
        Ayuda.boton(AlertDialog.BUTTON_NEGATIVE);
        Arranque.siguiente(mapa);
        assertTrue(Ayuda.get("ObtenerFoto?foto=" + foto + "&usuario=" + alberto).contains("\"valoracion\":\"1\""));
    }

    private static void tocar(View v) {
        // Dispatches a single ACTION_DOWN touch at (0,0). The map's buttons are driven this way
        // instead of with performClick.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /** Bea's phone, Alberto among her contacts: her main screen gives the notice, which opens the photo. */
    private Activity recibir() throws Exception {
        // Resets the device before the receiver logs in, so the contact added next is the only
        // one. Starting MainActivity must then post notification 1 for the waiting photo.
        Arranque.prepararDispositivo();
        Ayuda.contacto("Alberto", telAlberto);
        Ayuda.sesion(bea);
        Arranque.siguiente(Robolectric.setupActivity(MainActivity.class));
        Intent aviso = shadowOf(Ayuda.aviso(1).contentIntent).getSavedIntent();
        Activity a = Arranque.siguiente(Robolectric.buildActivity(NotificacionDescargaFragment.class, aviso).setup().get());
        assertEquals("¡Tienes una imagen para descargar!", ((TextView) a.findViewById(R.id.txtfrag1)).getText());
        assertEquals("Alberto quiere compartir contigo algo que podrías regalar", ((TextView) a.findViewById(R.id.txtLibre)).getText());
        return a;
    }

    @Test
    public void compartidaSeRecibeYSeDescargaEnSuCarpeta() throws Exception {
        compartir();
        Activity a = recibir();
        shadowOf(a).clickMenuItem(R.id.mdescargar);
        Activity grid = Arranque.siguiente(a);
        assertTrue(grid instanceof SegundoNivelFoto);
        // The download lands in the same folder the sender used, and the server's pending list
        // then answers SIN_FOTOS.
        assertTrue(new File(Datos.RUTA_APP + "Regalar/" + foto).isFile());
        assertEquals(1, ((GridView) grid.findViewById(R.id.gridview)).getAdapter().getCount());
        assertEquals("SIN_FOTOS", Ayuda.get("ObtenerFotosDescargar?usuario=" + bea));
    }

    @Test
    public void sinSuCarpetaLaDescargaAvisaYLaFotoSiguePendiente() throws Exception {
        compartir();
        Activity a = recibir();
        // Removes the receiver's Regalar folder after the notice has opened. The download must
        // then fail with the error toast, and the photo must stay pending on the server.
        assertTrue(new File(Datos.RUTA_APP + "Regalar").delete());
        shadowOf(a).clickMenuItem(R.id.mdescargar);
        Arranque.siguiente(a);
        assertEquals("Error en la descarga de la foto. Prueba más tarde", ShadowToast.getTextOfLatestToast());
        assertTrue(Ayuda.get("ObtenerFotosDescargar?usuario=" + bea).contains(foto));
    }

    @Test
    public void compartidaSeRecibeYSeBorraSinGuardarla() throws Exception {
        compartir();
        Activity a = recibir();
        shadowOf(a).clickMenuItem(R.id.mborrar);
        // Deleting needs confirmation. Afterwards nothing is saved locally, nothing is pending,
        // and the receiver's Regalar listing is an empty JSON array.
        Ayuda.boton(AlertDialog.BUTTON_POSITIVE);
        Arranque.siguiente(a);
        assertFalse(new File(Datos.RUTA_APP + "Regalar/" + foto).exists());
        assertEquals("SIN_FOTOS", Ayuda.get("ObtenerFotosDescargar?usuario=" + bea));
        assertEquals("[]", Ayuda.get("MostrarFotos?usuario=" + bea + "&filtro=&seccion=Regalar"));
    }

    @Test
    public void sinContactosQueUsenLaAppAvisaDeQueNoHayAQuienEnviar() throws Exception {
        // A fresh device with folders recreated and the photo filed again, but only the contact
        // who is not a user. The share therefore ends with NO_HAY_CONTACTOS_COINCIDENTES.
        Arranque.prepararDispositivo();
        new Utilidades(RuntimeEnvironment.getApplication()).crearCarpetas();
        Ayuda.foto(alberto, "Regalar", 1700000000000L, "Buen regalo", 4);
        Ayuda.contacto("Carlos", "699999999");
        celda(grid()).findViewById(R.id.imgCompartir).performClick();
        Arranque.esperar();
        assertEquals(Mensajes.NO_HAY_CONTACTOS_COINCIDENTES, ShadowToast.getTextOfLatestToast());
    }
}
