/*
 * Static front end for a multi-vendor push SDK. initPush stores the Context and reads app
 * meta-data. It registers a vendor push manager with TopPushClient for each vendor whose
 * credentials are present. registerPush then starts registration and sets an alias about two
 * seconds later on the main thread, using the account it saved. Incoming messages and tokens go to
 * TopPushClient listeners when any exist, and are otherwise cached through DMPushUtil. initPush
 * must run before registerPush, which does nothing while the stored Context is null.
 */
package com.ixnotia.dmpushsdk.toppushforeign;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ixnotia.dmpushsdk.toppushforeign.core.PushIntentService;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushClient;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushListener;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushManager;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushMessage;
import com.ixnotia.dmpushsdk.toppushforeign.honor.HonorManager;
import com.ixnotia.dmpushsdk.toppushforeign.huawei.HuaWeiManager;
import com.ixnotia.dmpushsdk.toppushforeign.meizu.MeizuPushManager;
import com.ixnotia.dmpushsdk.toppushforeign.mipush.MiPushManager;
import com.ixnotia.dmpushsdk.toppushforeign.oppo.OppoManager;
import com.ixnotia.dmpushsdk.toppushforeign.utils.DMLogUtils;
import com.ixnotia.dmpushsdk.toppushforeign.utils.DMPushUtil;
import com.ixnotia.dmpushsdk.toppushforeign.vivo.VivoManager;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DMPushManager {
    private static final String TAG = "DMVPhoneManager";

    private static DMPushManager instance = null;
    private static Context mContext = null;

    /**
     * Default notification channel values until setChannel replaces them; other code reads them
     * through the getters.
     */
    private static int mImportant = 4;
    private static String mChannelId = "0";
    private static String mChannelName = "";
    private static String mChannelDes = "";

    /**
     * All members are static, and the private constructor prevents any instances.
     */
    private DMPushManager() {

    }

    /**
     * Account saved by registerPush; the handler later overwrites it with its sanitised form.
     */
    private static String appAccount;


    //初始化Push
    public static void initPush(Context context) {
        try {
            isregisterPush = false;
            if (context == null)
                return;
            mContext = context;
            // getMetaDataValue returns "" for missing keys, so the checks below compare against
            // "".
            String hwId = getMetaDataValue("com.ixnotia.toppush.HUAWEI_APP_ID", context);
            String miId = getMetaDataValue("com.ixnotia.toppush.MIPUSH_APP_ID", context);
            String miKey = getMetaDataValue("com.ixnotia.toppush.MIPUSH_APP_KEY", context);
            String mzId = getMetaDataValue("com.ixnotia.toppush.MEIZU_APP_ID", context);
            String mzKey = getMetaDataValue("com.ixnotia.toppush.MEIZU_APP_KEY", context);
            String vivoId = getMetaDataValue("com.ixnotia.toppush.VIVO_APP_ID", context);
            // The vivo key is read from a differently named meta-data entry than the other
            // credentials.
            String vivoKey = getMetaDataValue("com.vivo.push.api_key", context);
            String oppoKey = getMetaDataValue("com.ixnotia.toppush.OPPO_APP_KEY", context);
            String oppoSecret = getMetaDataValue("com.ixnotia.toppush.OPPO_APP_SECRET", context);
            String honorId = getMetaDataValue("com.ixnotia.toppush.app_id", context);
            Log.e(TAG,"honor appid:"+honorId);
            // Meizu, Xiaomi, vivo and OPPO are added only when both of their values are present;
            // Huawei and Honor need only an id. They are added in that order.
            if (!"".equals(mzId) && !"".equals(mzKey)) {
                TopPushClient.addPushManager(new MeizuPushManager(context));//meizu push
            }
            if (!"".equals(miId) && !"".equals(miKey)) {
                TopPushClient.addPushManager(new MiPushManager(context));//xiaomi push
            }
            if (!"".equals(hwId)) {
                TopPushClient.addPushManager(new HuaWeiManager());//huawei push
            }
            if (!"".equals(vivoId) && !"".equals(vivoKey)) {
                TopPushClient.addPushManager(new VivoManager(context));//vivo push
            }
            if (!"".equals(oppoKey) && !"".equals(oppoSecret)) {
                TopPushClient.addPushManager(new OppoManager(context));//oppo push
            }
            if (!"".equals(honorId)) {
                TopPushClient.addPushManager(new HonorManager());//honor push
            }
            // Both overrides only delegate to the default Selector behaviour.
            TopPushClient.setSelector(new TopPushClient.Selector() {
                /**
                 * 采用默认实现
                 */
                @Override
                public String select(Map<String, TopPushManager> pushTokens, String uid) {
                    return super.select(pushTokens, uid);
                }

                /**
                 * 采用默认实现
                 */
                @Override
                public List<String> selectList(Map<String, TopPushManager> pushTokens, String uid) {
                    return super.selectList(pushTokens, uid);
                }
            });
            TopPushClient.addPushIntentService(PushIntentService.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Values are stored without checks.
     */
    public static void setChannel(String channelId, String channelName, String channelDes, int important) {
        mChannelId = channelId;
        mChannelName = channelName;
        mChannelDes = channelDes;
        mImportant = important;
    }

    public static String getmChannelId() {
        return mChannelId;
    }

    public static String getmChannelName() {
        return mChannelName;
    }

    public static String getmChannelDes() {
        return mChannelDes;
    }

    public static int getmImportant() {
        return mImportant;
    }


    public static boolean isregisterPush = false;
    public static boolean isConnectgoogle = false;
    public static boolean isSupportgoogle = false;

    private static final int MSG_SET_ALIAS = 1;

    /**
     * Bound to the main looper, so setAlias always runs on the main thread whichever thread called
     * registerPush.
     */
    private static final Handler mhandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    if (appAccount != null && !"".equals(appAccount)) {
                        appAccount = appAccount.replaceAll("@", "_");
                        appAccount = appAccount.replaceAll("\\.", "_");
                        DMLogUtils.e(TAG, "SET ALIAS: account : " + appAccount);
                        String alias = "dmvphone" + appAccount;
                        setAlias(mContext, alias);
                    } else {
                        // An empty alias makes setAlias fall back to "dmvphone".
                        setAlias(mContext, "");
                    }

                    break;
            }
        }
    };

    /**
     * 注册Push，2秒后设置别名
     *
     * @param account
     *             推送账号
     */
    public static void registerPush(String account) {
        // While an alias message is pending, further calls are dropped entirely, including any new
        // account, which acts as a debounce for the 2-second window.
        if (!mhandler.hasMessages(MSG_SET_ALIAS)) {
            if (mContext == null) {
                return;
            }
            appAccount = account;
            try {
                TopPushClient.registerPush(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Scheduled even when registration threw, so an alias is still attempted.
            mhandler.sendEmptyMessageDelayed(MSG_SET_ALIAS, 2 * 1000);
        }
    }

    /**
     * 添加监听
     *
     * @param listener
     */
    public static void addPushListener(TopPushListener listener) {
        if (listener != null) {
            TopPushClient.addPushListener(listener);
        }
    }

    /**
     * 收到数据
     *
     * @param message
     */
    public static void receiveMessage(TopPushMessage message) {
        // Delivers immediately when a listener is registered; otherwise the message waits in the
        // DMPushUtil cache.
        if (TopPushClient.hasListener()) {
            //如果有监听过，就发布
            TopPushClient.publishCacheMessage(message);
        } else {
            //如果没有监听过，就缓存
            setCacheMessage(message);
        }
    }

    /**
     * 收到token
     *
     * @param pushToken
     */
    public static void receiveToken(DMPushUtil.DMPushToken pushToken) {
        if (TopPushClient.hasListener()) {
            //如果有监听过，就发布
            TopPushClient.publishCacheToken(pushToken);
        } else {
            //如果没有监听过，就缓存
            setCacheToken(pushToken);
        }

    }

    /**
     * 缓存消息
     *
     * @param message
     */
    public static void setCacheMessage(TopPushMessage message) {
        DMPushUtil.setCacheMessage(message);
    }

    /**
     * 缓存token
     */
    public static void setCacheToken(DMPushUtil.DMPushToken token) {
        DMPushUtil.setCacheToken(token);
    }


    static void setAlias(Context context, String alias) {
        // An empty alias is replaced with "dmvphone" before validation. An alias that fails
        // validation is only logged and never sent.
        if (TextUtils.isEmpty(alias)) {
            DMLogUtils.e(TAG, "set alias empty");
            alias = "dmvphone";
        }
        if (!DMPushUtil.isValidTagAndAlias(alias)) {
            DMLogUtils.e(TAG, "error alias invalid format");
            return;
        }


        TopPushClient.setAlias(context, alias);
    }

    /**
     * 取消所有注册
     *
     * @param context
     */
    public static void unRegisterPush(Context context) {
        TopPushClient.unRegisterPush(context);
    }

    static void setTag(Context context, String sandTags) {
        if (TextUtils.isEmpty(sandTags)) {
            DMLogUtils.e(TAG, "error tag empty");
            return;
        }
        // Tags are validated and sent one at a time, so for "x,y,z" with y invalid, x has already
        // been sent when the method returns, and z is skipped.
        String[] sArray = sandTags.split(",");
        Set<String> tags = new LinkedHashSet<String>();
        for (String tag : sArray) {
            if (!DMPushUtil.isValidTagAndAlias(tag)) {
                DMLogUtils.e(TAG, "error tag invalid format");
                return;
            }
            tags.add(tag);
            TopPushClient.setTags(context, tag);
        }
    }

    public static void unsetTag(Context context, String sandTags) {
        if (TextUtils.isEmpty(sandTags)) {
            Log.e(TAG, "error tag empty");
            return;
        }
        // Same partial behaviour as setTag: valid tags before the first invalid one are already
        // unset.
        String[] sArray = sandTags.split(",");
        Set<String> tags = new LinkedHashSet<String>();
        for (String tag : sArray) {
            if (!DMPushUtil.isValidTagAndAlias(tag)) {
                Log.e(TAG, "error tag invalid format");
                return;
            }
            tags.add(tag);
            TopPushClient.unsetTags(context, tag);
        }

    }


    private static boolean getMetaDataIntValue(String metaName, Context context) {
        int retInt = -1;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // -1 is the not-found sentinel, so a configured value of -1 also reads as false.
            retInt = applicationInfo.metaData.getInt(metaName, -1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        DMLogUtils.i("TopPush", metaName + ":" + retInt);
        return retInt != -1;
    }

    public static String getMetaDataValue(String metaName, Context context) {
        String retStr = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            retStr = applicationInfo.metaData.getString(metaName);
            // A missing key makes getString return null, which is normalised to "".
            if (retStr == null || retStr.equals("")) {
                retStr = "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //推送Key中第一个toppush会被去掉
        retStr = retStr.replaceFirst("toppush", "");

        //只记录是否配置，不输出Key本身
        DMLogUtils.i("TopPush", metaName + ":" + (retStr.isEmpty() ? "empty" : "set"));
        return retStr;
    }

}
