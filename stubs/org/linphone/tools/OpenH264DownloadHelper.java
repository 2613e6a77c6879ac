// Stand-in for the linphone library (not served on Maven Central): where the OpenH264 plug-in library is kept.
package org.linphone.tools;

import android.content.Context;

import java.io.File;

public class OpenH264DownloadHelper {

    private final Context context;

    public OpenH264DownloadHelper(Context context) {
        this.context = context;
    }

    public String getFullPathLib() {
        return context.getFilesDir().getAbsolutePath() + File.separator + "libopenh264.so";
    }
}
