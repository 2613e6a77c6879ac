package com.veltebex.vphone.http;

import android.content.Context;
import android.os.Handler;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCore;

/**
 * Run on each push: on the main thread, refreshes the SIP registration of the running core, so the
 * call the push announces can reach this phone. When no core runs yet, the SDK's init (which the
 * push starts) registers.
 */
public class PushTask {

    private final Context context;

    public PushTask(Context context) {
        this.context = context;
    }

    public void execute() {
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
                if (lc != null) {
                    lc.refreshRegisters();
                }
            }
        });
    }
}
