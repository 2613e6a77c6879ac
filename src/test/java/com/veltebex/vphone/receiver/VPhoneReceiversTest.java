/*
 * Sends broadcasts to the app and checks what the SDK's receivers do with them: hook statuses
 * reach the handle listeners, a tapped or dismissed notification stops the ringing, and system
 * events trigger a new login. ringingWithNotification starts the SDK, posts notification 7 and
 * starts ringing, then checks that the audio mode is MODE_RINGTONE; the tests afterwards expect it
 * to return to MODE_NORMAL. Broadcasts are delivered only when the main looper is idled or polled.
 */
package com.veltebex.vphone.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.veltebex.vphone.inter.DMModelCallBack.DMCallback;
import com.veltebex.vphone.inter.DMVPhoneModel;
import com.veltebex.vphone.inter.VPhoneTestBase;

import org.junit.Test;
import org.linphone.LinphoneManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The SDK's receivers, reached by the broadcasts Android delivers to them from the manifest. */
public class VPhoneReceiversTest extends VPhoneTestBase {

    @Test
    public void hookStatusBroadcastsReachTheHandleListener() {
        List<Integer> hooks = new CopyOnWriteArrayList<>();
        // Collects each status passed to the handle listener, in the order it arrives.
        DMVPhoneModel.addHandleListener(hooks::add);

        app.sendBroadcast(new Intent("cn.ixnotia.manager.hookstatus").putExtra("status", 1));
        app.sendBroadcast(new Intent("cn.kaer.pstn.hookstatus").putExtra("status", 0));
        // Status 2 is sent as well, but the expected list holds only 1 and 0, so this value never
        // reaches the listener.
        app.sendBroadcast(new Intent("cn.kaer.pstn.hookstatus").putExtra("status", 2));
        idle();

        assertEquals(List.of(1, 0), hooks);
    }

    /** The SDK runs; an incoming call rings and shows notification 7. */
    private AudioManager ringingWithNotification(NotificationManager notifications) {
        startSdk();
        // Id 7 matches the "type" extra that the click and cancel broadcasts carry later.
        notifications.notify(7, new Notification.Builder(app, "calls")
                .setSmallIcon(android.R.drawable.sym_call_incoming).build());
        LinphoneManager.getInstance().startRinging();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.MODE_RINGTONE, audio.getMode());
        return audio;
    }

    @Test
    public void aTappedNotificationStopsTheRingingAndBringsUpTheAppWhenItIsGone() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AudioManager audio = ringingWithNotification(notifications);

        app.sendBroadcast(new Intent("notification_clicked").putExtra("type", 7));
        idle();
        assertNull(shadowOf(notifications).getNotification(7));
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        // Before any launcher activity or process list is set up, a click starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        ComponentName launcher = new ComponentName(app, "com.veltebex.vphone.LauncherActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        // The only running process is the app's ":remote" one, so the app's main process counts as
        // gone.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
        other.processName = app.getPackageName() + ":remote";
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(other));
        // Rings again so the second click has ringing to stop.
        LinphoneManager.getInstance().startRinging();

        // This click carries no "type" extra, yet it still starts the launcher in a new task and
        // stops the ringing.
        app.sendBroadcast(new Intent("notification_clicked"));
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(launcher, started.getComponent());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    @Test
    public void aDismissedNotificationStopsTheRingingUnlessAutoStartIsOff() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AudioManager audio = ringingWithNotification(notifications);

        // With auto start off, a dismissal leaves the phone ringing; once it is back on, the same
        // broadcast stops the ringing and removes notification 7.
        DMVPhoneModel.autoStartFunctionEnable(false);
        app.sendBroadcast(new Intent("notification_cancelled").putExtra("type", 7));
        idle();
        assertEquals(AudioManager.MODE_RINGTONE, audio.getMode());

        DMVPhoneModel.autoStartFunctionEnable(true);
        app.sendBroadcast(new Intent("notification_cancelled").putExtra("type", 7));
        idle();
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertNull(shadowOf(notifications).getNotification(7));
    }

    @Test
    public void aSystemEventLogsInAgainOnlyAfterALoginWithAutoStartOn() throws Exception {
        List<Integer> codes = new CopyOnWriteArrayList<>();
        DMCallback relogin = (ret, e) -> codes.add(ret);
        loggedIn();
        DMVPhoneModel.setAutoReloginInterval(1);
        DMVPhoneModel.addLoginCallBack(relogin);

        DMVPhoneModel.autoStartFunctionEnable(false);
        // Auto start is off, so the real 300 ms sleep and the idle give a new login time to report
        // before the test checks that none came.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Thread.sleep(300);
        idle();
        assertTrue(codes.isEmpty());

        DMVPhoneModel.autoStartFunctionEnable(true);
        // With auto start on and a login already done, a boot broadcast logs in again and reports
        // code 0.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitUntil(() -> codes.contains(0));
        DMVPhoneModel.removeLoginCallBack(relogin);
    }
}
