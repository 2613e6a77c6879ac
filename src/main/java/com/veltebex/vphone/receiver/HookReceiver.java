/*
 * Forwards handset hook-status broadcasts, sent under either of two action names, to
 * DMVPhoneHelper.
 */
package com.veltebex.vphone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltebex.vphone.inter.DMVPhoneHelper;
import com.veltebex.vphone.utils.DMLogUtils;

public class HookReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String strAction = intent.getAction();
        if (strAction != null
                && (strAction.equals("cn.ixnotia.manager.hookstatus") || strAction.equals("cn.kaer.pstn.hookstatus"))) {
            // A missing extra reads as 0; only 0 and 1 are forwarded and any other value is
            // ignored.
            int status = intent.getIntExtra("status", 0);
            DMLogUtils.e("@@@===手柄消息,status=" + status);
            if (status == 0) {
                DMVPhoneHelper.onHandleStateReceived(status);
            } else if (status == 1) {
                DMVPhoneHelper.onHandleStateReceived(status);
            }
        }
    }

}
