/*
 * Robolectric tests of backup and restore, reached from MainActivity's copy submenu, with the
 * backup destination set to a temporary directory through the ourcity.drive system property.
 * copiar walks a backup through its two confirmation dialogs. The tests then check the files under
 * drive/OurCity, the server's ConsultarBackup record and the toasts, and for a restore, the files
 * put back under Datos.RUTA_APP. Further tests cover an empty backup repeated after a pause, a
 * restore dialog that must appear once and only after the account result, a photo that cannot be
 * written, and a restore with no server record.
 */
package com.example.ourcity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ourcity.host.Arranque;

/** Backing photos up to Drive (a local folder here) and restoring them, from the main menu. */
public class CopiaSeguridadTest extends ConServidor {
    private String usuario;
    private File drive;

    @Before
    public void usuario() throws Exception {
        // A new temporary directory for each test keeps the backup files of separate tests apart.
        drive = Files.createTempDirectory("drive").toFile();
        System.setProperty("ourcity.drive", drive.getPath());
        usuario = Ayuda.usuario("688000000");
        Ayuda.sesion(usuario);
    }

    /** Picks backup (0) or restore (1) in the main menu; returns the screen it opens. */
    private Activity menu(int opcion) throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Builds the options menu and picks entry 0 or 1 of the submenu under R.id.mcopia.
        Ayuda.submenu(main, R.id.mcopia, opcion);
        return Arranque.siguiente(main);
    }

    private static String texto(Activity a) {
        return ((TextView) a.findViewById(R.id.txtBackup)).getText().toString();
    }

    private static String mensaje() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * The first dialog lists the file count per folder and must equal esperado. The second, shown
     * after background work, announces a first backup. Both esperar calls come before any check on
     * the copied files or the toast.
     */
    private Activity copiar(String esperado) throws Exception {
        Activity copia = menu(0);
        assertTrue(copia instanceof CopiaSeguridad);
        copia.findViewById(R.id.btBackup).performClick();
        assertEquals(esperado, mensaje());
        Ayuda.boton(AlertDialog.BUTTON_POSITIVE);
        Arranque.esperar();
        assertTrue(mensaje().startsWith("Es tú primera copia de seguridad"));
        Ayuda.boton(AlertDialog.BUTTON_POSITIVE);
        Arranque.esperar();
        Arranque.esperar();
        return copia;
    }

    @Test
    public void copiarBorrarUnaFotoYRestaurarlaLaDevuelve() throws Exception {
        Robolectric.setupActivity(MainActivity.class);
        String comer = Ayuda.foto(usuario, "Comer", 1700000000000L, "Bien ubicado", 3);
        String ver = Ayuda.foto(usuario, "Ver", 1700000001000L, "Muy interesante", 5);
        // Counts are listed in the order Comer, Regalar, Ver, Beber. The total of 2 comes from the
        // two photos filed just above.
        Activity copia = copiar("Total de archivos a copiar: 2\nCarpeta Comer: 1\nCarpeta Regalar: 0\nCarpeta Ver: 1\nCarpeta Beber: 0");
        // Even after the copy, the screen still shows the text read when it opened, "Nunca".
        assertTrue(texto(copia).startsWith("Última copia\nGoogle Drive: Nunca"));
        assertArrayEquals(Files.readAllBytes(new File(Datos.RUTA_APP + "Comer/" + comer).toPath()),
                Files.readAllBytes(new File(drive, "OurCity/Comer/" + comer).toPath()));
        assertTrue(new File(drive, "OurCity/Ver/" + ver).isFile());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("COPIA REALIZADA"));
        // The server's backup record is kept so the restore screen's date can be compared with it.
        String fecha = Ayuda.get("ConsultarBackup?usuario=" + usuario);
        assertFalse("NO_COPIA".equals(fecha));

        // Deletes one backed-up photo and adds an empty file in Beber that is not in the backup.
        // The restore must bring back the first and remove the second.
        new File(Datos.RUTA_APP + "Comer/" + comer).delete();
        File sobra = new File(Datos.RUTA_APP + "Beber/Beber_1700000002000_0.jpg");
        sobra.createNewFile();
        Activity restaurar = menu(1);
        assertTrue(restaurar instanceof RestaurarCopiaSeguridad);
        assertTrue(texto(restaurar).startsWith("Última copia\nGoogle Drive: " + fecha));
        restaurar.findViewById(R.id.btRestaurar).performClick();
        Arranque.esperar();
        // Restore counts come from the backup folder, so they match the counts of the backup made
        // above.
        assertEquals("Total de archivos a restaurar: 2\nCarpeta Comer: 1\nCarpeta Regalar: 0\nCarpeta Ver: 1\nCarpeta Beber: 0", mensaje());
        Ayuda.boton(AlertDialog.BUTTON_POSITIVE);
        Arranque.esperar();
        Arranque.esperar();
        assertTrue(new File(Datos.RUTA_APP + "Comer/" + comer).length() > 0);
        assertTrue(new File(Datos.RUTA_APP + "Ver/" + ver).isFile());
        assertFalse(sobra.exists());
        assertEquals("COPIA RESTAURADA", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cadaCopiaSinFotosNiCarpetasLocalesCreaLasCarpetasYQuedaRegistradaUnaVezAunqueHayaPausa() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CopiaSeguridad.class).putExtra("usuario", usuario);
        ActivityController<CopiaSeguridad> copia = Robolectric.buildActivity(CopiaSeguridad.class, i).setup();
        copia.get().findViewById(R.id.btBackup).performClick();
        assertEquals("Total de archivos a copiar: 0\nCarpeta Comer: 0\nCarpeta Regalar: 0\nCarpeta Ver: 0\nCarpeta Beber: 0", mensaje());
        Ayuda.boton(AlertDialog.BUTTON_POSITIVE);
        Arranque.esperar();
        Ayuda.boton(AlertDialog.BUTTON_POSITIVE);
        Arranque.esperar();
        for (CharSequence c : Datos.clasificaciones) assertTrue(new File(drive, "OurCity/" + c).isDirectory());
        assertFalse("NO_COPIA".equals(Ayuda.get("ConsultarBackup?usuario=" + usuario)));
        assertEquals(1, ShadowToast.shownToastCount());

        copia.pause().resume();
        copia.get().findViewById(R.id.btBackup).performClick();
        Ayuda.boton(AlertDialog.BUTTON_POSITIVE);
        Arranque.esperar();
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("COPIA REALIZADA"));
    }

    /** A photo in the Drive folder, its four subfolders made. */
    private void enDrive(String carpeta, String nombre) throws Exception {
        // Creates every classification folder first, so a restore finds the full folder layout.
        for (CharSequence c : Datos.clasificaciones) new File(drive, "OurCity/" + c).mkdirs();
        try (FileOutputStream fos = new FileOutputStream(new File(drive, "OurCity/" + carpeta + "/" + nombre))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, fos);
        }
    }

    /**
     * Opens the restore screen directly, with extras saying a copy exists. This skips MainActivity
     * and the server's record.
     */
    private ActivityController<RestaurarCopiaSeguridad> restaurar() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RestaurarCopiaSeguridad.class)
                .putExtra("usuario", usuario).putExtra("hayCopia", true).putExtra("fechaCopia", "01/02/2026 10:00");
        return Robolectric.buildActivity(RestaurarCopiaSeguridad.class, i).setup();
    }

    private static long avisosMostrados() {
        // Counts the dialogs shown so far, leaving out progress dialogs.
        return ShadowDialog.getShownDialogs().stream().filter(d -> !(d instanceof ProgressDialog)).count();
    }

    @Test
    public void restaurarTrasElegirCuentaOTrasUnaPausaPideConfirmacionUnaVezConLaCuentaBuena() throws Exception {
        enDrive("Ver", "Ver_1700000001000_0.jpg");
        ActivityController<RestaurarCopiaSeguridad> restaurar = restaurar();
        restaurar.get().findViewById(R.id.btRestaurar).performClick();
        // While paused, the restore's background work must show no dialog. After resume, the
        // account result (request 1, RESULT_OK) leads to the confirmation, which lists one file in
        // Ver.
        restaurar.pause();
        Arranque.esperar();
        assertEquals(0, avisosMostrados());
        restaurar.resume();
        shadowOf(restaurar.get()).callOnActivityResult(1, Activity.RESULT_OK, null);
        Arranque.esperar();
        String uno = "Total de archivos a restaurar: 1\nCarpeta Comer: 0\nCarpeta Regalar: 0\nCarpeta Ver: 1\nCarpeta Beber: 0";
        assertEquals(uno, mensaje());
        Ayuda.boton(AlertDialog.BUTTON_NEGATIVE);

        // A second attempt after a pause and resume must add exactly one dialog, two in all, with
        // the same counts.
        restaurar.pause().resume();
        restaurar.get().findViewById(R.id.btRestaurar).performClick();
        Arranque.esperar();
        assertEquals(2, avisosMostrados());
        assertEquals(uno, mensaje());
    }

    @Test
    public void restaurarAvisaCuandoUnaFotoNoSePuedeGuardar() throws Exception {
        enDrive("Comer", "Comer_1700000000000_0.jpg");
        enDrive("Ver", "Ver_1700000001000_0.jpg");
        // A directory at the Comer photo's local path stops that file from being written. The Ver
        // photo must still be restored, and the toast must report that the restore was partial.
        new File(Datos.RUTA_APP + "Comer/Comer_1700000000000_0.jpg").mkdirs();
        ActivityController<RestaurarCopiaSeguridad> restaurar = restaurar();
        restaurar.get().findViewById(R.id.btRestaurar).performClick();
        Arranque.esperar();
        Ayuda.boton(AlertDialog.BUTTON_POSITIVE);
        Arranque.esperar();
        assertTrue(new File(Datos.RUTA_APP + "Ver/Ver_1700000001000_0.jpg").length() > 0);
        assertEquals("NO SE HAN PODIDO RESTAURAR TODAS LAS FOTOS", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restaurarSinCopiaEnElServidorNoHaceNada() throws Exception {
        // The new user has no backup on the server, so the screen shows "Nunca" and pressing
        // restore opens no dialog.
        Activity restaurar = menu(1);
        assertTrue(texto(restaurar).startsWith("Última copia\nGoogle Drive: Nunca"));
        restaurar.findViewById(R.id.btRestaurar).performClick();
        Arranque.esperar();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
