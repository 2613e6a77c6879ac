/*
 * OppoManager reads the OPPO app key and secret from the app's manifest meta-data when it is
 * built, then registers with the Heytap push service if the device supports it. The registration
 * callback passes the ID to TopPushClient and, on a failed first attempt, schedules a
 * re-registration three seconds later through a main-looper Handler. A shared static flag in
 * DMPushManager limits that retry path. After registering, it creates a notification channel from
 * DMPushManager's channel settings. Unregister, tag, alias and disable calls do nothing.
 */
package com.ixnotia.dmpushsdk.toppushforeign.oppo;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.ixnotia.dmpushsdk.toppushforeign.DMPushManager;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushClient;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushManager;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushMessageProvider;
import com.ixnotia.dmpushsdk.toppushforeign.utils.DMLogUtils;
import com.ixnotia.dmpushsdk.toppushforeign.utils.DMPushUtil;

/*
 *推送厂商：OPPO
 */
public class OppoManager implements TopPushManager {

    public static TopPushMessageProvider sTopPushMessageProvider;

    public static final String NAME = "oppo";
    /**
     * Manifest meta-data keys read by the constructor, one for the app key and one for the app
     * secret.
     */
    public static final String OPPO_APP_KEY = "com.ixnotia.toppush.OPPO_APP_KEY";
    public static final String OPPO_APP_SECRET = "com.ixnotia.toppush.OPPO_APP_SECRET";

    private static final String TAG = "OppoManager";
    private String appKey;
    private String appSecret;


    /**
     * Both fields end up as an empty string when the key is absent, empty, or the package lookup
     * fails, because getMetaDataValue falls back to "".
     */
    public OppoManager(Context context) {
        appKey = getMetaDataValue(OPPO_APP_KEY, context);
        appSecret = getMetaDataValue(OPPO_APP_SECRET, context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void disable(Context context) {

    }

    @Override
    public void registerPush(Context context) {

        // On devices without Heytap push support, nothing is registered and no notification
        // channel is created.
        if (HeytapPushManager.isSupportPush(context)) {
            HeytapPushManager.init(context, true);
            HeytapPushManager.register(context, appKey, appSecret, new ICallBackResultService() {
                @Override
                public void onRegister(int responseCode, String registerID, String packageName, String onRegisterAppId) {  //注册结果回调，失败时延迟重新注册
                    // A non-zero responseCode counts as failure, but only the first failure seen
                    // while DMPushManager.isregisterPush is false gets a prefix and a retry. For
                    // example, code 12 with ID "abc" reports "12---abc". A later failure, once the
                    // flag is true, reports the raw ID with no retry.
                    if (responseCode != 0 && !DMPushManager.isregisterPush) {
                        registerID = responseCode + "---" + registerID;
                        // Posts message 0 to mHandler after 3000 ms. The handler then calls
                        // TopPushClient.registerPush on the main thread.
                        mHandler.sendEmptyMessageDelayed(0, 3000);
                        // The flag is static and shared, so it suppresses retries for any
                        // OppoManager instance.
                        DMPushManager.isregisterPush = true;
                    }
                    // This runs on both success and failure, so the client always receives a
                    // value, possibly with the error prefix.
                    TopPushClient.onReceiveCID(NAME, registerID);
                    DMLogUtils.d(NAME, "RegistrationId: " + registerID);
                }

                @Override
                public void onUnRegister(int responseCode, String packageName, String onUnRegisterPackageName) {

                }

                @Override
                public void onGetPushStatus(int responseCode, int status) {
                }

                @Override
                public void onGetNotificationStatus(int responseCode, int status) {
                }

                @Override
                public void onError(int responseCode, String errorString, String packageName, String onRegisterAppId) {

                }

                @Override
                public void onSetPushTime(int code, String s) {

                }
            });

            createNotificationChannel(context);
        }
    }

    private void createNotificationChannel(Context context) {

        Log.e(TAG, "创建通道 id:" + DMPushManager.getmChannelId() + "  name:" + DMPushManager.getmChannelName() +
                "  des:" + DMPushManager.getmChannelDes() + "  important:" + DMPushManager.getmImportant());

        // NotificationChannel exists only from API 26, so older versions skip channel creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = context.getSystemService(NotificationManager.class);

            String channelName = DMPushManager.getmChannelName();
            String des = DMPushManager.getmChannelDes();
            int importance = DMPushManager.getmImportant();

            NotificationChannel mChannel = new NotificationChannel(DMPushManager.getmChannelId(),
                    channelName,
                    importance);
            mChannel.setDescription(des);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    @Override
    public void unRegisterPush(Context context) {
        // Not supported
    }

    @Override
    public void setTags(Context context, String... tags) {
        // Not supported
    }

    @Override
    public void unsetTags(Context context, String... tags) {
        // Not supported
    }

    @Override
    public void setAlias(Context context, String alias) {
        // Not supported
    }

    @Override
    public void unsetAlias(Context context, String alias) {
        // Not supported
    }


    /**
     * Returns the string stored under metaKey. It returns "" when the value is null or empty, or
     * when the package is not found.
     */
    private String getMetaDataValue(String metaKey, Context context) {
        String str = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String value = applicationInfo.metaData.getString(metaKey);
            if ((value == null) || (value.equals(""))) {
                return str;
            } else {
                str = value;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //去掉值中的toppush
        str = str.replaceFirst("toppush", "");
        // Only the first occurrence is removed, wherever it appears. For example,
        // "toppush123toppush" becomes "123toppush".
        return str;
    }

    @Override
    public void setMessageProvider(TopPushMessageProvider topPushMessageProvider) {
    }


    //延迟重新注册推送
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TopPushClient.registerPush(DMPushUtil.getApplicationContext());
        }
    };

}
