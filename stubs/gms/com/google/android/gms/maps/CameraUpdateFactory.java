/* Stand-in for Google Maps (a renderer and Google's servers, not to be had here): only the members OurCitY calls. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLng(LatLng destino) {
        return new CameraUpdate(destino, null);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom);
    }
}
