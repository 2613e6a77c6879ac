/*
 * Reaches the intercom's Android entry points the way the system does, with the SDK logged in to a
 * local app server and a door device listening locally. Once login reports code 0, it rebuilds the
 * KeepAliveService that was started and sends the hook-status, notification-click and boot
 * broadcasts. It then shows CommomDialog and places a device call whose screen plays the camera,
 * opens the door and hangs up. Waits go through await(), which loops the main looper until a
 * condition holds on codes, preferences, the WebView or what the servers recorded. Each section
 * prints the state before and after its step.
 */
package com.veltebex.vphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixnotia.utils.ChangeServerUtil;
import com.ixnotia.utils.ServerContainer;
import com.veltebex.stubs.AppServer;
import com.veltebex.stubs.DoorPhoneDevice;
import com.veltebex.stubs.VPhoneServer;
import com.veltebex.vphone.activity.YiChuangCallActivity;
import com.veltebex.vphone.inter.DMVPhoneModel;
import com.veltebex.vphone.service.KeepAliveService;
import com.veltebex.vphone.utils.CommomDialog;
import com.veltebex.vphone.utils.DMSPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.LinphoneStandIn;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The intercom's screens, receivers and service as Android reaches them: with the SDK logged in to the
 * app server (stand-in), it broadcasts the receivers' intents, shows the CommomDialog, and opens the
 * call screen for a door device that serves its camera over HTTP (stand-in), printing what happened.
 */
@RunWith(RobolectricTestRunner.class)
public class VPhoneScreensExample {

    /**
     * Filled by the login callback added after the first login; cleared before the boot broadcast
     * so the later wait sees only codes from after it.
     */
    private final List<Integer> codes = new CopyOnWriteArrayList<>();

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's CPU is "unknown"; the SDK runs on ARM phones.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "arm64-v8a");
        AppServer server = new AppServer();
        VPhoneServer vphone = new VPhoneServer(server, "demo-app", "demo-secret");
        vphone.addAccount("alice", "2468", "alice_sip", "sip-pw");
        // The gate's peer is kept so the gate can later send SIP text to the SDK.
        LinphoneStandIn.Peer gate = vphone.addDevice("SN-GATE", "Front gate", "gate_sip").peer;
        // The device's operations list records what the call screen asks of it.
        DoorPhoneDevice device = new DoorPhoneDevice();
        System.out.println("app server on " + server.getUrl() + "; door device on 127.0.0.1:" + DoorPhoneDevice.DEFAULT_PORT);

        ChangeServerUtil.getInstance().setAppServer(new ServerContainer("127.0.0.1", String.valueOf(server.getPort()), ""));
        System.out.println("initDMVPhoneSDK -> " + DMVPhoneModel.initDMVPhoneSDK(app));
        ServiceController<LinphoneService> service = Robolectric.buildService(LinphoneService.class).create();
        System.out.println("loginVPhoneServer -> " + DMVPhoneModel.loginVPhoneServer("alice", "demo-app", "demo-secret", 1, app,
                (ret, e) -> System.out.println("  login callback: " + ret)));
        DMVPhoneModel.addLoginCallBack((ret, e) -> codes.add(ret));
        // Code 0 from the added login callback is what the rest of the run waits on.
        await(() -> codes.contains(0));

        // KeepAliveService, as the SDK started it
        Intent keepAlive;
        // Skips earlier started services in order until KeepAliveService's Intent; the loop relies
        // on that service having been started by init or login.
        do {
            keepAlive = shadowOf(app).getNextStartedService();
        } while (!keepAlive.getComponent().getClassName().equals(KeepAliveService.class.getName()));
        // Built with the Intent it was started with; onStartCommand is then called directly with
        // startId 1 so its return flag can be compared with START_STICKY.
        KeepAliveService keeper = Robolectric.buildService(KeepAliveService.class, keepAlive).create().get();
        System.out.println("KeepAliveService.onStartCommand -> " + keeper.onStartCommand(keepAlive, 0, 1)
                + " (START_STICKY = " + Service.START_STICKY + ")");

        // HookReceiver
        DMVPhoneModel.addHandleListener(state -> System.out.println("  handle listener: hook status " + state));
        System.out.println("broadcast cn.kaer.pstn.hookstatus status=1");
        // The status extra 1 should reach the handle listener registered just above.
        app.sendBroadcast(new Intent("cn.kaer.pstn.hookstatus").putExtra("status", 1));
        // Broadcast delivery is queued on the main looper; idle() runs the receivers.
        idle();

        // NotificationBroadcastReceiver
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The id 7 matches type=7 in the click broadcast; the print after checks whether
        // notification 7 is gone and whether the audio mode is back to MODE_NORMAL.
        notifications.notify(7, new Notification.Builder(app, "calls").setSmallIcon(android.R.drawable.sym_call_incoming).build());
        LinphoneManager.getInstance().startRinging();
        System.out.println("ringing (audio mode " + audio.getMode() + "), notification 7 shown; broadcast notification_clicked type=7");
        app.sendBroadcast(new Intent("notification_clicked").putExtra("type", 7));
        idle();
        System.out.println("  audio mode " + audio.getMode() + " (normal = " + AudioManager.MODE_NORMAL
                + "), notification 7 " + (shadowOf(notifications).getNotification(7) == null ? "cancelled" : "still shown"));

        // SceneChangeReceiver
        DMVPhoneModel.setAutoReloginInterval(1);
        // Cleared so the wait below needs a fresh code 0 produced after the boot broadcast.
        codes.clear();
        System.out.println("broadcast BOOT_COMPLETED (auto-start on, logged in before)");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        await(() -> codes.contains(0));
        System.out.println("  login callback codes after the event: " + codes);

        // CommomDialog
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Ringing is started again before the dialog, so the print after 21 s shows the audio mode
        // at that point.
        LinphoneManager.getInstance().startRinging();
        // The 32×24 ARGB bitmap serves as the dialog's image; the listener prints the confirm flag
        // it is given.
        CommomDialog dialog = new CommomDialog(host, android.R.style.Theme_Dialog, "Front gate",
                Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888),
                (d, confirm) -> System.out.println("  dialog listener: confirm=" + confirm)).setTitle("Door call");
        dialog.show();
        idle();
        // The two content parts separated by a blank line are joined with " / " so the print stays
        // on one line; the countdown view's text is shown in brackets.
        System.out.println("CommomDialog shows: " + ((TextView) dialog.findViewById(R.id.content)).getText().toString().replace("\n\n", " / ")
                + " [" + ((TextView) dialog.findViewById(R.id.tv_count_down)).getText() + "]");
        dialog.findViewById(R.id.submit).performClick();
        // Moves Robolectric's clock 21 s ahead so the dialog's timed work runs without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        System.out.println("  after 21 s: showing=" + dialog.isShowing() + ", audio mode " + audio.getMode());

        // the call screen for a device call
        DMVPhoneModel.setUIType(1);
        LinphoneStandIn.Peer lan = LinphoneStandIn.addPeer("127.0.0.1");
        // The gate sends a colon-separated control text naming its serial and a LAN address and
        // port; the wait below ends once something is stored under the serial in DMSPUtils.
        gate.sendText("ControlDevice:16:SN-GATE:SN-GATE:127.0.0.1:5062:38B86E8C58EA5F1A");
        await(() -> DMSPUtils.getString("SN-GATE", app).length() > 0);
        System.out.println("the gate's heartbeat gave its LAN address " + DMSPUtils.getString("SN-GATE", app));
        // The same serial is set before the call.
        DMVPhoneModel.setQueryIPDevSn("SN-GATE");
        System.out.println("callAccount SN-GATE -> " + DMVPhoneModel.callAccount("SN-GATE", 2, app));
        // The Intent callAccount started; the type and account extras are printed, with -1 when
        // type is missing.
        Intent call = shadowOf(app).getNextStartedActivity();
        System.out.println("  started " + call.getComponent().getShortClassName() + " type=" + call.getIntExtra("type", -1)
                + " account=" + call.getStringExtra("account"));
        // Built with that same Intent so the screen sees its extras.
        YiChuangCallActivity screen = Robolectric.buildActivity(YiChuangCallActivity.class, call).setup().get();
        WebView stream = screen.findViewById(R.id.mj_video_view);
        // The WebView's URL is set asynchronously, so the wait runs until Robolectric records one.
        await(() -> shadowOf(stream).getLastLoadedUrl() != null);
        System.out.println("  screen plays " + shadowOf(stream).getLastLoadedUrl() + " (device got " + device.operations + ")");
        screen.findViewById(R.id.opendoor_ly).performClick();
        // Needs both the server's door record and a text at the LAN peer.
        await(() -> !vphone.openedDoors.isEmpty() && !lan.texts.isEmpty());
        System.out.println("  open door: SIP text to the gate on the LAN " + lan.texts + ", server opened " + vphone.openedDoors);
        // Two seconds of clock time let the screen's delayed hang-up run; the device then has to
        // record the stop operation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> device.operations.contains("STOPTMJPEG"));
        System.out.println("  2 s later the screen hung up: finishing=" + screen.isFinishing() + ", device got " + device.operations);

        // Teardown runs in reverse order of setup: service, device, server.
        service.destroy();
        device.stop();
        server.stop();
    }

    private static void idle() {
        // Runs only the tasks due now, without moving the clock, unlike idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the app's main loop until the condition holds (10 s at most). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Wall-clock deadline; on timeout the method returns silently.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Moves the clock 20 ms per pass, then sleeps 5 ms of real time so other threads can
            // post.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }
}
