/*
 * The door SDK's log: debug lines go to logcat under the tag "SDKLog".
 */
package com.synotor.sdk;

import android.util.Log;

public class SDKLog {
    private static final String TAG = "SDKLog";

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
