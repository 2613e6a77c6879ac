/*
 * An immutable holder that keeps ip, port and domain exactly as passed, with no parsing or checks,
 * so a null argument stays null.
 */
package com.ixnotia.utils;

/**
 * One server address for ChangeServerUtil: ip, port and domain.
 */
public class ServerContainer {

    private final String serverIp;
    /**
     * The port is kept as text, like DMConstants.PORT.
     */
    private final String serverPort;
    private final String serverDomain;

    public ServerContainer(String serverIp, String serverPort, String serverDomain) {
        this.serverIp = serverIp;
        this.serverPort = serverPort;
        this.serverDomain = serverDomain;
    }

    public String getServerIp() {
        return serverIp;
    }

    public String getServerPort() {
        return serverPort;
    }

    public String getServerDomain() {
        return serverDomain;
    }
}
