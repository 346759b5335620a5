/* Stand-in for Google Play services fused location (a host service, not to be had here): only the members OurCitY calls; it reads the device's last known location. */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
