/* Stand-in for Google Play services fused location (a host service, not to be had here): only the members OurCitY calls; it reads the device's last known location. */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
