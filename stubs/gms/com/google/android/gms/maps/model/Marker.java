/* Stand-in for Google Maps (a renderer and Google's servers, not to be had here): only the members OurCitY calls. */
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions opciones;

    public Marker(MarkerOptions opciones) {
        this.opciones = opciones;
    }

    public String getTitle() {
        return opciones.titulo;
    }

    public LatLng getPosition() {
        return opciones.posicion;
    }
}
