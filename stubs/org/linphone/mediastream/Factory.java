// Stand-in for the linphone library (not served on Maven Central): the media-streamer factory: which filters are enabled; the OpenH264 ones exist only once their plug-in library is in place.
package org.linphone.mediastream;

import android.content.Context;

import org.linphone.tools.OpenH264DownloadHelper;

import java.io.File;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Factory {

    private final Context context;
    private final Set<String> enabled = ConcurrentHashMap.newKeySet();

    public Factory(Context context) {
        this.context = context;
    }

    public void enableFilterFromName(String name, boolean enable) {
        if (enable) {
            enabled.add(name);
        } else {
            enabled.remove(name);
        }
    }

    public boolean filterFromNameEnabled(String name) {
        if (name.startsWith("MSOpenH264") && !new File(new OpenH264DownloadHelper(context).getFullPathLib()).exists()) {
            return false;
        }
        return enabled.contains(name);
    }
}
