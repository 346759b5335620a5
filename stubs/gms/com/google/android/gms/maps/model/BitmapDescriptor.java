/* Stand-in for Google Maps (a renderer and Google's servers, not to be had here): only the members OurCitY calls. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int idRecurso;

    BitmapDescriptor(int idRecurso) {
        this.idRecurso = idRecurso;
    }
}
