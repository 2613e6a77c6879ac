/*
 * Holds a lazily created singleton that, once initNotifyHeloer is called, keeps the application
 * context and the NotificationManager and clears any pending notification with id 1.
 */
package com.veltebex.vphone.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import com.veltebex.vphone.activity.Act_CallIncoming;

import org.linphone.mediastream.Version;

public class DMNotifyHelper {

    public static int notifcationsPriority;

    static {
        Version.sdkAboveOrEqual(16);
        notifcationsPriority = 0;
    }

    private Context mAppContext;
    private NotificationManager mNM;
    private Class<? extends Activity> incomingReceivedActivity = Act_CallIncoming.class;

    private DMNotifyHelper() {
    }

    /**
     * The holder class loads on the first call, so class initialization creates the instance
     * lazily and thread-safely.
     */
    public static DMNotifyHelper getInstance() {
        return NotifyInstanceHolder.INSTANCE;
    }

    public void initNotifyHeloer(Context context) {
        mAppContext = context.getApplicationContext();
        mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only the notification posted with id 1; any others stay.
        mNM.cancel(1);
    }

    private static class NotifyInstanceHolder {
        private static final DMNotifyHelper INSTANCE = new DMNotifyHelper();
    }
}
