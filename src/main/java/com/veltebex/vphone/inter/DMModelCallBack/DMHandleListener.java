/*
 * Listener interface that receives the handset hook status (0 or 1).
 */
package com.veltebex.vphone.inter.DMModelCallBack;

public interface DMHandleListener {

    void onHandleStateReceived(int state);
}
