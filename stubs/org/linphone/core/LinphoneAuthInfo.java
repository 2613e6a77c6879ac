// Stand-in for the linphone library (not served on Maven Central): the credentials the core answers the SIP server's challenge with.
package org.linphone.core;

public class LinphoneAuthInfo {

    final String username;
    final String userId;
    final String password;
    final String domain;

    public LinphoneAuthInfo(String username, String userId, String password, String domain) {
        this.username = username;
        this.userId = userId;
        this.password = password;
        this.domain = domain;
    }
}
