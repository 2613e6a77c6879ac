// Stand-in for the linphone library (not served on Maven Central): a codec the core offers, enabled or not.
package org.linphone.core;

public class PayloadType {

    private final String mime;
    boolean enabled = true;

    PayloadType(String mime) {
        this.mime = mime;
    }

    public String getMime() {
        return mime;
    }
}
