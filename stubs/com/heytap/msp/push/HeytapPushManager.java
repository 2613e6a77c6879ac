/*
 * Stand-in for the heytap (OPPO) push SDK's HeytapPushManager, which can't be had here: on an
 * OPPO, realme or OnePlus phone, once initialised, registering with the app key and secret gives
 * this app a registration id through the callback (response code 0; -1 when not initialised or
 * without key or secret).
 */
package com.heytap.msp.push;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.heytap.msp.push.callback.ICallBackResultService;
import com.veltebex.stubs.VendorPush;

public class HeytapPushManager {

    private static boolean sInitialized;
    private static String sRegisterId;

    public static boolean isSupportPush(Context context) {
        String brand = Build.MANUFACTURER.toLowerCase();
        return brand.equals("oppo") || brand.equals("realme") || brand.equals("oneplus");
    }

    public static void init(Context context, boolean debug) {
        sInitialized = true;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        if (!sInitialized || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            callback.onRegister(-1, "", context.getPackageName(), "");
            return;
        }
        if (sRegisterId == null) {
            sRegisterId = VendorPush.token("oppo");
        }
        callback.onRegister(0, sRegisterId, context.getPackageName(), "");
    }
}
