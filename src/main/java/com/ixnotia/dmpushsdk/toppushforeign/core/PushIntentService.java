package com.ixnotia.dmpushsdk.toppushforeign.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The push intent service class handed to TopPushClient. Messages are published in-process by
 * TopPushClient, so nothing binds to it.
 */
public class PushIntentService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
