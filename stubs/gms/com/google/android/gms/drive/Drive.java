/* Stand-in for Google Play services Drive (Google's servers, not to be had here): only the members OurCitY calls; the files live in a local folder. */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

import java.io.File;

public final class Drive {
    public static final Api API = new Api("Drive.API");
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final DriveApi DriveApi = new DriveApi();

    /** The local folder that plays the user's Drive: the ourcity.drive system property, else a temp folder. */
    static File raiz() {
        File raiz = new File(System.getProperty("ourcity.drive", System.getProperty("java.io.tmpdir") + File.separator + "ourcity-drive"));
        raiz.mkdirs();
        return raiz;
    }
}
