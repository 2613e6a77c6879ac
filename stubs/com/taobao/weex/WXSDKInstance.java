/*
 * Stand-in for the uni-app (Weex) host's page instance, which can't be had here: it holds the
 * page's Context (the page Activity).
 */
package com.taobao.weex;

import android.content.Context;

public class WXSDKInstance {

    private final Context mContext;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
