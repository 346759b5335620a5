/*
 * Drives the account screens through Robolectric: each test fills a form with Ayuda.escribir,
 * clicks its button and takes whatever activity Arranque.siguiente reports next. It then checks
 * the activity type, the latest toast and the LOGIN and USUARIO preferences read through
 * Utilidades. The tests treat a name returned by Ayuda.usuario as already registered with the
 * password pw. The restore tests show that a server-side backup puts EjecutarRestore between
 * log-in and MainActivity.
 */
package com.example.ourcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ourcity.host.Arranque;

/** Register, log in, recover, and the restore welcome after log-in, against the server stand-in. */
public class CuentaTest extends ConServidor {

    /**
     * Returns the activity that follows the register click. The tests expect RegistroUsuario
     * itself when registration is refused and MainActivity when it succeeds.
     */
    private Activity registrar(String usuario, String pass, String tel, String correo) throws Exception {
        RegistroUsuario a = Robolectric.setupActivity(RegistroUsuario.class);
        Ayuda.escribir(a, R.id.txtUser, usuario);
        Ayuda.escribir(a, R.id.txtPass, pass);
        Ayuda.escribir(a, R.id.txtTelefono, tel);
        Ayuda.escribir(a, R.id.txtCorreo, correo);
        a.findViewById(R.id.btRegistro).performClick();
        return Arranque.siguiente(a);
    }

    /**
     * Same pattern for log-in. Depending on the password and on any backup on the server, the
     * result is InicioSesion, MainActivity or EjecutarRestore.
     */
    private Activity entrar(String usuario, String pass) throws Exception {
        InicioSesion a = Robolectric.setupActivity(InicioSesion.class);
        Ayuda.escribir(a, R.id.txtUsuario, usuario);
        Ayuda.escribir(a, R.id.txtPass, pass);
        a.findViewById(R.id.btInicio).performClick();
        return Arranque.siguiente(a);
    }

    @Test
    public void unUsuarioNuevoSeRegistraYEntraEnMainActivity() throws Exception {
        // The nanoTime suffix gives a name that is new on each run, so registration is not refused
        // as a taken name.
        String u = "ana" + System.nanoTime();
        Activity a = registrar(u, "secreto", "600111222", u + "@ourcity.es");
        assertTrue(a instanceof MainActivity);
        Utilidades ut = new Utilidades(a);
        // A successful registration leaves the session open: LOGIN is true and USUARIO holds the
        // new name.
        assertTrue(ut.getSharedPreferencesBoolean("LOGIN"));
        assertEquals(u, ut.getSharedPreferences("USUARIO"));
    }

    @Test
    public void registroConUnCampoVacioOUnNombreTomadoDaSuAviso() throws Exception {
        // The empty password makes this the incomplete-fields case, so the name check is never
        // reached.
        Activity a = registrar("pepe", "", "600", "pepe@ourcity.es");
        assertTrue(a instanceof RegistroUsuario);
        assertEquals(Mensajes.ERR_CAMPOS_INCOMPLETOS, ShadowToast.getTextOfLatestToast());

        // Every field is filled here, so the only reason to refuse is that Ayuda.usuario's name
        // already exists.
        String u = Ayuda.usuario("600333444");
        a = registrar(u, "otra", "600", "otro@ourcity.es");
        assertTrue(a instanceof RegistroUsuario);
        assertEquals(Mensajes.ERR_USUARIO_EXISTE, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void entrarConLaContrasenyaBuenaLlegaAMainActivityYConOtraAvisa() throws Exception {
        String u = Ayuda.usuario("600444555");
        // A wrong password keeps the user on InicioSesion.
        Activity a = entrar(u, "mala");
        assertTrue(a instanceof InicioSesion);
        assertEquals(Mensajes.ERR_DATOS_INCORRECTOS, ShadowToast.getTextOfLatestToast());

        // pw is the password the tests expect for users made by Ayuda.usuario.
        a = entrar(u, "pw");
        assertTrue(a instanceof MainActivity);
        assertEquals(u, new Utilidades(a).getSharedPreferences("USUARIO"));
    }

    @Test
    public void recuperarAvisaSiElCorreoEstaRegistradoONo() throws Exception {
        String u = Ayuda.usuario("600555666");
        RecuperarUserPass a = Robolectric.setupActivity(RecuperarUserPass.class);
        Ayuda.escribir(a, R.id.txtEmail, u + "@ourcity.es");
        a.findViewById(R.id.btRecuperar).performClick();
        // The recovery screen stays open, so Arranque.esperar is used in place of
        // Arranque.siguiente before the toast is read.
        Arranque.esperar();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Se ha enviado un correo"));

        // The same activity is reused with an address no user has, which gives the other toast.
        Ayuda.escribir(a, R.id.txtEmail, "nadie@ourcity.es");
        a.findViewById(R.id.btRecuperar).performClick();
        Arranque.esperar();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No hay ning\u00fan usuario registrado"));
    }

    @Test
    public void conCopiaEnElServidorEjecutarRestoreMuestraSuFechaYContinuarEntra() throws Exception {
        String u = Ayuda.usuario("600666777");
        // Records a backup for the user on the server. ConsultarBackup then returns the date text
        // that the restore screen must show.
        Ayuda.get("RegistroBackup?idcopia=1700000000000&usuario=" + u);
        String fecha = Ayuda.get("ConsultarBackup?usuario=" + u);

        // With a backup on the server, log-in stops at EjecutarRestore, and LOGIN stays false
        // until the user continues.
        Activity a = entrar(u, "pw");
        assertTrue(a instanceof EjecutarRestore);
        assertTrue(((TextView) a.findViewById(R.id.txtBackup)).getText().toString().contains("Google Drive: " + fecha));
        assertTrue(!new Utilidades(a).getSharedPreferencesBoolean("LOGIN"));

        // Continuing from the restore screen opens MainActivity and only then sets LOGIN and
        // USUARIO.
        a.findViewById(R.id.btRestaurar).performClick();
        Activity main = Arranque.siguiente(a);
        assertTrue(main instanceof MainActivity);
        assertTrue(new Utilidades(main).getSharedPreferencesBoolean("LOGIN"));
        assertEquals(u, new Utilidades(main).getSharedPreferences("USUARIO"));
    }

    @Test
    public void ejecutarRestoreBKPContinuarTambienEntra() throws Exception {
        // EjecutarRestoreBKP gets its date and user from extras, so no server record is needed.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EjecutarRestoreBKP.class)
                .putExtra("fechaCopia", "01/02/2026 10:00").putExtra("usuario", "eva");
        Activity a = Robolectric.buildActivity(EjecutarRestoreBKP.class, i).setup().get();
        assertTrue(((TextView) a.findViewById(R.id.txtBackup)).getText().toString().contains("Google Drive: 01/02/2026 10:00"));
        a.findViewById(R.id.btRestaurar).performClick();
        assertTrue(Arranque.siguiente(a) instanceof MainActivity);
        // USUARIO comes from the usuario extra.
        assertEquals("eva", new Utilidades(a).getSharedPreferences("USUARIO"));
        // Once continued, a new instance built from the same intent is already finishing right
        // after setup.
        assertTrue(Robolectric.buildActivity(EjecutarRestoreBKP.class, i).setup().get().isFinishing());
    }
}
