/*
 * Exercises the photo screens: the category grid SegundoNivelFoto, the filtered grid
 * TercerNivelFoto, their maps, the rating dialogs and the detail screen. Photos are made with
 * Ayuda.foto, which leaves both a local file and a server record, as the delete test shows.
 * Records added only with RegistroFoto have no file. The grids and maps count only photos that
 * have a local file, so such records are skipped. Which screen opens is driven by the CARPETA and
 * FILTRO preferences, and each test follows the screens with Arranque.siguiente.
 */
package com.example.ourcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ourcity.host.Arranque;

/** Browsing a category, filtering, rating, the maps, the detail screen with zoom and delete. */
public class FotosTest extends ConServidor {
    /**
     * Set anew before each test, and used in every server query.
     */
    private String usuario;

    @Before
    public void usuario() throws Exception {
        // Starts a session for a fresh user whose category folders the photos are written into.
        usuario = Ayuda.sesionConCarpetas("633000000");
    }

    private Activity categoria(String carpeta) throws Exception {
        // SegundoNivelFoto reads the category from CARPETA, so the preference is set before the
        // activity starts. The result is the grid or, for an empty category, a screen with a web
        // view.
        new Utilidades(RuntimeEnvironment.getApplication()).setSharedPreferences("CARPETA", carpeta);
        return Arranque.siguiente(Robolectric.setupActivity(SegundoNivelFoto.class));
    }

    private static View celda(Activity a, int i) {
        // Builds a cell straight from the adapter with no view to recycle, so a cell can be
        // inspected without laying out the grid.
        GridView g = (GridView) a.findViewById(R.id.gridview);
        return g.getAdapter().getView(i, null, g);
    }

    private String fotosDelServidor(String seccion) throws Exception {
        // An empty filtro lists every photo of the section. An empty list comes back as [].
        return Ayuda.get("MostrarFotos?usuario=" + usuario + "&filtro=&seccion=" + seccion);
    }

    @Test
    public void laCategoriaMuestraSusFotosLocalesYSinFotosLaPantallaVacia() throws Exception {
        // Two photos have local files and a third exists only on the server, so the grid count of
        // 2 shows that server-only records are left out.
        Ayuda.foto(usuario, "Comer", 1700000000000L, "Buen precio", 3);
        Ayuda.foto(usuario, "Comer", 1700000001000L, "", 0);
        Ayuda.get("RegistroFoto?usuario=" + usuario + "&nombreFoto=Comer_1700000002000_0.jpg&longitud=0&latitud=0&comentario=&valoracion=1&orientacion=1");
        Activity a = categoria("Comer");
        assertEquals(2, ((GridView) a.findViewById(R.id.gridview)).getAdapter().getCount());
        View c = celda(a, 0);
        String texto = ((TextView) c.findViewById(R.id.distancia)).getText().toString();
        // The cell text gives the distance in Km and ends with the comment in quotes.
        assertTrue(texto, texto.startsWith("Está a ") && texto.contains("Km") && texto.endsWith("' Buen precio '"));
        // Rating 3 picks estrella3, and the Comer category picks its own location marker.
        assertEquals(R.drawable.estrella3, shadowOf(((ImageView) c.findViewById(R.id.imgValorar)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ubicacion_comer_35x47, shadowOf(((ImageView) c.findViewById(R.id.imgUbicacion)).getDrawable()).getCreatedFromResId());
        // A photo with an empty comment shows the placeholder text instead.
        assertTrue(((TextView) celda(a, 1).findViewById(R.id.distancia)).getText().toString().endsWith("' No has hecho ningún comentario '"));

        // Ver has no photos in this test, so the empty screen loads ops.html from the server.
        Activity vacia = categoria("Ver");
        assertEquals(Datos.SERVIDOR + "ops.html", shadowOf((WebView) vacia.findViewById(R.id.webViewInicio)).getLastLoadedUrl());
        assertTrue(Ayuda.get("ops.html").contains("<html>"));
    }

    @Test
    public void enLaPosicionDeLaFotoLaDistanciaEsCero() {
        // A point measured against itself gives exactly 0; the delta is 0.
        double[] aqui = {30.0148, -0.38};
        assertEquals(0, DatosGPS.getDistanciaEntrePuntos(aqui, aqui), 0);
    }

    @Test
    public void sinPosicionGuardadaLaCategoriaYElFiltroTomanLaPrimeraQueLlega() throws Exception {
        Ayuda.foto(usuario, "Comer", 1700000000000L, "Buen precio", 3);
        // With no stored position, the screen takes the first fix that arrives after it opened,
        // supplied here by Ayuda.posicion. That fix is passed on as posActual.
        Ayuda.sinPosicion();
        Activity grid = categoria("Comer");
        Ayuda.posicion(40.4168, -3.7038);
        shadowOf(grid).clickMenuItem(R.id.mubicacion);
        assertEquals(40.4168, shadowOf(grid).getNextStartedActivity().getDoubleArrayExtra("posActual")[0], 0);

        // FILTRO picks the comment that TercerNivelFoto shows.
        new Utilidades(grid).setSharedPreferences("FILTRO", "Buen precio");
        Ayuda.sinPosicion();
        Activity filtrada = Arranque.siguiente(Robolectric.setupActivity(TercerNivelFoto.class));
        Ayuda.posicion(41.3874, 2.1686);
        shadowOf(filtrada).clickMenuItem(R.id.mubicacion);
        assertEquals(41.3874, shadowOf(filtrada).getNextStartedActivity().getDoubleArrayExtra("posActual")[0], 0);
    }

    @Test
    public void elFiltroMuestraLasFotosDeUnComentarioFijoODeOtros() throws Exception {
        Ayuda.foto(usuario, "Beber", 1700000000000L, "Buen precio", 2);
        Ayuda.foto(usuario, "Beber", 1700000001000L, "Muy buen ambiente", 2);
        Ayuda.foto(usuario, "Beber", 1700000002000L, "Mi bar de siempre", 2);
        Activity grid = categoria("Beber");

        // Submenu item 1 is Buen precio for Beber, as the title shows. The filtered screen holds
        // just the one matching photo.
        Ayuda.submenu(grid, R.id.mfiltro, 1);
        Activity filtrada = Arranque.siguiente(grid);
        assertTrue(filtrada instanceof TercerNivelFoto);
        assertEquals("Buen precio", filtrada.getActionBar().getTitle());
        assertEquals(1, ((GridView) filtrada.findViewById(R.id.gridview)).getAdapter().getCount());

        // The item one past the fixed comments is Otros. It lists photos whose comment matches
        // none of the fixed ones, here only Mi bar de siempre.
        Ayuda.submenu(grid, R.id.mfiltro, Datos.comentariosBeber.length);
        Activity otros = Arranque.siguiente(grid);
        assertEquals("Otros", otros.getActionBar().getTitle());
        assertEquals(1, ((GridView) otros.findViewById(R.id.gridview)).getAdapter().getCount());
        assertTrue(((TextView) celda(otros, 0).findViewById(R.id.distancia)).getText().toString().contains("Mi bar de siempre"));
    }

    @Test
    public void valorarConYSinComentarioLlegaAlServidor() throws Exception {
        Ayuda.foto(usuario, "Ver", 1700000000000L, "Muy interesante", 1);
        Activity grid = categoria("Ver");

        // The first dialog sets the rating. A negative answer on the second dialog keeps the old
        // comment, so the server gets rating 4 with Muy interesante. The grid is then reopened as
        // a new SegundoNivelFoto.
        celda(grid, 0).findViewById(R.id.imgValorar).performClick();
        ((RatingBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ratBar)).setRating(4);
        Ayuda.boton(AlertDialog.BUTTON_POSITIVE);
        Ayuda.boton(AlertDialog.BUTTON_NEGATIVE);
        grid = Arranque.siguiente(grid);
        assertTrue(grid instanceof SegundoNivelFoto);
        assertTrue(fotosDelServidor("Ver").contains("\"comentario\":\"Muy interesante\",\"valoracion\":\"4\""));

        // This time opcion1 is chosen, which stores Vistas increibles as the comment along with
        // rating 5.
        celda(grid, 0).findViewById(R.id.imgValorar).performClick();
        ((RatingBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ratBar)).setRating(5);
        Ayuda.boton(AlertDialog.BUTTON_POSITIVE);
        ((RadioButton) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.opcion1)).setChecked(true);
        Ayuda.boton(AlertDialog.BUTTON_POSITIVE);
        Arranque.siguiente(grid);
        assertTrue(fotosDelServidor("Ver").contains("\"comentario\":\"Vistas increibles\",\"valoracion\":\"5\""));
    }

    @Test
    public void elMapaDeUnaFotoMuestraSuMarcadorYZoomMapaElDeSusExtras() throws Exception {
        Ayuda.foto(usuario, "Regalar", 1700000000000L, "Buen regalo", 2);
        Activity grid = categoria("Regalar");
        // The location icon opens Mapa. The map view is read as a TextView whose text lists each
        // marker with its comment, distance and coordinates.
        celda(grid, 0).findViewById(R.id.imgUbicacion).performClick();
        Activity mapa = Arranque.siguiente(grid);
        assertTrue(mapa instanceof Mapa);
        String marcadores = ((TextView) mapa.findViewById(R.id.map)).getText().toString();
        assertTrue(marcadores, marcadores.startsWith("Buen regalo - A ") && marcadores.contains("Km (39.48, -0.38)"));

        // Once the server record is gone, the icon stays on the grid and shows the download error
        // toast.
        Ayuda.get("EliminarFoto?usuario=" + usuario + "&nombreFoto=Regalar_1700000000000_0.jpg");
        celda(grid, 0).findViewById(R.id.imgUbicacion).performClick();
        assertTrue(Arranque.siguiente(grid) instanceof SegundoNivelFoto);
        assertEquals("Error en la descarga de la foto. Prueba más tarde", ShadowToast.getTextOfLatestToast());

        // ZoomMapa builds its single marker from the latitud, longitud and valoracion extras
        // alone.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ZoomMapa.class)
                .putExtra("latitud", 40.0).putExtra("longitud", -3.5).putExtra("valoracion", 3);
        Activity zoom = Robolectric.buildActivity(ZoomMapa.class, i).setup().get();
        assertEquals("Puntuación 3 (40.0, -3.5)\n", ((TextView) zoom.findViewById(R.id.map)).getText().toString());
    }

    @Test
    public void elMapaDeLaCategoriaYElFiltradoPonenUnMarcadorPorFotoLocal() throws Exception {
        Ayuda.foto(usuario, "Comer", 1700000000000L, "Bien ubicado", 1);
        Ayuda.foto(usuario, "Comer", 1700000001000L, "Buen precio", 4);
        Ayuda.get("RegistroFoto?usuario=" + usuario + "&nombreFoto=Comer_1700000002000_0.jpg&longitud=1&latitud=1&comentario=Buen+precio&valoracion=1&orientacion=1");
        Activity grid = categoria("Comer");
        // The category map gets one line per marker. There are three records but only two local
        // files, so two lines.
        shadowOf(grid).clickMenuItem(R.id.mubicacion);
        Activity mapa = Arranque.siguiente(grid);
        assertTrue(mapa instanceof SegundoNivelUbicacion);
        assertEquals(2, ((TextView) mapa.findViewById(R.id.map)).getText().toString().split("\n").length);

        // Item 0 is Buen precio for Comer, as the expected text shows. The server-only record with
        // the same comment still gets no marker.
        Ayuda.submenu(mapa, R.id.mfiltro, 0);
        Activity filtrado = Arranque.siguiente(mapa);
        assertTrue(filtrado instanceof TercerNivelUbicacion);
        assertEquals("Comentario: Buen precio (39.48, -0.38)\n", ((TextView) filtrado.findViewById(R.id.map)).getText().toString());
    }

    @Test
    public void elDetalleMuestraLaFotoAmpliaYBorra() throws Exception {
        String nombre = Ayuda.foto(usuario, "Comer", 1700000000000L, "Bien ubicado", 5);
        Activity grid = categoria("Comer");
        GridView g = (GridView) grid.findViewById(R.id.gridview);
        // Clicking the first cell opens the detail screen for that photo.
        g.performItemClick(celda(grid, 0), 0, 0);
        Activity detalle = Arranque.siguiente(grid);
        assertTrue(detalle instanceof DetalleFotoFragment);
        assertEquals("Donde comer..", ((TextView) detalle.findViewById(R.id.txtfrag1)).getText());
        // The date shown comes from Utilidades.getFechaFoto applied to the photo's file name.
        assertEquals("Foto realizada el día " + new Utilidades(detalle).getFechaFoto(nombre), ((TextView) detalle.findViewById(R.id.txtLibre)).getText());
        assertEquals("' Bien ubicado '", ((TextView) detalle.findViewById(R.id.txtComentarioFrag)).getText());
        assertNotNull(((BitmapDrawable) ((ImageView) detalle.findViewById(R.id.imgValoracionfrag2)).getDrawable()).getBitmap());

        // Tapping the photo opens ZoomFoto with the image loaded.
        detalle.findViewById(R.id.imgfrag1).performClick();
        Activity zoom = Arranque.siguiente(detalle);
        assertTrue(zoom instanceof ZoomFoto);
        assertNotNull(((ImageView) zoom.findViewById(R.id.imgZoomFoto)).getDrawable());

        // Confirming the delete removes the local file and the server record, then goes back to
        // the category grid.
        shadowOf(detalle).clickMenuItem(R.id.mborrar);
        Ayuda.boton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Arranque.siguiente(detalle) instanceof SegundoNivelFoto);
        assertFalse(new File(Datos.RUTA_APP + "Comer/" + nombre).exists());
        assertEquals("[]", fotosDelServidor("Comer"));
    }
}
