/*
 * Stand-in for the heytap (OPPO) push SDK's CompatibleDataMessageCallbackService, which can't be
 * had here: the base of the app's service for pass-through messages on older systems.
 */
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CompatibleDataMessageCallbackService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
