package com.veltebex.vphone.entity.network;

/**
 * The SIP account the server hands out with a call: account, password and "host:port".
 */
public class SipServerParam {

    public String sipAccount;

    public String sipPwd;

    public String sipServer;
}
