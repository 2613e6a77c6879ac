/*
 * Receives vivo SDK callbacks. A new registration id goes to TopPushClient.onReceiveCID under the
 * "vivo" channel name, the same route registerPush uses, and is then logged with that name as tag.
 */
package com.ixnotia.dmpushsdk.toppushforeign.vivo;

import android.content.Context;

import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushClient;
import com.ixnotia.dmpushsdk.toppushforeign.utils.DMLogUtils;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoMessageRecevier extends OpenClientPushMessageReceiver {

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage upsNotificationMessage) {

    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        String responseString = "onReceiveRegId regId = " + regId;
        TopPushClient.onReceiveCID(VivoManager.NAME, regId);
        DMLogUtils.d(VivoManager.NAME, responseString);
    }
}
