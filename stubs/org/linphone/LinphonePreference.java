// Stand-in for the linphone library (not served on Maven Central): the accounts of the core and its IPv6 switch, with the builder that saves a new account (which then registers).
package org.linphone;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneProxyConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LinphonePreference {

    /** The settings store the core reads (its rc file), shared by LinphonePreference and LinphonePreferences. */
    static final Map<String, Object> config = new ConcurrentHashMap<>();
    private static LinphonePreference instance;

    protected LinphonePreference() {
    }

    public static synchronized LinphonePreference instance() {
        if (instance == null) {
            instance = new LinphonePreference();
        }
        return instance;
    }

    public LinphoneCore getLc() {
        return LinphoneManager.getLcIfManagerNotDestroyedOrNull();
    }

    public boolean isUsingIpv6() {
        return Boolean.TRUE.equals(config.get("sip.ipv6"));
    }

    public void useIpv6(boolean enable) {
        config.put("sip.ipv6", enable);
    }

    public int getAccountCount() {
        LinphoneCore lc = getLc();
        return lc == null ? 0 : lc.getProxyConfigList().length;
    }

    public void deleteAccount(int n) {
        LinphoneCore lc = getLc();
        if (lc != null) {
            lc.removeProxyConfig(lc.getProxyConfigList()[n]);
        }
    }

    public static class AccountBuilder {

        private final LinphoneCore lc;
        private String username;
        private String userId;
        private String password;
        private String domain;
        private String expires;
        private String displayName;
        private LinphoneAddress.TransportType transport;

        public AccountBuilder(LinphoneCore lc) {
            this.lc = lc;
        }

        public AccountBuilder setUsername(String username) {
            this.username = username;
            return this;
        }

        public AccountBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public AccountBuilder setPassword(String password) {
            this.password = password;
            return this;
        }

        public AccountBuilder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public AccountBuilder setExpires(String expires) {
            this.expires = expires;
            return this;
        }

        public AccountBuilder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public AccountBuilder setTransport(LinphoneAddress.TransportType transport) {
            this.transport = transport;
            return this;
        }

        /** Adds the credentials and the account to the core, which registers it. */
        public void saveNewAccount() throws LinphoneCoreException {
            if (username == null || username.length() == 0 || domain == null || domain.length() == 0) {
                throw new LinphoneCoreException("An account needs a username and a domain");
            }
            // Only TCP reaches the address, so any other transport, TLS included, is dropped,
            // whereas linphone's builder sets the chosen transport on the proxy address.
            LinphoneAddress identity = lc.interpretUrl("sip:" + username + "@" + domain
                    + (transport == LinphoneAddress.TransportType.LinphoneTransportTcp ? ";transport=tcp" : ""));
            identity.setDisplayName(displayName);
            int expiry = 3600;
            try {
                expiry = Integer.parseInt(expires);
            } catch (NumberFormatException ignored) {
            }
            lc.addAuthInfo(new LinphoneAuthInfo(username, userId, password, domain));
            lc.addProxyConfig(new LinphoneProxyConfig(identity, expiry));
        }
    }
}
