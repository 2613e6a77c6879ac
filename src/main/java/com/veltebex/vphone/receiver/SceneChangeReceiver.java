/*
 * Restarts the SDK in the background on any received broadcast when auto-start is enabled and the
 * last login had succeeded.
 */
package com.veltebex.vphone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.veltebex.vphone.handler.Run;
import com.veltebex.vphone.handler.runable.Action;
import com.veltebex.vphone.inter.DMVPhoneManager;
import com.veltebex.vphone.utils.DMLogUtils;
import com.veltebex.vphone.utils.DMSPUtils;

public class SceneChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DMLogUtils.e("SceneChangeReceiver", "onReceive...");
        if ("1".equals(DMSPUtils.getString("dm_auto_start", "1", DMVPhoneManager.getInstance().getContext()))) {
            // Stored flag of a previous successful login; it defaults to false, so nothing happens
            // before a first login.
            boolean needLogin = DMSPUtils.getBoolean("dm_isloginsuccess", false, context);
            if (needLogin) {
                // The restart runs off the main thread, on which onReceive is called.
                Run.onBackground(new Action() {
                    @Override
                    public void call() {
                        DMVPhoneManager.getInstance().checkLoginExpiry();
                    }
                });
            }
        } else {
            Log.e("receive", "SceneChangeReceiver 自启动服务已关闭");
        }
    }
}
