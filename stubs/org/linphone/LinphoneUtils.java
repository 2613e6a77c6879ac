// Stand-in for the linphone library (not served on Maven Central): the core's calls as a list.
package org.linphone;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LinphoneUtils {

    private LinphoneUtils() {
    }

    public static List<LinphoneCall> getLinphoneCalls(LinphoneCore lc) {
        return lc == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(lc.getCalls()));
    }
}
