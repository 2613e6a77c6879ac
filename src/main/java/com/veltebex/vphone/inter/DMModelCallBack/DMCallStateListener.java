/*
 * Listener interface that receives each call state with the message that came with it.
 */
package com.veltebex.vphone.inter.DMModelCallBack;

import com.veltebex.vphone.config.DMCallState;

public interface DMCallStateListener {

    void callState(DMCallState state, String message);
}
