/*
 * Stand-in for the Android host (a phone, not to be had here): it runs the server stand-in, points
 * the ourcity.servidor setting at it, and under Robolectric gives the device a camera, a last known
 * location and the contacts stand-in, launches the launcher activity Inicio and prints each screen.
 * Lines read from standard input act as the user: "pulsa ID", "escribe ID TEXTO", "menu ID",
 * "boton si|no" (the open dialog), "salir".
 */
package ourcity.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.example.ourcity.Inicio;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ourcity.servidor.ServidorOurCity;

@RunWith(RobolectricTestRunner.class)
public class Arranque {

    public static void main(String[] args) throws Exception {
        servidor();
        System.exit(JUnitCore.runClasses(Arranque.class).wasSuccessful() ? 0 : 1);
    }

    /** Starts the server stand-in once per process on a free local port and points the setting at it. */
    public static synchronized String servidor() throws Exception {
        if (System.getProperty("ourcity.servidor") == null) {
            ServidorOurCity s = new ServidorOurCity();
            s.arrancar(0);
            System.setProperty("ourcity.servidor", s.url());
        }
        return System.getProperty("ourcity.servidor");
    }

    /** The phone's storage: one folder for the whole run, as a phone keeps its own. */
    private static File tarjeta;

    /** The device: empty storage, the contacts stand-in, a back camera and a last known GPS location. */
    public static void prepararDispositivo() throws IOException {
        if (tarjeta == null) tarjeta = Files.createTempDirectory("ourcity-sd").toFile();
        borrar(tarjeta);
        ShadowEnvironment.setExternalStorageDirectory(tarjeta.toPath());
        Robolectric.setupContentProvider(Contactos.class, ContactsContract.AUTHORITY);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(39.4699);
        l.setLongitude(-0.3763);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    private static void borrar(File f) {
        File[] hijos = f.listFiles();
        if (hijos != null) for (File h : hijos) {
            borrar(h);
            h.delete();
        }
    }

    /** Lets the background tasks answer and the main looper run what they post. */
    public static void esperar() throws InterruptedException {
        ThreadPoolExecutor tareas = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        ShadowLooper principal = shadowOf(Looper.getMainLooper());
        // Done after twelve quiet rounds in a row (time enough for the app's own threads too), ten seconds at most.
        for (int quieto = 0, i = 0; quieto < 12 && i < 400; i++) {
            boolean ocioso = principal.isIdle() && tareas.getActiveCount() == 0 && tareas.getQueue().isEmpty();
            principal.idle();
            quieto = ocioso ? quieto + 1 : 0;
            Thread.sleep(25);
        }
    }

    /** Waits, then opens each activity started meanwhile; returns the newest one, or actual if none was. */
    @SuppressWarnings("unchecked")
    public static Activity siguiente(Activity actual) throws Exception {
        esperar();
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            actual = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
            esperar();
        }
        return actual;
    }

    @Test
    public void inicio() throws Exception {
        prepararDispositivo();
        Activity a = siguiente(Robolectric.setupActivity(Inicio.class));
        imprimir(a);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String linea;
        while ((linea = in.readLine()) != null && !linea.trim().equals("salir")) {
            String[] p = linea.trim().split(" ", 3);
            int id = p.length > 1 ? a.getResources().getIdentifier(p[1], "id", a.getPackageName()) : 0;
            if (p[0].equals("pulsa") && id != 0) a.findViewById(id).performClick();
            else if (p[0].equals("escribe") && id != 0) ((EditText) a.findViewById(id)).setText(p.length > 2 ? p[2] : "");
            else if (p[0].equals("menu") && id != 0) shadowOf(a).clickMenuItem(id);
            else if (p[0].equals("boton") && ShadowAlertDialog.getLatestAlertDialog() != null)
                ShadowAlertDialog.getLatestAlertDialog().getButton(p.length > 1 && p[1].equals("no") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
            else System.out.println("?? " + linea);
            a = siguiente(a);
            imprimir(a);
        }
    }

    private static void imprimir(Activity a) {
        System.out.println("==== " + a.getClass().getSimpleName() + " ====");
        imprimir(a.getWindow().getDecorView(), a);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d != null && d.isShowing()) System.out.println("[dialogo] " + shadowOf(d).getTitle() + " " + (shadowOf(d).getMessage() != null ? shadowOf(d).getMessage() : ""));
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    private static void imprimir(View v, Activity a) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && v.getId() != View.NO_ID && v.getId() > 0x7f000000) {
            TextView t = (TextView) v;
            System.out.println("[" + a.getResources().getResourceEntryName(v.getId()) + "] " + (t.getText().length() > 0 ? t.getText() : "(" + t.getHint() + ")"));
        }
        if (v instanceof WebView) System.out.println("[web] " + shadowOf((WebView) v).getLastLoadedUrl());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) imprimir(((ViewGroup) v).getChildAt(i), a);
        }
    }
}
