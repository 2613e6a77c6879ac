/*
 * Handles taps and dismissals of the SDK's call notifications. When the auto-start preference is
 * on, it removes the notification whose id came in the type extra. On a tap it either just
 * silences ringing in a running app or first launches the app's main activity. On a dismissal it
 * silences ringing. Everything runs inside one try block, so any failure is printed instead of
 * escaping the receiver.
 */
package com.veltebex.vphone.receiver;

import android.app.ActivityOptions;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.veltebex.vphone.inter.DMVPhoneManager;
import com.veltebex.vphone.utils.AppUtils;
import com.veltebex.vphone.utils.DMLogUtils;
import com.veltebex.vphone.utils.DMSPUtils;

import org.linphone.LinphoneManager;

/**
 * 处理通知栏消息广播
 *
 * @Title: NotificationBroadcastReceiver
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    /**
     * Intent extra holding the id of the notification to cancel; it reads as -1 when absent, and
     * then nothing is cancelled.
     */
    public static final String TYPE = "type";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            // The preference defaults to "1", so the receiver stays active until it is set to
            // another value.
            if ("1".equals(DMSPUtils.getString("dm_auto_start", "1", DMVPhoneManager.getInstance().getContext()))) {
                String action = intent.getAction();

                int type = intent.getIntExtra(TYPE, -1);
                if (type != -1) {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(type);
                }
                // A null action throws here and is handled by the outer catch.
                if (action.equals("notification_clicked")) {
                    if (AppUtils.isAppAlive(context, AppUtils.getPackageName(context))) {
                        //进程存活
                        DMLogUtils.i("NotificationReceiver", "the app process is alive");
                        LinphoneManager.getInstance().stopRinging();
                    } else {
                        //进程死亡
                        DMLogUtils.i("NotificationReceiver", "the app process is dead");
                        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver
                        // context, which has no task of its own.
                        Intent launcherIntent = context.getPackageManager().getLaunchIntentForPackage(AppUtils.getPackageName(context));
                        if (launcherIntent != null) {
                            launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        }
                        // On API level 34 and above the launch goes through an immutable
                        // PendingIntent whose options explicitly allow a background activity
                        // start; earlier versions call startActivity directly.
                        if (Build.VERSION.SDK_INT >= 34) {
                            PendingIntent pendingIntent = PendingIntent.getActivity(
                                    context,
                                    0,
                                    launcherIntent,
                                    PendingIntent.FLAG_IMMUTABLE, // 适用于安卓14的不可变标志
                                    ActivityOptions.makeBasic().setPendingIntentBackgroundActivityStartMode(
                                            ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED
                                    ).toBundle()
                            );
                            try {
                                pendingIntent.send();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            context.startActivity(launcherIntent);
                        }
                        // Ringing is stopped after the launch request, just as in the branch for a
                        // running process.
                        LinphoneManager.getInstance().stopRinging();
                    }
                }

                if (action.equals("notification_cancelled")) {
                    LinphoneManager.getInstance().stopRinging();
                }
            } else {
                Log.e("receive", "NotificationBroadcastReceiver 自启动服务已关闭");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
