/*
 * Static pass-throughs that forward received messages, DTMF digits, handle states and call states
 * to the DMVPhoneManager singleton. DMCurCallData reports call end through change.
 */
package com.veltebex.vphone.inter;

import android.content.Context;

import org.linphone.core.LinphoneCall;

public class DMVPhoneHelper {



    public static void getMsg(String message,String from,Context context) {
        DMVPhoneManager.getInstance().handleReceivedMessage(message,from,context);
    }

    public static void getDtmfMsg(int dtmf) {
        DMVPhoneManager.getInstance().notifyDtmf(dtmf);
    }

    public static void onHandleStateReceived(int state) {
        DMVPhoneManager.getInstance().notifyHandleState(state);
    }
    public static void change(LinphoneCall.State state, String message) {
        DMVPhoneManager.getInstance().notifyCallState(state, message);
    }
}
