/*
 * Robolectric tests of the birthday notification screen, run against the server that ConServidor
 * starts. Before each test, a user is logged in and two contacts with a birthday today are added.
 * MainActivity is then started so that notification id 2 is posted, and NotificacionAniversario is
 * opened from that notification's intent. Each test leaves the screen in a different way, and
 * sinAvisoHoy checks that the notice is gone and is not posted again.
 */
package com.example.ourcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import ourcity.host.Arranque;

/** The birthday notice: its screen, a category link, and the menu's cancel; either clears today's notice. */
public class AniversarioTest extends ConServidor {
    private Activity aniversario;

    @Before
    public void aviso() throws Exception {
        Ayuda.sesion(Ayuda.usuario("677000000"));
        Ayuda.cumpleHoy("Luis", "1990");
        Ayuda.cumpleHoy("Marta", "1990");
        Arranque.siguiente(Robolectric.setupActivity(MainActivity.class));
        // The saved intent inside the notification's PendingIntent is what a tap would launch.
        // Building the activity from it reproduces opening the notice.
        Intent i = shadowOf(Ayuda.aviso(2).contentIntent).getSavedIntent();
        aniversario = Robolectric.buildActivity(NotificacionAniversario.class, i).setup().get();
        assertEquals("- Luis\n- Marta\n", ((TextView) aniversario.findViewById(R.id.txtNotificacionAniversarioUsuarios)).getText().toString());
    }

    private void sinAvisoHoy() throws Exception {
        assertNull(Ayuda.aviso(2));
        // A preference keyed by today's day of month must hold "1". Starting MainActivity
        // afterwards must then post no notification 2.
        assertEquals("1", new Utilidades(aniversario).getSharedPreferences(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH))));
        Arranque.siguiente(Robolectric.setupActivity(MainActivity.class));
        assertNull(Ayuda.aviso(2));
    }

    @Test
    public void unEnlaceAbreSuCategoriaYQuitaElAvisoDeHoy() throws Exception {
        aniversario.findViewById(R.id.textBeber).performClick();
        assertTrue(Arranque.siguiente(aniversario) instanceof SegundoNivelFoto);
        assertEquals("Beber", new Utilidades(aniversario).getSharedPreferences("CARPETA"));
        sinAvisoHoy();
    }

    @Test
    public void cancelarPreguntaQuitaElAvisoYVuelveAMainActivity() throws Exception {
        shadowOf(aniversario).clickMenuItem(R.id.mCancelarNotificacionAniversario);
        // The menu item opens a confirmation dialog. Pressing its positive button confirms the
        // cancel.
        Ayuda.boton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Arranque.siguiente(aniversario) instanceof MainActivity);
        assertTrue(aniversario.isFinishing());
        sinAvisoHoy();
    }
}
