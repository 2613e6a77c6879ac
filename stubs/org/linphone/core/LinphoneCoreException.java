// Stand-in for the linphone library (not served on Maven Central): what the core throws when it can't do what it was asked.
package org.linphone.core;

public class LinphoneCoreException extends Exception {

    public LinphoneCoreException(String message) {
        super(message);
    }
}
