// Stand-in for the linphone library (not served on Maven Central): one SIP account the core registers, with its state and error.
package org.linphone.core;

public class LinphoneProxyConfig {

    final LinphoneAddress identity;
    final int expires;
    volatile LinphoneCore.RegistrationState state = LinphoneCore.RegistrationState.RegistrationNone;
    volatile Reason error = Reason.None;

    public LinphoneProxyConfig(LinphoneAddress identity, int expires) {
        this.identity = identity;
        this.expires = expires;
    }

    public Reason getError() {
        return error;
    }
}
