package com.example.ourcity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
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

    /** A new user logged in on this phone, its photo folders made; returns its name. */
    static String sesionConCarpetas(String telefono) throws IOException {
        String u = usuario(telefono);
        sesion(u);
        new Utilidades(RuntimeEnvironment.getApplication()).crearCarpetas();
        return u;
    }

    /** Clicks a button of the open dialog and lets its listener run. */
    static void boton(int cual) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(cual).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a menu item's submenu, as the action bar does, and picks one of its items. */
    static void submenu(Activity a, int item, int opcion) {
        Menu m = new PopupMenu(a, a.getWindow().getDecorView()).getMenu();
        a.onCreateOptionsMenu(m);
        m.performIdentifierAction(item, 0);
        m.findItem(item).getSubMenu().performIdentifierAction(opcion, 0);
    }

    /** A photo of the user: its record on the server and its picture in its local folder. */
    static String foto(String usuario, String carpeta, long millis, String comentario, int valoracion) throws IOException {
        String nombre = carpeta + "_" + millis + "_0.jpg";
        get("RegistroFoto?usuario=" + usuario + "&nombreFoto=" + nombre + "&longitud=-0.38&latitud=39.48&comentario="
                + URLEncoder.encode(comentario, "UTF-8") + "&valoracion=" + valoracion + "&orientacion=1");
        try (FileOutputStream fos = new FileOutputStream(Datos.RUTA_APP + carpeta + "/" + nombre)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, fos);
        }
        return nombre;
    }

    /** A contact in the phone's contacts whose birthday is today, born in anyo ("-" for a birthday stored without its year). */
    static void cumpleHoy(String nombre, String anyo) {
        Calendar hoy = Calendar.getInstance();
        ContentValues v = new ContentValues();
        v.put(Event.DISPLAY_NAME, nombre);
        v.put(ContactsContract.Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
        v.put(Event.START_DATE, String.format("%s-%02d-%02d", anyo, hoy.get(Calendar.MONTH) + 1, hoy.get(Calendar.DAY_OF_MONTH)));
        v.put(Event.TYPE, Event.TYPE_BIRTHDAY);
        contacto(v);
    }

    /** A contact in the phone's contacts with a phone number. */
    static void contacto(String nombre, String telefono) {
        ContentValues v = new ContentValues();
        v.put(Phone.DISPLAY_NAME, nombre);
        v.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        v.put(Phone.NUMBER, telefono);
        v.put(Phone.TYPE, Phone.TYPE_MOBILE);
        contacto(v);
    }

    private static void contacto(ContentValues v) {
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
    }

    /** The notification posted with this id, or null. */
    static Notification aviso(int id) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    /** The device has no last known location until the next GPS fix. */
    static void sinPosicion() {
        shadowOf(gps()).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
    }

    /** A new GPS fix reaches the device. */
    static void posicion(double latitud, double longitud) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitud);
        l.setLongitude(longitud);
        l.setTime(System.currentTimeMillis());
        shadowOf(gps()).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static LocationManager gps() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    static void escribir(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }
}
