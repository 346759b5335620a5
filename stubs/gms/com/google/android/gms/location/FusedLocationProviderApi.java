/* Stand-in for Google Play services fused location (a host service, not to be had here): only the members OurCitY calls; it reads the device's last known location. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashSet;
import java.util.Set;

public class FusedLocationProviderApi {
    private final Set<LocationListener> escuchas = new HashSet<LocationListener>();

    /** The device's last known location, from GPS, else from the network. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return gps != null ? gps : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    /** Hands the listener the last known location on the main looper, unless it is removed first. */
    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        escuchas.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Location l = getLastLocation(client);
                if (l != null && escuchas.contains(listener)) listener.onLocationChanged(l);
            }
        });
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        escuchas.remove(listener);
    }
}
