// Stand-in for the uni-app host's JSCallback, which the host app hands in at run time.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
