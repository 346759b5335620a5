/* Stand-in for Google Play services Drive (Google's servers, not to be had here): only the members OurCitY calls; the files live in a local folder. */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Works on the local folder behind its id, naming each child by its title; the client argument is
 * ignored throughout.
 */
public class DriveFolder extends DriveResource {

    DriveFolder(DriveId id) {
        super(id);
    }

    public PendingResult<DriveApi.MetadataBufferResult> listChildren(GoogleApiClient client) {
        File[] hijos = id.fichero.listFiles();
        List<Metadata> lista = new ArrayList<Metadata>();
        if (hijos != null) {
            Arrays.sort(hijos);
            for (File f : hijos) lista.add(new Metadata(f));
        }
        return new PendingResult<DriveApi.MetadataBufferResult>(new DriveApi.MetadataBufferResult(new MetadataBuffer(lista)));
    }

    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet cambios) {
        File carpeta = new File(id.fichero, cambios.titulo);
        // A folder with the same title is reused here, and createFile overwrites a file with the
        // same title, unlike Drive, which keeps several items under one title.
        boolean ok = carpeta.isDirectory() || carpeta.mkdirs();
        return new PendingResult<DriveFolderResult>(new DriveFolderResult(new Status(ok), new DriveFolder(new DriveId(carpeta))));
    }

    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet cambios, DriveContents contents) {
        File fichero = new File(id.fichero, cambios.titulo);
        boolean ok = true;
        try (FileOutputStream fos = new FileOutputStream(fichero)) {
            fos.write(contents.bytes());
        } catch (IOException e) {
            ok = false;
        }
        return new PendingResult<DriveFileResult>(new DriveFileResult(new Status(ok)));
    }

    public static class DriveFolderResult {
        private final Status status;
        private final DriveFolder folder;

        DriveFolderResult(Status status, DriveFolder folder) {
            this.status = status;
            this.folder = folder;
        }

        public Status getStatus() {
            return status;
        }

        public DriveFolder getDriveFolder() {
            return folder;
        }
    }

    public static class DriveFileResult {
        private final Status status;

        DriveFileResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }
}
