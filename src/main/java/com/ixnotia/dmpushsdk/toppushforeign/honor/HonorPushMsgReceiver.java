/*
 * Service the Honor push SDK calls when a token is refreshed or a data message arrives. A new
 * token goes to TopPushClient.onReceiveCID under "honor", the same key HonorManager uses. A data
 * message is wrapped in a TopPushMessage with only its content and platform set, and passed to the
 * provider kept statically in HonorManager.
 */
package com.ixnotia.dmpushsdk.toppushforeign.honor;

import android.util.Log;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushClient;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushMessage;
import com.ixnotia.dmpushsdk.toppushforeign.utils.DMLogUtils;

public class HonorPushMsgReceiver extends HonorMessageService {
    public static final String TAG = "HonorMessageService";

    @Override
    public void onNewToken(String pushToken) {
        DMLogUtils.e(TAG, "Token为:" + pushToken);
        TopPushClient.onReceiveCID("honor", pushToken);
        super.onNewToken(pushToken);
    }

    @Override
    public void onMessageReceived(HonorPushDataMsg message) {
        // 获取Push通道下发的透传消息
        try {
            String msgData = message.getData();
            DMLogUtils.e(TAG, "收到PUSH透传消息,消息内容为:" + msgData);
            // Runs for every message, before the provider is checked.
            TopPushClient.checkDmvphoneInit();
            // If no provider has been set, the message is logged and then dropped.
            if (HonorManager.sTopPushMessageProvider != null) {
                TopPushMessage topPushMessage = new TopPushMessage();
                topPushMessage.setContent(msgData);
                topPushMessage.setPlatform("honor");
                HonorManager.sTopPushMessageProvider.onReceivePassThroughMessage(this, topPushMessage);
            } else {
                Log.e("lintest","honor sTopPushMessageProvider null ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onMessageReceived(message);
    }
}
