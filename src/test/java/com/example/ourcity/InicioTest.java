/*
 * Checks how Inicio starts. Without the LOGIN flag it shows register and log-in buttons, each
 * starting its own activity. With LOGIN true it starts MainActivity and finishes itself. It needs
 * no server, so it uses the plain Robolectric runner.
 */
package com.example.ourcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    @Test
    public void sinSesionMuestraSusBotonesYCadaUnoAbreSuPantalla() {
        Inicio inicio = Robolectric.setupActivity(Inicio.class);
        inicio.findViewById(R.id.btRegistro).performClick();
        assertEquals(RegistroUsuario.class.getName(), shadowOf(inicio).getNextStartedActivity().getComponent().getClassName());
        inicio.findViewById(R.id.btInicio).performClick();
        assertEquals(InicioSesion.class.getName(), shadowOf(inicio).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void conSesionVaDirectoAMainActivity() {
        // LOGIN must be set before the activity is created, since Inicio makes its choice during
        // setup.
        new Utilidades(org.robolectric.RuntimeEnvironment.getApplication()).setSharedPreferences("LOGIN", true);
        Inicio inicio = Robolectric.setupActivity(Inicio.class);
        Intent i = shadowOf(inicio).getNextStartedActivity();
        assertNotNull(i);
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(inicio.isFinishing());
    }
}
