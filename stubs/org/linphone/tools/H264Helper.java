// Stand-in for the linphone library (not served on Maven Central): switches the core's H.264 filters between OpenH264 and MediaCodec.
package org.linphone.tools;

import org.linphone.core.LinphoneCore;
import org.linphone.mediastream.Factory;

public class H264Helper {

    public static final String MODE_OPENH264 = "OpenH264";
    public static final String MODE_MEDIA_CODEC = "MediaCodec";

    public static void setH264Mode(String mode, LinphoneCore lc) {
        boolean openH264 = MODE_OPENH264.equals(mode);
        Factory factory = lc.getMSFactory();
        for (String end : new String[]{"Enc", "Dec"}) {
            factory.enableFilterFromName("MSOpenH264" + end, openH264);
            factory.enableFilterFromName("MSMediaCodecH264" + end, !openH264);
        }
    }
}
