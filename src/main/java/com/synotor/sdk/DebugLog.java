/*
 * Debug lines of AppApi, written to logcat under the tag "DebugLog".
 */
package com.synotor.sdk;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "DebugLog";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
