/* Stand-in for Google Play services fused location (a host service, not to be had here): only the members OurCitY calls; it reads the device's last known location and follows its GPS fixes. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> escuchas = new HashMap<LocationListener, android.location.LocationListener>();

    private static LocationManager gestor(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The device's last known location, from GPS, else from the network. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = gestor(client);
        Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return gps != null ? gps : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    /** Hands the listener the last known location on the main looper, then each new GPS fix, until it is removed. */
    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        android.location.LocationListener gps = listener::onLocationChanged;
        removeLocationUpdates(client, listener);
        escuchas.put(listener, gps);
        gestor(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gps, Looper.getMainLooper());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Location l = getLastLocation(client);
                if (l != null && escuchas.containsKey(listener)) listener.onLocationChanged(l);
            }
        });
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener gps = escuchas.remove(listener);
        if (gps != null) gestor(client).removeUpdates(gps);
    }
}
