/*
 * Stand-in for Huawei HMS Push Kit's RemoteMessage, which can't be had here: a data message's
 * payload.
 */
package com.huawei.hms.push;

public class RemoteMessage {

    private final String mData;

    public RemoteMessage(String data) {
        mData = data;
    }

    public String getData() {
        return mData;
    }
}
