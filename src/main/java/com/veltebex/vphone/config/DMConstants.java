package com.veltebex.vphone.config;

/**
 * Server defaults used when the config file (R.raw.dmconfig_default, changed through
 * com.ixnotia.utils.ChangeServerUtil) names no server. They are placeholders: an app sets its own
 * video (SIP) and app servers.
 */
public class DMConstants {

    public static String PORT = "5060";

    private static final String DOMAIN = "vphone.server.invalid";

    private static final String URL_BASE = "http://app.server.invalid";

    public static String getDOMAIN() {
        return DOMAIN;
    }

    public static String getUrlBase() {
        return URL_BASE;
    }
}
