/*
 * Stand-in for the uni-app (Weex) host's callback into JS, which can't be had here: invoke answers
 * once, invokeAndKeepAlive may answer again.
 */
package com.taobao.weex.bridge;

public interface JSCallback {

    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
