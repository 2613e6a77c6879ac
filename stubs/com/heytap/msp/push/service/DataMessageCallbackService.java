/*
 * Stand-in for the heytap (OPPO) push SDK's DataMessageCallbackService, which can't be had here:
 * the base of the app's service for pass-through messages.
 */
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DataMessageCallbackService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
