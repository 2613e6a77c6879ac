package com.ixnotia.dmpushsdk.toppushforeign.core;

/**
 * Hears the messages and tokens of every vendor channel.
 */
public interface TopPushListener {

    void onReceivePassThroughMessage(TopPushMessage message);

    void onNotificationMessageClicked(TopPushMessage message);

    void onNotificationMessageArrived(TopPushMessage message);

    //brand: the vendor channel's name, token: its token or regId
    void onReceiveCID(String brand, String token);
}
