/* Stand-in for Google Maps (a renderer and Google's servers, not to be had here): only the members OurCitY calls. */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** Keeps the markers and the camera, and writes the markers, a line each, into the fragment's view. */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> marcadores = new ArrayList<Marker>();
    private final TextView vista;
    private LatLng centro;
    private float zoom;

    GoogleMap(TextView vista) {
        this.vista = vista;
    }

    public void setMapType(int tipo) {
    }

    public void setMyLocationEnabled(boolean activada) {
    }

    public Marker addMarker(MarkerOptions opciones) {
        Marker m = new Marker(opciones);
        marcadores.add(m);
        pintar();
        return m;
    }

    public void clear() {
        marcadores.clear();
        pintar();
    }

    public void moveCamera(CameraUpdate cambio) {
        if (cambio.destino != null) centro = cambio.destino;
        if (cambio.zoom != null) zoom = cambio.zoom;
    }

    public void animateCamera(CameraUpdate cambio) {
        moveCamera(cambio);
    }

    private void pintar() {
        StringBuilder sb = new StringBuilder();
        for (Marker m : marcadores) {
            sb.append(m.getTitle()).append(" (").append(m.getPosition().latitude).append(", ").append(m.getPosition().longitude).append(")\n");
        }
        vista.setText(sb.toString());
    }
}
