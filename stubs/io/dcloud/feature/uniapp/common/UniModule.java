/*
 * Stand-in for the uni-app host's module base class, which can't be had here: the host sets
 * mWXSDKInstance on each module before it calls the module's JS methods.
 */
package io.dcloud.feature.uniapp.common;

import com.taobao.weex.WXSDKInstance;

public abstract class UniModule {

    public WXSDKInstance mWXSDKInstance;
}
