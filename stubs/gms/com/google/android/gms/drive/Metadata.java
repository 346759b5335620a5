/* Stand-in for Google Play services Drive (Google's servers, not to be had here): only the members OurCitY calls; the files live in a local folder. */
package com.google.android.gms.drive;

import java.io.File;

public class Metadata {
    private final File fichero;

    Metadata(File fichero) {
        this.fichero = fichero;
    }

    public String getTitle() {
        return fichero.getName();
    }

    public boolean isFolder() {
        return fichero.isDirectory();
    }

    public DriveId getDriveId() {
        return new DriveId(fichero);
    }
}
