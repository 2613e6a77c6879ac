/*
 * Stand-in for the Honor push SDK's HonorPushClient, which can't be had here: on an Honor phone,
 * once initialised, it gives this app a push token through the callback.
 */
package com.hihonor.push.sdk;

import android.content.Context;
import android.os.Build;

import com.veltebex.stubs.VendorPush;

public class HonorPushClient {

    private static final HonorPushClient sInstance = new HonorPushClient();

    private boolean mInitialized;
    private String mToken;

    public static HonorPushClient getInstance() {
        return sInstance;
    }

    public boolean checkSupportHonorPush(Context context) {
        return "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void init(Context context, boolean autoInitEnabled) {
        mInitialized = true;
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        if (!mInitialized) {
            callback.onFailure(-1, "not initialised");
            return;
        }
        if (mToken == null) {
            mToken = VendorPush.token("honor");
        }
        callback.onSuccess(mToken);
    }
}
