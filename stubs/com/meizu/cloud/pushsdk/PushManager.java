/*
 * Stand-in for the Meizu push SDK's PushManager, which can't be had here: registering gives this
 * app a pushId; alias and tags are kept for that pushId; each result goes to the app's
 * MzPushMessageReceiver.
 */
package com.meizu.cloud.pushsdk;

import android.content.Context;

import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.veltebex.stubs.VendorPush;

import java.util.LinkedHashSet;
import java.util.Set;

public class PushManager {

    static final String ACTION_MESSAGE = "com.meizu.flyme.push.intent.MESSAGE";

    private static String sPushId;
    private static String sAlias;
    private static final Set<String> sTags = new LinkedHashSet<>();

    /**
     * appId and appKey are ignored in this stub and the pushId is made locally, unlike the Meizu
     * SDK, which registers with its push server using them.
     */
    public static void register(Context context, String appId, String appKey) {
        if (sPushId == null) {
            sPushId = VendorPush.token("meizu");
        }
        MzPushMessageReceiver receiver = receiver(context);
        if (receiver != null) {
            // The status handed over here is empty, while the Meizu SDK's RegisterStatus carries
            // the pushId and a result code.
            receiver.onRegisterStatus(context, new RegisterStatus());
        }
    }

    public static void unRegister(Context context, String appId, String appKey) {
        sPushId = null;
        sAlias = null;
        sTags.clear();
        MzPushMessageReceiver receiver = receiver(context);
        if (receiver != null) {
            receiver.onUnRegisterStatus(context, new UnRegisterStatus());
        }
    }

    public static String getPushId(Context context) {
        return sPushId;
    }

    public static void subScribeAlias(Context context, String appId, String appKey, String pushId, String alias) {
        if (pushId != null && pushId.equals(sPushId)) {
            sAlias = alias;
        }
        aliasStatus(context);
    }

    public static void unSubScribeAlias(Context context, String appId, String appKey, String pushId, String alias) {
        if (pushId != null && pushId.equals(sPushId) && alias.equals(sAlias)) {
            sAlias = null;
        }
        aliasStatus(context);
    }

    public static void subScribeTags(Context context, String appId, String appKey, String pushId, String tags) {
        if (pushId != null && pushId.equals(sPushId)) {
            for (String tag : tags.split(",")) {
                sTags.add(tag);
            }
        }
        tagsStatus(context);
    }

    public static void unSubScribeTags(Context context, String appId, String appKey, String pushId, String tags) {
        if (pushId != null && pushId.equals(sPushId)) {
            for (String tag : tags.split(",")) {
                sTags.remove(tag);
            }
        }
        tagsStatus(context);
    }

    private static void aliasStatus(Context context) {
        MzPushMessageReceiver receiver = receiver(context);
        if (receiver != null) {
            receiver.onSubAliasStatus(context, new SubAliasStatus());
        }
    }

    private static void tagsStatus(Context context) {
        MzPushMessageReceiver receiver = receiver(context);
        if (receiver != null) {
            receiver.onSubTagsStatus(context, new SubTagsStatus());
        }
    }

    private static MzPushMessageReceiver receiver(Context context) {
        return VendorPush.declared(context, ACTION_MESSAGE, MzPushMessageReceiver.class, false);
    }
}
