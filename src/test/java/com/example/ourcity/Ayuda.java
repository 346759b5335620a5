package com.example.ourcity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Test helpers: the server stand-in over HTTP, fresh users, the session, typing into fields. */
final class Ayuda {
    private static final AtomicInteger contador = new AtomicInteger();

    static String get(String ruta) throws IOException {
        try (InputStream is = new URL(Datos.SERVIDOR + ruta).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            is.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    /** Registers a new user on the server with the given phone; returns its name. */
    static String usuario(String telefono) throws IOException {
        String u = "user" + System.nanoTime() % 100000 + "_" + contador.incrementAndGet();
        get("RegistroUsuario?usuario=" + u + "&contrasenya=pw&correo=" + u + "@ourcity.es&telefono=" + telefono);
        return u;
    }

    static void sesion(String usuario) {
        Utilidades ut = new Utilidades(RuntimeEnvironment.getApplication());
        ut.setSharedPreferences("USUARIO", usuario);
        ut.setSharedPreferences("LOGIN", true);
    }

    /** Clicks a button of the open dialog and lets its listener run. */
    static void boton(int cual) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(cual).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void escribir(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }
}
