/*
 * Stand-in for the Honor push SDK's HonorPushDataMsg, which can't be had here: a data message's
 * payload.
 */
package com.hihonor.push.sdk;

public class HonorPushDataMsg {

    private final String mData;

    public HonorPushDataMsg(String data) {
        mData = data;
    }

    public String getData() {
        return mData;
    }
}
