/* Stand-in for Google Play services (a host service and Google's servers, not to be had here): only the members OurCitY calls. */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
