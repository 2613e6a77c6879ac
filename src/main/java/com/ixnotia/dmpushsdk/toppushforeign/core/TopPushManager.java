package com.ixnotia.dmpushsdk.toppushforeign.core;

import android.content.Context;

/**
 * One phone vendor's push channel. TopPushClient keeps one per vendor, keyed by getName().
 */
public interface TopPushManager {

    void registerPush(Context context);

    void unRegisterPush(Context context);

    void setTags(Context context, String... tags);

    void unsetTags(Context context, String... tags);

    void setAlias(Context context, String alias);

    void unsetAlias(Context context, String alias);

    String getName();

    void setMessageProvider(TopPushMessageProvider provider);

    void disable(Context context);
}
