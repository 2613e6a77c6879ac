// Stand-in for the linphone library (not served on Maven Central): why a registration failed.
package org.linphone.core;

public enum Reason {
    None, BadCredentials, Unauthorized, IOError
}
