/*
 * Routes push work between vendor managers and app listeners through static state. Managers are
 * stored by name in insertion order, and each is given the shared provider, which stamps a message
 * type and passes the message to DMPushManager. Registration, alias and tags go only to the
 * manager the Selector picks for Build.MANUFACTURER, while unregistering goes to every manager.
 * Listeners get messages by type and tokens through the publish methods, and addPushListener
 * drains the one cached message and one cached token that DMPushUtil holds. A manager must be
 * added before registerPush for anything to be selected, and checkDmvphoneInit covers a process
 * started without any.
 */
package com.ixnotia.dmpushsdk.toppushforeign.core;

import android.content.Context;
import android.os.Build;

import com.ixnotia.dmpushsdk.toppushforeign.DMPushManager;
import com.ixnotia.dmpushsdk.toppushforeign.honor.HonorManager;
import com.ixnotia.dmpushsdk.toppushforeign.huawei.HuaWeiManager;
import com.ixnotia.dmpushsdk.toppushforeign.meizu.MeizuPushManager;
import com.ixnotia.dmpushsdk.toppushforeign.mipush.MiPushManager;
import com.ixnotia.dmpushsdk.toppushforeign.oppo.OppoManager;
import com.ixnotia.dmpushsdk.toppushforeign.utils.DMLogUtils;
import com.ixnotia.dmpushsdk.toppushforeign.utils.DMPushUtil;
import com.ixnotia.dmpushsdk.toppushforeign.vivo.VivoManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps one manager per vendor (keyed by its name), sends registration, alias and tags to the
 * manager the selector picks for this phone's brand, and hands messages and tokens to the
 * listeners. While there is no listener, DMPushManager caches them and addPushListener hands them
 * on.
 */
public class TopPushClient {
    private static final String TAG = "TopPushClient";

    /**
     * Keyed by getName(): adding a manager under a name already present replaces it and keeps its
     * old position.
     */
    private static final Map<String, TopPushManager> sPushManagers = new LinkedHashMap<>();
    /**
     * Copy-on-write, so publishing iterates a snapshot while listeners are being added.
     */
    private static final List<TopPushListener> sPushListeners = new CopyOnWriteArrayList<>();
    /**
     * Replaceable through setSelector; the default maps a fixed set of brand strings.
     */
    private static Selector sSelector = new Selector();
    private static Class<? extends PushIntentService> sPushIntentService;

    /**
     * Set on every manager: what a vendor receiver hands in goes to DMPushManager, which publishes
     * or caches it.
     */
    private static final TopPushMessageProvider sMessageProvider = new TopPushMessageProvider() {
        @Override
        public void onReceivePassThroughMessage(Context context, TopPushMessage message) {
            // Type codes shared with publishCacheMessage: 0 pass-through, 1 arrived, 2 clicked.
            message.setMessageType(0);
            DMPushManager.receiveMessage(message);
        }

        @Override
        public void onNotificationMessageClicked(Context context, TopPushMessage message) {
            message.setMessageType(2);
            DMPushManager.receiveMessage(message);
        }
    };

    public static void addPushManager(TopPushManager pushManager) {
        // The provider is set before the manager is stored, so a manager is never held without
        // one.
        pushManager.setMessageProvider(sMessageProvider);
        sPushManagers.put(pushManager.getName(), pushManager);
    }

    public static void setSelector(Selector selector) {
        sSelector = selector;
    }

    public static void addPushIntentService(Class<? extends PushIntentService> pushIntentService) {
        sPushIntentService = pushIntentService;
    }

    //注册本机品牌对应的推送
    public static void registerPush(Context context) {
        // The list holds at most one name; if it is empty, the failure is logged and nothing is
        // registered.
        List<String> names = sSelector.selectList(sPushManagers, Build.MANUFACTURER);
        if (names.isEmpty()) {
            DMLogUtils.e(TAG, "no push for " + Build.MANUFACTURER);
        }
        for (String name : names) {
            sPushManagers.get(name).registerPush(context);
        }
    }

    //取消所有注册
    public static void unRegisterPush(Context context) {
        // Goes to every stored manager, whatever the brand.
        for (TopPushManager pushManager : sPushManagers.values()) {
            pushManager.unRegisterPush(context);
        }
    }

    public static void setAlias(Context context, String alias) {
        TopPushManager pushManager = selected();
        if (pushManager != null) {
            pushManager.setAlias(context, alias);
        }
    }

    public static void setTags(Context context, String... tags) {
        TopPushManager pushManager = selected();
        if (pushManager != null) {
            pushManager.setTags(context, tags);
        }
    }

    public static void unsetTags(Context context, String... tags) {
        TopPushManager pushManager = selected();
        if (pushManager != null) {
            pushManager.unsetTags(context, tags);
        }
    }

    private static TopPushManager selected() {
        // For a brand with no mapping, or with no stored manager for its mapping, this is null and
        // setAlias, setTags and unsetTags do nothing.
        String name = sSelector.select(sPushManagers, Build.MANUFACTURER);
        return name == null ? null : sPushManagers.get(name);
    }

    /**
     * A message or token cached before the first listener is handed to it here.
     */
    public static void addPushListener(TopPushListener listener) {
        // The listener is added before the caches are drained, so it receives them, as does every
        // listener already present.
        sPushListeners.add(listener);
        TopPushMessage message = DMPushUtil.getCacheMessage();
        if (message != null) {
            // Each cache is cleared before publishing, so a later listener does not receive the
            // same message or token again.
            DMPushUtil.setCacheMessage(null);
            publishCacheMessage(message);
        }
        DMPushUtil.DMPushToken token = DMPushUtil.getCacheToken();
        if (token != null) {
            DMPushUtil.setCacheToken(null);
            publishCacheToken(token);
        }
    }

    public static boolean hasListener() {
        return !sPushListeners.isEmpty();
    }

    public static void publishCacheMessage(TopPushMessage message) {
        for (TopPushListener listener : sPushListeners) {
            // 2 means clicked and 1 arrived; any other value, including 0, is treated as
            // pass-through.
            switch (message.getMessageType()) {
                case 2:
                    listener.onNotificationMessageClicked(message);
                    break;
                case 1:
                    listener.onNotificationMessageArrived(message);
                    break;
                default:
                    listener.onReceivePassThroughMessage(message);
                    break;
            }
        }
    }

    public static void publishCacheToken(DMPushUtil.DMPushToken token) {
        for (TopPushListener listener : sPushListeners) {
            listener.onReceiveCID(token.getBrands(), token.getToken());
        }
    }

    /**
     * A vendor's token (or regId) for this app.
     */
    public static void onReceiveCID(String brand, String token) {
        // Brand and token are wrapped in one DMPushToken and passed to DMPushManager; listeners
        // are not called here directly.
        DMPushUtil.DMPushToken pushToken = new DMPushUtil.DMPushToken();
        pushToken.setBrands(brand);
        pushToken.setToken(token);
        DMPushManager.receiveToken(pushToken);
    }

    /**
     * A vendor service that started the process before the app set up push: set it up now, so
     * the managers' providers are set and the message is not dropped.
     */
    public static void checkDmvphoneInit() {
        // An empty manager map is taken as not initialised; once any manager is added, this does
        // nothing.
        if (sPushManagers.isEmpty()) {
            DMPushManager.initPush(DMPushUtil.getApplicationContext());
        }
    }

    /**
     * Picks the vendor channel for a phone brand (uid: Build.MANUFACTURER) among the managers;
     * none for other brands.
     */
    public static class Selector {

        public String select(Map<String, TopPushManager> pushManagers, String uid) {
            List<String> names = selectList(pushManagers, uid);
            // The first name, or null when the list is empty.
            return names.isEmpty() ? null : names.get(0);
        }

        public List<String> selectList(Map<String, TopPushManager> pushManagers, String uid) {
            String name = null;
            // A null uid becomes "" and matches no case; Locale.ROOT keeps the lower-casing the
            // same whatever the device locale is.
            switch (uid == null ? "" : uid.toLowerCase(Locale.ROOT)) {
                case "honor":
                    //没有荣耀推送时用华为推送
                    name = pushManagers.containsKey(HonorManager.NAME) ? HonorManager.NAME : HuaWeiManager.NAME;
                    break;
                case "huawei":
                    name = HuaWeiManager.NAME;
                    break;
                case "xiaomi":
                case "redmi":
                    name = MiPushManager.NAME;
                    break;
                case "meizu":
                    name = MeizuPushManager.NAME;
                    break;
                case "oppo":
                case "realme":
                case "oneplus":
                    name = OppoManager.NAME;
                    break;
                case "vivo":
                case "iqoo":
                    name = VivoManager.NAME;
                    break;
            }
            List<String> names = new ArrayList<>();
            // A mapped name is kept only if a manager is stored under it, so an unknown brand or a
            // vendor that was never added gives an empty list.
            if (name != null && pushManagers.containsKey(name)) {
                names.add(name);
            }
            return names;
        }
    }
}
