/*
 * Turns the screen on, dimmed, by acquiring a wake lock that is created once per instance.
 */
package com.veltebex.vphone.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * make the device screen light up
 */

public class DMWakeAndLock {
     PowerManager pm;
     PowerManager.WakeLock wakeLock;
     Context context;
    public DMWakeAndLock(Context context){
        this.context = context;
        pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock switch the screen on rather than only
        // keeping it on.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                |PowerManager.ACQUIRE_CAUSES_WAKEUP, "WakeAndLock");

    }
    //点亮
    public  void screenOn()
    {
        // Acquired without a timeout, so the lock stays held until release is called on wakeLock.
        wakeLock.acquire();
        DMLogUtils.i("DMWakeAndLock","screenOn");
    }
}
