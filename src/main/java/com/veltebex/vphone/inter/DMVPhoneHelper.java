package com.veltebex.vphone.inter;

import android.content.Context;

import org.linphone.core.LinphoneCall;

public class DMVPhoneHelper {



    public static void getMsg(String news,String newas,Context context) {
        DMVPhoneManager.getInstance().handleReceivedMessage(news,newas,context);
    }

    public static void getDtmfMsg(int Dtmf) {
        DMVPhoneManager.getInstance().notifyDtmf(Dtmf);
    }

    public static void onHandleStateReceived(int state) {
        DMVPhoneManager.getInstance().notifyHandleState(state);
    }
    public static void change(LinphoneCall.State cs, java.lang.String lcs) {
        DMVPhoneManager.getInstance().notifyCallState(cs, lcs);
    }
}
