/* Stand-in for Google Play services Drive (Google's servers, not to be had here): only the members OurCitY calls; the files live in a local folder. */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class DriveFile extends DriveResource {
    public static final int MODE_READ_ONLY = 268435456;

    DriveFile(DriveId id) {
        super(id);
    }

    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, Object progressListener) {
        boolean existe = id.fichero.isFile();
        return new PendingResult<DriveApi.DriveContentsResult>(
                new DriveApi.DriveContentsResult(new Status(existe), existe ? new DriveContents(id.fichero) : null));
    }
}
