package com.veltebex.vphone.entity.network;

/**
 * A server answer with no body: ret 0 on success, and msg.
 */
public class SimpleResponse {

    public int ret;

    public String msg;

    @Override
    public String toString() {
        return "{ret=" + ret + ", msg='" + msg + "'}";
    }
}
