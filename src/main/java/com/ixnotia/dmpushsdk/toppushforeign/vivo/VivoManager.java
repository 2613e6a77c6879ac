/*
 * Connects vivo's PushClient to the TopPushManager interface. The constructor reads an app id and
 * key from manifest meta-data. registerPush initializes PushClient, turns push on and, when the
 * state callback reports 0, fetches the registration id and hands it to TopPushClient.onReceiveCID
 * under the name "vivo". Alias and tag calls forward to PushClient one request per value, and
 * their listeners log only known failure codes while other states pass silently.
 */
package com.ixnotia.dmpushsdk.toppushforeign.vivo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushClient;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushManager;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushMessageProvider;
import com.ixnotia.dmpushsdk.toppushforeign.utils.DMLogUtils;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.PushConfig;
import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;

public class VivoManager implements TopPushManager {

    /**
     * Channel name sent with each registration id, both here and in VivoMessageRecevier.
     */
    public static final String NAME = "vivo";

    /**
     * Static, so the provider set through any instance replaces it for all instances.
     */
    public static TopPushMessageProvider sTopPushMessageProvider;

    private String appId;
    private String appKey;

    /**
     * Manifest meta-data key for the app id. Its value passes through getMetaDataValue, which
     * strips "toppush".
     */
    public static final String VIVO_APP_ID = "com.ixnotia.toppush.VIVO_APP_ID";
    public static final String VIVO_APP_KEY = "com.vivo.push.api_key";

    private static final String TAG = "VivoManager";
    /**
     * A missing or empty entry leaves the field as "" rather than null.
     */
    public VivoManager(Context context) {
        appId = getMetaDataValue(VIVO_APP_ID, context);
        appKey = getMetaDataValue(VIVO_APP_KEY, context);
    }

    @Override
    public void registerPush(final Context context) {
        try {
            // Initialization comes before turnOnPush. If it throws VivoPushException, the trace is
            // printed and turnOnPush is still attempted.
            PushConfig pushConfig = new PushConfig.Builder().agreePrivacyStatement(true).build();
            PushClient.getInstance(context).initialize(pushConfig);
        } catch (VivoPushException e) {
            e.printStackTrace();
        }
        PushClient.getInstance(context.getApplicationContext()).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                // State 0 is taken as success. Any other state is logged with its number, and no
                // registration id is requested.
                if (state != 0) {
                    DMLogUtils.e(TAG, "打开推送服务失败"+state);
                } else {
                    DMLogUtils.e(TAG, "打开推送服务成功");
                    PushClient.getInstance(context).getRegId(new IPushQueryActionListener() {
                        @Override
                        public void onSuccess(String regId) {
                            TopPushClient.onReceiveCID(NAME, regId);
                        }

                        @Override
                        public void onFail(Integer integer) {
                            DMLogUtils.e(TAG, "获取regid失败："+integer);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void setAlias(Context context, String alias) {
        // Only states 30001, 30002 and 30003 are logged, for push switched off, an empty alias and
        // an alias over 70 characters. Any other state produces no output.
        PushClient.getInstance(context).bindAlias(alias, new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                if (state == 30001) {
                    DMLogUtils.e(TAG,"设置别名失败：请打开 push 开关");
                } else if (state == 30002) {
                    DMLogUtils.e(TAG,"设置别名失败：订阅别名为空");
                } else if (state == 30003) {
                    DMLogUtils.e(TAG,"设置别名失败：别名设置超长，字符长度超过 70");
                }
            }
        });
    }

    @Override
    public void unsetAlias(Context context, String alias) {
        // Same state mapping as setAlias, applied to unbinding.
        PushClient.getInstance(context).unBindAlias(alias, new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                if (state == 30001) {
                    DMLogUtils.e(TAG,"删除别名失败：请打开 push 开关");
                }  else if(state == 30002) {
                    DMLogUtils.e(TAG,"删除别名失败：订阅别名为空");
                } else if (state == 30003) {
                    DMLogUtils.e(TAG,"删除别名失败：别名设置超长，字符长度超过 70");
                }
            }
        });
    }

    @Override
    public void setTags(Context context, String... tags) {
        // One setTopic request and listener per tag, so an empty tags array sends nothing. States
        // 20001 to 20004 are logged and all others are ignored.
        for (String tag : tags) {
            PushClient.getInstance(context).setTopic(tag, new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    if (state == 20001) {
                        DMLogUtils.e(TAG,"设置主题失败：请打开 push 开关");
                    } else if (state == 20002) {
                        DMLogUtils.e(TAG,"设置主题失败：订阅主题为空");
                    } else if(state == 20003) {
                        DMLogUtils.e(TAG,"设置主题失败：别名设置超长，字符长度超过 70");
                    } else if(state == 20004) {
                        DMLogUtils.e(TAG,"设置主题失败：订阅次数太频繁或已订阅数过多");
                    }
                }
            });
        }
    }

    @Override
    public void unsetTags(Context context, String... tags) {
        // Mirrors setTags using delTopic. Here 20004 is logged as removing topics too often.
        for (String tag : tags) {
            PushClient.getInstance(context).delTopic(tag, new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    if (state == 20001) {
                        DMLogUtils.e(TAG,"删除主题失败：请打开 push 开关");
                    } else if (state == 20002) {
                        DMLogUtils.e(TAG,"删除主题失败：订阅主题为空");
                    } else if(state == 20003) {
                        DMLogUtils.e(TAG,"删除主题失败：别名设置超长，字符长度超过 70");
                    } else if(state == 20004) {
                        DMLogUtils.e(TAG,"删除主题失败：取消主题次数太频繁");
                    }
                }
            });
        }
    }

    @Override
    public void unRegisterPush(Context context) {

    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void setMessageProvider(TopPushMessageProvider topPushMessageProvider) {
        sTopPushMessageProvider = topPushMessageProvider;
    }

    @Override
    public void disable(Context context) {
        unRegisterPush(context);
    }

    /**
     * Returns "" when the key is absent or empty or the lookup throws, then removes the first
     * "toppush" found anywhere in the value. For example "toppush12345" becomes "12345" and ""
     * stays "". replaceFirst reads its pattern as a regex, and this one has no special characters.
     */
    private String getMetaDataValue(String metaKey, Context context) {
        String value = "";
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            String metaValue = appInfo.metaData.getString(metaKey);
            if (metaValue!=null) {
                if (!metaValue.equals("")) {
                    value = metaValue;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value.replaceFirst("toppush","");
    }
}
