// Stand-in for the linphone library (not served on Maven Central): a SIP address (sip:user@host:port;params, or sip:host:port).
package org.linphone.core;

public class LinphoneAddress {

    public enum TransportType {
        LinphoneTransportTcp
    }

    private final String userName;
    private final String domain;
    private final int port;
    private String displayName;

    LinphoneAddress(String userName, String domain, int port) {
        this.userName = userName;
        this.domain = domain;
        this.port = port;
    }

    static LinphoneAddress parse(String uri) {
        String s = uri.trim();
        if (s.startsWith("sip:")) {
            s = s.substring(4);
        }
        int semi = s.indexOf(';');
        if (semi >= 0) {
            s = s.substring(0, semi);
        }
        int at = s.indexOf('@');
        String[] hostPort = s.substring(at + 1).split(":");
        int port = 0;
        if (hostPort.length > 1) {
            try {
                port = Integer.parseInt(hostPort[1]);
            } catch (NumberFormatException ignored) {
            }
        }
        return new LinphoneAddress(at >= 0 ? s.substring(0, at) : null, hostPort[0], port);
    }

    public String getUserName() {
        return userName;
    }

    public String getDomain() {
        return domain;
    }

    public int getPort() {
        return port;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return "sip:" + (userName != null ? userName + "@" : "") + domain + (port > 0 ? ":" + port : "");
    }
}
