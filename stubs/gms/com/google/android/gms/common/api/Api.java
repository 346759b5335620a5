/* Stand-in for Google Play services (a host service and Google's servers, not to be had here): only the members OurCitY calls. */
package com.google.android.gms.common.api;

public final class Api {
    private final String nombre;

    public Api(String nombre) {
        this.nombre = nombre;
    }

    @Override
    public String toString() {
        return nombre;
    }
}
