/*
 * Stand-in for the Honor push SDK's HonorMessageService, which can't be had here: the base of the
 * app's service that Honor push calls with new tokens and data messages.
 */
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HonorMessageService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(HonorPushDataMsg message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
