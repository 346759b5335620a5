/* Stand-in for Google Play services Drive (Google's servers, not to be had here): only the members OurCitY calls; the files live in a local folder. */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

/** New contents are written to memory until createFile stores them; opened contents read the file. */
public class DriveContents {
    private final File fichero;
    private final ByteArrayOutputStream nuevos = new ByteArrayOutputStream();

    DriveContents(File fichero) {
        this.fichero = fichero;
    }

    public OutputStream getOutputStream() {
        return nuevos;
    }

    public InputStream getInputStream() {
        try {
            return new FileInputStream(fichero);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public void discard(GoogleApiClient client) {
        nuevos.reset();
    }

    byte[] bytes() {
        return nuevos.toByteArray();
    }
}
