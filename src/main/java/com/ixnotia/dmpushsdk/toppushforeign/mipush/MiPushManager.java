/*
 * Connects the Xiaomi push SDK to TopPushManager. The constructor reads the app id and key from
 * the app's metadata once, for use at registration. registerPush starts registration and then
 * reports the regId to TopPushClient.onReceiveCID under NAME. Tag and alias calls go straight to
 * MiPushClient without the id and key. The provider is kept in a static field shared by all
 * instances.
 */
package com.ixnotia.dmpushsdk.toppushforeign.mipush;

import android.content.Context;
import android.text.TextUtils;

import com.ixnotia.dmpushsdk.toppushforeign.DMPushManager;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushClient;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushManager;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushMessageProvider;
import com.ixnotia.dmpushsdk.toppushforeign.utils.DMLogUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

/*
 *推送厂商：小米。没有小米的 receiver，注册后由 getRegId 取得 regId
 */
public class MiPushManager implements TopPushManager {

    public static TopPushMessageProvider sTopPushMessageProvider;

    public static final String NAME = "xiaomi";
    public static final String MIPUSH_APP_ID = "com.ixnotia.toppush.MIPUSH_APP_ID";
    public static final String MIPUSH_APP_KEY = "com.ixnotia.toppush.MIPUSH_APP_KEY";

    private static final String TAG = "MiPushManager";
    private String appId;
    private String appKey;

    public MiPushManager(Context context) {
        appId = DMPushManager.getMetaDataValue(MIPUSH_APP_ID, context);
        appKey = DMPushManager.getMetaDataValue(MIPUSH_APP_KEY, context);
    }

    @Override
    public void registerPush(Context context) {
        MiPushClient.registerPush(context, appId, appKey);
        // The regId is read once, straight after the register call, and nothing here retries, so
        // an id that is empty at that moment is not reported by this method.
        String regId = MiPushClient.getRegId(context);
        DMLogUtils.e(TAG, "regId:" + regId);
        // TextUtils.isEmpty is true for both null and "", so neither reaches onReceiveCID.
        if (!TextUtils.isEmpty(regId)) {
            TopPushClient.onReceiveCID(NAME, regId);
        }
    }

    @Override
    public void unRegisterPush(Context context) {
        MiPushClient.unregisterPush(context);
    }

    @Override
    public void setTags(Context context, String... tags) {
        for (String tag : tags) {
            // null goes as the third argument; there is one SDK call per tag and none for an empty
            // array.
            MiPushClient.subscribe(context, tag, null);
        }
    }

    @Override
    public void unsetTags(Context context, String... tags) {
        for (String tag : tags) {
            MiPushClient.unsubscribe(context, tag, null);
        }
    }

    @Override
    public void setAlias(Context context, String alias) {
        MiPushClient.setAlias(context, alias, null);
    }

    @Override
    public void unsetAlias(Context context, String alias) {
        MiPushClient.unsetAlias(context, alias, null);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void setMessageProvider(TopPushMessageProvider provider) {
        // The static field means a later call replaces the provider for every reader of
        // sTopPushMessageProvider.
        sTopPushMessageProvider = provider;
    }

    @Override
    public void disable(Context context) {
        // Disabling only unregisters: the stored id, key and provider are left in place.
        unRegisterPush(context);
    }
}
