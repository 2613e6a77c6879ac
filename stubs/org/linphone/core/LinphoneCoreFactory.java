// Stand-in for the linphone library (not served on Maven Central): the factory; here only its log-collection switch, which makes the core log its events.
package org.linphone.core;

public class LinphoneCoreFactory {

    private static final LinphoneCoreFactory INSTANCE = new LinphoneCoreFactory();

    volatile boolean logCollection;

    public static LinphoneCoreFactory instance() {
        return INSTANCE;
    }

    public void enableLogCollection(boolean enable) {
        logCollection = enable;
    }
}
