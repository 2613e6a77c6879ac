/*
 * Registers and sends the upgrade broadcasts so that both sides use one permission: the package
 * name plus ".BLUETOOTH_UPGRADE". Receivers then accept only senders that hold this permission,
 * and sent intents reach only this app's receivers that hold it.
 */
package com.veltebex.doormasterupgradelibrary.upgradeutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * This final class is used to send and receive the broadcasts
 * used by this application.
 */
@SuppressWarnings("WeakerAccess")
public final class UpgradeBroadcasts {
    private UpgradeBroadcasts() {
    }

    // Suffix appended to the end of the package name
    // to create a custom permission for this application's
    // internal broadcast messages.
    private static final String PERMISSION_SUFFIX = ".BLUETOOTH_UPGRADE";

    /**
     * Register a {@link BroadcastReceiver} as a local message listener.
     */
    public static void registerReceiver(Context context,
                                        BroadcastReceiver receiver,
                                        IntentFilter filter) {

        // With a null handler, onReceive runs on the main thread.
        context.registerReceiver(receiver, filter, getPermission(context), null);
    }

    /**
     * Send a message broadcast within the scope of the application.<p/>
     * Note: An intent must include an {@code action} string, <i>e.g.,</i>
     * {@code new Intent(MY_ACTION_STRING)}.
     */
    public static void send(Context context, Intent intent) {

        // Setting the package keeps the broadcast inside this app. Note that the intent passed in
        // is itself modified.
        intent.setPackage(context.getPackageName());

        context.sendBroadcast(intent, getPermission(context));
    }

    private static String getPermission(Context context) {
        return context.getPackageName() + PERMISSION_SUFFIX;
    }

}
