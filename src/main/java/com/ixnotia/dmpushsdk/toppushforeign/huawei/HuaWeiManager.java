/*
 * Adapts HMS Push to the shared TopPushManager interface. registerPush only turns HMS auto-init
 * on, so the token comes later through HuaweiPushMsgReceiver.onNewToken and not from this class.
 * unRegisterPush turns auto-init off, and disable simply calls unRegisterPush. setMessageProvider
 * stores the provider in a static field that HuaweiPushMsgReceiver reads for each data message.
 */
package com.ixnotia.dmpushsdk.toppushforeign.huawei;

import android.content.Context;

import com.huawei.hms.push.HmsMessaging;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushManager;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushMessageProvider;
import com.ixnotia.dmpushsdk.toppushforeign.utils.DMLogUtils;

public class HuaWeiManager implements TopPushManager {
    private static final String TAG = "HuaWeiManager";
    public static final String HUAWEI_APP_ID = "com.ixnotia.toppush.HUAWEI_APP_ID";
    public static final String NAME = "huawei";
    public static final String HUAWEI_TOKEN = "huawei_token";
    /**
     * Shared with HuaweiPushMsgReceiver through this static field; it stays null until
     * setMessageProvider is called.
     */
    public static TopPushMessageProvider sTopPushMessageProvider;

    private void getTokenSync() {

    }

    private void getTokenAsyn() {

    }

    private void deleteToken(Context context) {
    }

    @Override
    public void registerPush(final Context context) {
        DMLogUtils.e(TAG, "HuaweiApiClient start register Push");
        // With auto-init on, HMS obtains a token by itself and reports it to the receiver's
        // onNewToken, where the CID is forwarded.
        HmsMessaging.getInstance(context).setAutoInitEnabled(true);
    }

    @Override
    public void unRegisterPush(Context context) {
        // The same context-bound HmsMessaging instance is used as in registerPush, so auto-init is
        // switched back off.
        HmsMessaging.getInstance(context).setAutoInitEnabled(false);
    }

    @Override
    public void setTags(Context context, String... tags) {

    }

    @Override
    public void unsetTags(Context context, String... tags) {
    }

    @Override
    public void setAlias(Context context, String alias) {
        getTokenSync();

    }

    @Override
    public void unsetAlias(Context context, String alias) {
        deleteToken(context);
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
        // disable and unRegisterPush share one effect: HMS auto-init is turned off.
        unRegisterPush(context);
    }


}
