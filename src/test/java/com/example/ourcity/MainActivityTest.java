/*
 * Checks MainActivity start-up with an open session. It creates one folder for each
 * Datos.clasificaciones entry under OurCitY on external storage, loads inicio.html from the
 * server, and its camera item starts MiCamara. The other tests read the notices it posts, fetched
 * with Ayuda.aviso: one for birthdays on today's date and one for a photo shared with the user.
 */
package com.example.ourcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Environment;
import android.webkit.WebView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ourcity.host.Arranque;

/** The main screen: folders, notices of birthdays and shared photos, the start page, the camera item. */
public class MainActivityTest extends ConServidor {

    @Test
    public void creaLasCarpetasCargaInicioYLaCamaraAbreMiCamara() throws Exception {
        // The session has to exist before MainActivity is set up, since the folders and page are
        // made at start-up.
        Ayuda.sesion(Ayuda.usuario("611000000"));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        for (CharSequence c : Datos.clasificaciones) {
            assertTrue(new File(Environment.getExternalStorageDirectory(), "OurCitY/" + c).isDirectory());
        }
        assertEquals(Datos.SERVIDOR + "inicio.html", shadowOf((WebView) main.findViewById(R.id.webViewInicio)).getLastLoadedUrl());
        assertTrue(Ayuda.get("inicio.html").contains("OurCitY"));

        shadowOf(main).clickMenuItem(R.id.mcamara);
        assertEquals(MiCamara.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void avisaDeLosCumpleanyosDeHoyDesdeElPrimerArranqueDelDia() throws Exception {
        Ayuda.sesion(Ayuda.usuario("611000001"));
        // Rosa's year is -, yet both names appear in the notice as lines of the form "- name".
        Ayuda.cumpleHoy("Luis", "1990");
        Ayuda.cumpleHoy("Rosa", "-");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Ayuda.aviso(2) fetches the birthday notice; the shared-photo test reads aviso(1).
        Notification n = Ayuda.aviso(2);
        assertEquals("Cumpleaños!!", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("- Luis\n- Rosa\n", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("usuarios"));
    }

    @Test
    public void unaFotoCompartidaPendienteDaElAvisoFoto() throws Exception {
        String origen = Ayuda.usuario("611000002");
        String destino = Ayuda.usuario("611000003");
        String foto = "Ver_1700000000000_0.jpg";
        // The photo record for origen is made first, so the upload refers to a photo that is
        // already known.
        Ayuda.get("RegistroFoto?usuario=" + origen + "&nombreFoto=" + foto + "&longitud=-0.37&latitud=39.47&comentario=&valoracion=4&orientacion=1");
        // MiHttpClient is used in this order: connect for multipart, add the parts, finish, then
        // read the response.
        MiHttpClient c = new MiHttpClient(Datos.SERVIDOR + "UploadFile", RuntimeEnvironment.getApplication());
        c.connectForMultipart();
        c.addFormPart("usuarioOrg", origen);
        c.addFormPart("comentario", "");
        // The receiver is given by the same digits that were passed to Ayuda.usuario for destino.
        c.addFormPart("usuarioDest", "611000003");
        c.addFilePart("fichero", foto, new byte[] {1, 2, 3});
        c.finishMultipart();
        assertEquals("OK_FOTO_SUBIDA", c.getResponse());

        Ayuda.sesion(destino);
        Robolectric.setupActivity(MainActivity.class);
        // The shared-photo check ends after setup returns, so the test waits before looking for
        // the notice.
        Arranque.esperar();
        Notification n = Ayuda.aviso(1);
        assertEquals("Foto!!", n.extras.getString(Notification.EXTRA_TITLE));
        // The notice intent carries the shared file name in the foto extra.
        assertEquals(foto, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("foto"));
    }
}
