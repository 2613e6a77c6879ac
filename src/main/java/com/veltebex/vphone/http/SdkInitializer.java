package com.veltebex.vphone.http;

import android.content.Context;
import android.content.Intent;

import com.veltebex.vphone.service.KeepAliveService;
import com.veltebex.vphone.utils.DMLogUtils;

/**
 * The last step of the SDK's init: starts KeepAliveService, which keeps the process alive
 * (START_STICKY) and nothing else starts.
 */
public class SdkInitializer {

    private static final SdkInitializer INSTANCE = new SdkInitializer();

    public static SdkInitializer getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        try {
            context.startService(new Intent(context, KeepAliveService.class));
        } catch (IllegalStateException e) {
            // Android refuses to start a background service while the app is in the background.
            DMLogUtils.e("SdkInitializer", "KeepAliveService not started: " + e);
        }
    }
}
