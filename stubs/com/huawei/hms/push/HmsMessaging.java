/*
 * Stand-in for Huawei HMS Push Kit's HmsMessaging, which can't be had here: with auto-init on,
 * the push service gives this app a token and hands it to the app's HmsMessageService.
 */
package com.huawei.hms.push;

import android.content.Context;
import android.os.Bundle;

import com.veltebex.stubs.VendorPush;

public class HmsMessaging {

    static final String ACTION_MESSAGING_EVENT = "com.huawei.push.action.MESSAGING_EVENT";

    private static boolean sAutoInitEnabled;
    private static String sToken;

    private final Context mContext;

    private HmsMessaging(Context context) {
        mContext = context;
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging(context);
    }

    public void setAutoInitEnabled(boolean enable) {
        sAutoInitEnabled = enable;
        if (enable) {
            if (sToken == null) {
                sToken = VendorPush.token("hms");
            }
            HmsMessageService service = VendorPush.declared(mContext, ACTION_MESSAGING_EVENT, HmsMessageService.class, true);
            if (service != null) {
                service.onNewToken(sToken, new Bundle());
            }
        }
    }

    public boolean isAutoInitEnabled() {
        return sAutoInitEnabled;
    }
}
