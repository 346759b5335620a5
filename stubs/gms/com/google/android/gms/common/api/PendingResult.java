/* Stand-in for Google Play services (a host service and Google's servers, not to be had here): only the members OurCitY calls. */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** A result worked out when asked for, handed to its callback on the main looper. */
public final class PendingResult<R> {
    private final R resultado;

    public PendingResult(R resultado) {
        this.resultado = resultado;
    }

    public void setResultCallback(final ResultCallback<R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onResult(resultado);
            }
        });
    }
}
