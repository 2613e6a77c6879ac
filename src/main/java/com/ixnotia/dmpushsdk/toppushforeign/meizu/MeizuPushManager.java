/*
 * Connects the Meizu push SDK to TopPushManager. The constructor reads the app id and key from the
 * app's metadata once, and every later call passes them with the context to the matching static
 * PushManager method. Tag and alias calls also read the current push id from PushManager.getPushId
 * at call time instead of storing it. The message provider is kept in a static field so that code
 * outside any instance can reach it.
 */
package com.ixnotia.dmpushsdk.toppushforeign.meizu;

import android.content.Context;

import com.ixnotia.dmpushsdk.toppushforeign.DMPushManager;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushManager;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushMessageProvider;
import com.ixnotia.dmpushsdk.toppushforeign.utils.DMLogUtils;
import com.meizu.cloud.pushsdk.PushManager;

/*
 *推送厂商：魅族。结果由 MeizuPushMsgReceiver 接收
 */
public class MeizuPushManager implements TopPushManager {

    /**
     * Kept static so MeizuPushMsgReceiver can read it.
     */
    public static TopPushMessageProvider sTopPushMessageProvider;

    /**
     * Returned by getName; it must differ from every other manager's name because it is the key
     * the manager is kept under.
     */
    public static final String NAME = "meizu";
    /**
     * These are metadata key names, not the values: the constructor looks them up through
     * DMPushManager.getMetaDataValue.
     */
    public static final String MEIZU_APP_ID = "com.ixnotia.toppush.MEIZU_APP_ID";
    public static final String MEIZU_APP_KEY = "com.ixnotia.toppush.MEIZU_APP_KEY";

    private static final String TAG = "MeizuPushManager";
    private String appId;
    private String appKey;

    /**
     * Both values are read only here, so a change to the metadata is not seen by an instance that
     * already exists.
     */
    public MeizuPushManager(Context context) {
        appId = DMPushManager.getMetaDataValue(MEIZU_APP_ID, context);
        appKey = DMPushManager.getMetaDataValue(MEIZU_APP_KEY, context);
    }

    @Override
    public void registerPush(Context context) {
        DMLogUtils.e(TAG, "meizu start register Push");
        PushManager.register(context, appId, appKey);
    }

    @Override
    public void unRegisterPush(Context context) {
        PushManager.unRegister(context, appId, appKey);
    }

    @Override
    public void setTags(Context context, String... tags) {
        // Makes one SDK call per tag and reads the push id again for each one; an empty tags array
        // makes no call.
        for (String tag : tags) {
            PushManager.subScribeTags(context, appId, appKey, PushManager.getPushId(context), tag);
        }
    }

    @Override
    public void unsetTags(Context context, String... tags) {
        for (String tag : tags) {
            PushManager.unSubScribeTags(context, appId, appKey, PushManager.getPushId(context), tag);
        }
    }

    @Override
    public void setAlias(Context context, String alias) {
        PushManager.subScribeAlias(context, appId, appKey, PushManager.getPushId(context), alias);
    }

    @Override
    public void unsetAlias(Context context, String alias) {
        PushManager.unSubScribeAlias(context, appId, appKey, PushManager.getPushId(context), alias);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void setMessageProvider(TopPushMessageProvider provider) {
        // The field is static, so the last provider set replaces any earlier one for every reader
        // of sTopPushMessageProvider.
        sTopPushMessageProvider = provider;
    }

    @Override
    public void disable(Context context) {
        // Disabling only unregisters: appId, appKey and the provider stay set on the instance.
        unRegisterPush(context);
    }
}
