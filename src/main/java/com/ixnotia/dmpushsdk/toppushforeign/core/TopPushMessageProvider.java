package com.ixnotia.dmpushsdk.toppushforeign.core;

import android.content.Context;

/**
 * Set on every manager by TopPushClient; the vendor receivers hand their messages to it.
 */
public interface TopPushMessageProvider {

    void onReceivePassThroughMessage(Context context, TopPushMessage message);

    void onNotificationMessageClicked(Context context, TopPushMessage message);
}
