/* Stand-in for Google Play services Drive (Google's servers, not to be had here): only the members OurCitY calls; the files live in a local folder. */
package com.google.android.gms.drive;

import java.io.File;

public final class DriveId {
    final File fichero;

    DriveId(File fichero) {
        this.fichero = fichero;
    }
}
