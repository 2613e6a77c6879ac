/*
 * Stand-in for the Xiaomi push SDK's MiPushClient, which can't be had here: registering with the
 * app id and key gives this app a regId; alias and topics are kept while registered.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.veltebex.stubs.VendorPush;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MiPushClient {

    private static String sRegId;
    private static final Set<String> sAliases = new LinkedHashSet<>();
    private static final Set<String> sTopics = new LinkedHashSet<>();

    /**
     * The regId is set at once and no receiver is called, while the Xiaomi SDK registers over the
     * network and delivers the result to the app's PushMessageReceiver.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        if (sRegId == null && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
            sRegId = VendorPush.token("xiaomi");
        }
    }

    public static String getRegId(Context context) {
        return sRegId;
    }

    public static void unregisterPush(Context context) {
        sRegId = null;
        sAliases.clear();
        sTopics.clear();
    }

    public static void setAlias(Context context, String alias, String category) {
        if (sRegId != null) {
            sAliases.add(alias);
        }
    }

    public static void unsetAlias(Context context, String alias, String category) {
        sAliases.remove(alias);
    }

    public static void subscribe(Context context, String topic, String category) {
        if (sRegId != null) {
            sTopics.add(topic);
        }
    }

    public static void unsubscribe(Context context, String topic, String category) {
        sTopics.remove(topic);
    }

    public static List<String> getAllTopic(Context context) {
        return new ArrayList<>(sTopics);
    }
}
