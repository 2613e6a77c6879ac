/*
 * Adapts the Honor push service to the shared TopPushManager interface. registerPush checks device
 * support with the application context from DMPushUtil, not the passed context, then initializes
 * the Honor client and asks for a token asynchronously. A token that arrives is passed to
 * TopPushClient.onReceiveCID under NAME. setMessageProvider stores the provider in a static field,
 * which HonorPushMsgReceiver reads for each incoming data message. Unregister, tag, alias and
 * disable calls do nothing in this class.
 */
package com.ixnotia.dmpushsdk.toppushforeign.honor;

import android.content.Context;

import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushClient;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushManager;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushMessageProvider;
import com.ixnotia.dmpushsdk.toppushforeign.utils.DMLogUtils;
import com.ixnotia.dmpushsdk.toppushforeign.utils.DMPushUtil;

public class HonorManager implements TopPushManager {
    public static final String NAME = "honor";
    public static final String TAG = "HonorManager";

    /**
     * Static because HonorPushMsgReceiver is a separate object and reads the provider here; while
     * it is null, the receiver logs and drops each message.
     */
    public static TopPushMessageProvider sTopPushMessageProvider;

    @Override
    public void registerPush(Context context) {
        // 检查设备是否支持Honor Push
        boolean checkSupportHonorPush = HonorPushClient.getInstance().checkSupportHonorPush(DMPushUtil.getApplicationContext());
        // On an unsupported device nothing is initialized and no token is requested, so no CID is
        // reported from this path.
        if (checkSupportHonorPush) {
            HonorPushClient.getInstance().init(DMPushUtil.getApplicationContext(), true);
            // The token comes back later on a callback, so registerPush returns before any CID is
            // known.
            HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
                @Override
                public void onSuccess(String pushToken) {
                    DMLogUtils.e(TAG, "Token为:" + pushToken);
                    TopPushClient.onReceiveCID(NAME, pushToken);
                }

                // On failure the code and message are discarded and no CID is reported.
                @Override
                public void onFailure(int code, String error) {
                }
            });
        }
    }

    @Override
    public void unRegisterPush(Context context) {

    }

    @Override
    public void setTags(Context context, String... tags) {

    }

    @Override
    public void unsetTags(Context context, String... tags) {

    }

    @Override
    public void setAlias(Context context, String alias) {
    }

    @Override
    public void unsetAlias(Context context, String alias) {

    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void setMessageProvider(TopPushMessageProvider provider) {
        sTopPushMessageProvider = provider;
    }

    @Override
    public void disable(Context context) {

    }


}
