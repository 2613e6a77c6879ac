/*
 * Service HMS calls when a token is refreshed or a data message arrives. A new token goes to
 * TopPushClient.onReceiveCID under "huawei", the same key HuaWeiManager uses. A data message is
 * wrapped in a TopPushMessage with only its content and platform set, and passed to the provider
 * kept statically in HuaWeiManager.
 */
package com.ixnotia.dmpushsdk.toppushforeign.huawei;

import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushClient;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushMessage;
import com.ixnotia.dmpushsdk.toppushforeign.utils.DMLogUtils;

public class HuaweiPushMsgReceiver extends HmsMessageService {
    public static final String TAG = "HmsMessageService";
    public static final String ACTION_UPDATEUI = "action.updateUI";

    @Override
    public void onNewToken(String pushToken, Bundle bundle) {
        // get token
        DMLogUtils.e(TAG, "Token为:" + pushToken);
        // This callback is the only place the Huawei CID is reported, since registration only
        // turns auto-init on.
        TopPushClient.onReceiveCID("huawei", pushToken);
        super.onNewToken(pushToken, bundle);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // 获取Push通道下发的透传消息
        try {
            String msgData = message.getData();
            DMLogUtils.e(TAG, "收到PUSH透传消息,消息内容为:" + msgData);
            // Runs for every message, before the provider is checked.
            TopPushClient.checkDmvphoneInit();
            // If no provider has been set, the message is logged and then dropped.
            if (HuaWeiManager.sTopPushMessageProvider != null) {
                TopPushMessage topPushMessage = new TopPushMessage();
                topPushMessage.setContent(msgData);
                topPushMessage.setPlatform("huawei");
                HuaWeiManager.sTopPushMessageProvider.onReceivePassThroughMessage(this, topPushMessage);
            } else {
                Log.e("lintest","hw sTopPushMessageProvider null ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onMessageReceived(message);
    }
}
