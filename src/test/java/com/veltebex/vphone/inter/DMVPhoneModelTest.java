/*
 * Walks each intercom job through DMVPhoneModel against a Robolectric app, a stubbed VPhone server
 * (vphone) and the LinphoneStandIn SIP core. The simulated devices gate and garage record the
 * texts and DTMF they receive, and the test reads these to check what the SDK sent. Call states
 * and messages collect in shared lists, and most checks poll with waitUntil because the work
 * completes on other threads or on the main looper. The internal state of LinphoneCore and proxy
 * configs is read through ReflectionHelpers.
 */
package com.veltebex.vphone.inter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixnotia.utils.ChangeServerUtil;
import com.ixnotia.utils.ServerContainer;
import com.veltebex.vphone.activity.YiChuangCallActivity;
import com.veltebex.vphone.config.DMCallState;
import com.veltebex.vphone.service.KeepAliveService;
import com.veltebex.vphone.utils.DMLogUtils;
import com.veltebex.vphone.utils.DMSPUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.linphone.LinphoneManager;
import org.linphone.LinphonePreference;
import org.linphone.LinphoneService;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneStandIn;
import org.linphone.core.PayloadType;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** One test per job of the intercom SDK, through DMVPhoneModel as an app calls it. */
public class DMVPhoneModelTest extends VPhoneTestBase {

    @Test
    public void initialiseCopiesTheConfigAndStartsTheServices() {
        // The two flags end up stored as dm_hasSurface false and dm_autoAccept true.
        assertEquals(0, DMVPhoneModel.initDMVPhoneSDK(app, "Intercom", false, true));

        assertTrue(DMVPhoneModel.isInitialization(app));
        assertTrue(new File(app.getFilesDir(), ".dmconfig_default.properties").exists());
        assertFalse(DMSPUtils.getBoolean("dm_hasSurface", true, app));
        assertTrue(DMSPUtils.getBoolean("dm_autoAccept", false, app));
        List<String> started = new ArrayList<>();
        // Each call pops one intent from the shadow application's started-service queue, until it
        // returns null.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.contains(LinphoneService.class.getName()));
        assertTrue(started.contains(KeepAliveService.class.getName()));
    }

    @Test
    public void serverAddressesSetWithChangeServerUtilMakeTheUrls() {
        ChangeServerUtil.getInstance().setAppServer(new ServerContainer("127.0.0.1", "8091", ""));
        ChangeServerUtil.getInstance().setVideoServer(new ServerContainer("127.0.0.1", "5070", ""));
        DMVPhoneModel.initConfig(app);

        assertEquals("http://127.0.0.1:8091/appUserSdk/login", ConfigManager.getInstance().getAppLoginUrl());
        assertEquals("127.0.0.1", ConfigManager.getInstance().getVideoServerIp());
        assertEquals("5070", ConfigManager.getInstance().getVideoServerPort());
    }

    @Test
    public void loginGetsTheSipAccountFromTheServerAndRegisters() {
        startSdk();
        Result listener = new Result();
        // The listener is registered before login so that it hears the result code.
        DMVPhoneModel.addLoginCallBack(listener);

        assertEquals(0, login());

        assertTrue(listener.codes.contains(0));
        assertEquals(SIP_USER, DMSPUtils.getString("voip_account", app));
        assertTrue(DMSPUtils.getString("dm_access_token", app).length() > 0);
        assertTrue(DMGlobalValue.isLoginSuccess(app));
        // A successful login stores the SIP account and a non-empty token, and registers exactly
        // one account in the core.
        assertEquals(1, LinphonePreference.instance().getAccountCount());
        DMVPhoneModel.removeLoginCallBack(listener);
    }

    @Test
    public void exitClearsTheAccountsAndLogsOutOfTheServer() {
        loggedIn();

        // exit clears the accounts and login state at once. The service stop is seen
        // asynchronously, so it is polled.
        DMVPhoneModel.exit();

        assertEquals(0, LinphonePreference.instance().getAccountCount());
        assertFalse(DMGlobalValue.isLoginSuccess(app));
        assertEquals("", DMSPUtils.getString("voip_account", app));
        waitUntil(() -> {
            Intent stopped = shadowOf(app).getNextStoppedService();
            return stopped != null && stopped.getComponent().getClassName().equals(LinphoneService.class.getName());
        });

        // The app opens a screen: the SDK's lifecycle hook logs in again, with no account left.
        Robolectric.buildActivity(Activity.class).create();
        waitUntil(() -> {
            // The private loginThread field is read by reflection, and the test waits until it is
            // absent or finished before checking that nothing registered again.
            Thread login = ReflectionHelpers.getField(DMVPhoneManager.getInstance(), "loginThread");
            return login == null || !login.isAlive();
        });
        assertEquals(0, LinphonePreference.instance().getAccountCount());
    }

    @Test
    public void callAccountAsksTheServerForTheDeviceThenCallsIt() {
        loggedIn();
        Result result = new Result();

        // The 2 and 86 go with the serial. The first text the gate gets is a type 4 carrying the
        // SIP user and the account name.
        assertEquals(0, DMVPhoneModel.callAccount(GATE_SN, 2, app, "86", result));

        assertEquals(0, result.await());
        waitUntil(() -> states.contains(DMCallState.StreamsRunning));
        assertTrue(DMVPhoneModel.hasCall());
        assertEquals("ControlDevice:4:" + SIP_USER + ":" + ACCOUNT + ":" + KEY, gate.texts.get(0));

        DMVPhoneModel.refuseCall();
        waitUntil(() -> states.contains(DMCallState.CallReleased));
        LinphoneStandIn.Peer lan = LinphoneStandIn.addPeer("127.0.0.1");
        assertEquals(0, DMVPhoneModel.callAccountWithLocal("sip:127.0.0.1:5062", "door"));
        // The test waits for a StreamsRunning that comes after the first CallReleased, meaning the
        // second call is streaming.
        waitUntil(() -> states.lastIndexOf(DMCallState.StreamsRunning) > states.indexOf(DMCallState.CallReleased));
        assertEquals(2, DMVPhoneModel.getCurrentCallNetWork());
        // For the local call the network type is 2, and the display name "door" replaces the
        // account in the type 4 text.
        assertTrue(lan.texts.get(0).startsWith("ControlDevice:4:" + SIP_USER + ":door:"));
    }

    @Test
    public void anIncomingCallIsAnsweredWithARecordFileOrRefused() {
        loggedIn();
        // Recordings then go under DMCallRecord in this directory.
        DMVPhoneModel.setRecordingFileName(app.getFilesDir().getPath());

        answerCallFrom(gate);
        assertEquals(GATE_SIP, DMVPhoneModel.getCallFromAccount());
        assertTrue(DMVPhoneModel.getRecordPath().startsWith(app.getFilesDir() + "/DMCallRecord/"));
        gate.hangUp();
        waitUntil(() -> states.contains(DMCallState.CallReleased));

        // Clearing the states means the checks below see only the second call.
        states.clear();
        gate.call();
        waitUntil(() -> states.contains(DMCallState.IncomingReceived));
        assertEquals(0, DMVPhoneModel.refuseCall());
        waitUntil(() -> states.contains(DMCallState.CallReleased));
        // Refusing before answering sends a type 5 text with the gate's SIP account, and the call
        // never reaches StreamsRunning.
        waitUntil(() -> gate.texts.contains("ControlDevice:5:" + GATE_SIP + ":" + KEY));
        assertFalse(states.contains(DMCallState.StreamsRunning));
    }

    @Test
    public void callStateListenersHearEachStateUntilRemoved() {
        loggedIn();

        garage.call();
        waitUntil(() -> states.contains(DMCallState.IncomingReceived));
        garage.hangUp();
        waitUntil(() -> states.contains(DMCallState.CallReleased));
        // An unanswered call that the caller hangs up goes through exactly these three states, in
        // this order.
        assertEquals(List.of(DMCallState.IncomingReceived, DMCallState.CallEnd, DMCallState.CallReleased), states);

        DMVPhoneModel.removeCallStateListener(stateListener);
        garage.call();
        waitUntil(DMVPhoneModel::hasIncomingCall);
        // Idling runs any queued callback. The count stays at 3 because the removed listener hears
        // nothing.
        idle();
        assertEquals(3, states.size());
    }

    @Test
    public void openDoorInACallSendsDtmfAndTheCommandAndTheDeviceAnswers() {
        loggedIn();
        callDevice(GATE_SN);
        Result opened = new Result();

        assertEquals(0, DMVPhoneModel.openDoor(opened));

        assertEquals(0, opened.await());
        // Opening in a call sends a single # as DTMF plus a type 1 text, and the server records
        // the opened door.
        waitUntil(() -> gate.dtmfs.length() > 0);
        assertEquals("#", gate.dtmfs.toString());
        assertTrue(gate.texts.contains("ControlDevice:1:5:" + KEY));
        waitUntil(() -> vphone.openedDoors.contains(GATE_SN));

        // Opening the garage goes through the server with no call to that device.
        DMVPhoneModel.deviceRemoteOpenDoor(GARAGE_SN, ACCOUNT, SIP_USER);
        waitUntil(() -> vphone.openedDoors.contains(GARAGE_SN));
    }

    @Test
    public void textsAndHookStatesReachTheListenersAndTextsReachTheDevices() {
        loggedIn();
        DMVPhoneModel.addMsgListener(msgListener);
        DMVPhoneModel.addHandleListener(state -> messages.add("hook " + state));

        gate.sendText("hello");
        gate.sendText("ControlDevice:3:" + KEY);
        waitUntil(() -> messages.size() == 2);
        DMVPhoneHelper.onHandleStateReceived(1);
        // A plain text reaches the listener as "text hello" and a type 3 text as "3 Cancel
        // Alarm!". The hook state comes last, and arrival order is kept.
        assertEquals(List.of("text hello", "3 Cancel Alarm!", "hook 1"), messages);

        DMVPhoneModel.sendTextMessage("ping", GARAGE_SIP);
        // One overload addresses a device by SIP account, the other by serial with type 2.
        DMVPhoneModel.sendTextMessage(app, GATE_SN, "pong", 2);
        waitUntil(() -> garage.texts.contains("ping") && gate.texts.contains("pong"));
    }

    @Test
    public void inCallMediaControlsReachTheCall() {
        loggedIn();
        callDevice(GATE_SN);
        LinphoneCore lc = LinphoneManager.getLc();

        DMVPhoneModel.enableSpeaker(true);
        DMVPhoneModel.muteMicro(true);
        DMVPhoneModel.setMicrophoneGain(3f);
        DMVPhoneModel.setPlayBackGain(2f);
        DMVPhoneModel.zoomVideo(0.25f, 0.75f, 2f);

        assertTrue(DMVPhoneModel.isSpeakerEnable());
        assertTrue(DMVPhoneModel.isMicroMuted());
        // Microphone gain lands on the core, while playback gain is stored in preferences as
        // dm_ply_gain.
        assertEquals(3f, (float) ReflectionHelpers.getField(lc, "microphoneGain"), 0f);
        assertEquals(2f, DMSPUtils.getFloat("dm_ply_gain", app), 0f);
        // zoomVideo(0.25, 0.75, 2) shows on the call as zoom 2.0 at 0.25,0.75.
        assertTrue(lc.getCurrentCall().toString().endsWith("zoom 2.0@0.25,0.75]"));
        assertEquals(0, DMVPhoneModel.enableVideo(app, false));
        assertFalse(DMSPUtils.getBoolean("dm_pref_enablevideo", true, app));
        assertEquals(0, DMVPhoneModel.initBluetooth());
    }

    @Test
    public void mediaSettingsAreAppliedWhenTheAccountRegisters() {
        startSdk();
        // These settings are saved before login and applied to the core when the account
        // registers.
        assertEquals(0, DMVPhoneModel.setCameraId(1, app));
        assertEquals(0, DMVPhoneModel.setVideoRotation(90, app));
        assertEquals(0, DMVPhoneModel.setVideoSize("vga", app));
        assertEquals(0, DMVPhoneModel.setPreferredFramerate(15, app));
        assertEquals(0, DMVPhoneModel.setCodecMime("H264", app));
        assertEquals(0, DMVPhoneModel.setAudioCodecMime("PCMU", app));
        DMVPhoneModel.enableEchoCancellation(app, false);
        assertEquals(0, DMVPhoneModel.setExpire(120));

        assertEquals(0, login());

        LinphoneCore lc = LinphoneManager.getLc();
        assertEquals(1, (int) ReflectionHelpers.getField(lc, "videoDevice"));
        assertEquals(90, (int) ReflectionHelpers.getField(lc, "deviceRotation"));
        // An expire of 120 reaches the proxy config and is also written to the properties file,
        // which initConfig reads back as "120".
        assertEquals(120, (int) ReflectionHelpers.getField(lc.getProxyConfigList()[0], "expires"));
        DMConfigManager.getInstance().initConfig(app);
        assertEquals("120", DMConfigManager.getInstance().getExpireFromProperties());
        assertFalse(lc.isEchoCancellationEnabled());
        // Only the chosen codec is enabled. Every other video and audio payload stays disabled.
        for (PayloadType pt : lc.getVideoCodecs()) {
            assertEquals(pt.getMime().equals("H264"), ReflectionHelpers.getField(pt, "enabled"));
        }
        for (PayloadType pt : lc.getAudioCodecs()) {
            assertEquals(pt.getMime().equals("PCMU"), ReflectionHelpers.getField(pt, "enabled"));
        }

        LinphoneStandIn.setEchoDelay(120);
        List<Integer> calibrated = new CopyOnWriteArrayList<>();
        DMVPhoneModel.startEcCalibration((status, delayMs) -> calibrated.add(delayMs));
        waitUntil(() -> !calibrated.isEmpty());
        assertEquals(120, (int) calibrated.get(0));
        assertEquals(120, DMVPhoneModel.getEcCalibration());
        DMVPhoneModel.setEcCalibration(80);
        assertEquals(80, DMVPhoneModel.getEcCalibration());
    }

    @Test
    public void videoSurfacesAreHandedToTheCoreAndReleased() {
        startSdk();
        GLSurfaceView video = new GLSurfaceView(app);
        SurfaceView preview = new SurfaceView(app);
        LinphoneCore lc = LinphoneManager.getLc();

        // fixZOrder adds holder callbacks to both views.
        assertEquals(0, DMVPhoneModel.fixZOrder(video, preview));
        for (SurfaceView sv : new SurfaceView[]{video, preview}) {
            for (SurfaceHolder.Callback c : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
                // The test fires surfaceChanged at 640x480 on every callback except the view's
                // own.
                if (c != sv) {
                    c.surfaceChanged(sv.getHolder(), 0, 640, 480);
                }
            }
        }
        assertTrue(ReflectionHelpers.getField(lc, "videoWindow") != null);
        assertEquals(preview, ReflectionHelpers.getField(lc, "previewWindow"));

        // Pause drops the core's video window and resume restores it.
        DMVPhoneModel.onVideoPause();
        assertEquals(null, ReflectionHelpers.getField(lc, "videoWindow"));
        DMVPhoneModel.onVideoResume();
        assertTrue(ReflectionHelpers.getField(lc, "videoWindow") != null);
        DMVPhoneModel.onVideoDestroy();
        // Destroy removes the added callbacks, leaving only the GLSurfaceView's own.
        assertEquals(List.of(video), new ArrayList<>(shadowOf(video).getFakeSurfaceHolder().getCallbacks()));
    }

    @Test
    public void snapshotAndRecordingWriteTheirFiles() {
        loggedIn();
        DMVPhoneModel.setRecordingFileName(app.getFilesDir().getPath());
        // External storage is marked as mounted. Before any call, the snapshot returns an empty
        // path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals("", DMVPhoneModel.takeSnapshot(app, app.getFilesDir().getPath(), "none.jpg"));
        answerCallFrom(gate);

        DMVPhoneModel.startRecord();
        String wav = DMVPhoneModel.stopRecord();
        String jpg = DMVPhoneModel.takeSnapshot(app, app.getFilesDir().getPath(), "door.jpg");

        // The recording is named after the caller's SIP account. At least 44 bytes means it holds
        // at least a WAV header.
        assertTrue(wav.endsWith("_" + GATE_SIP + ".wav") && new File(wav).length() >= 44);
        assertEquals(new File(app.getFilesDir(), "door.jpg").getPath(), jpg);
        assertTrue(new File(jpg).length() > 0);
    }

    @Test
    public void pushTokenIsUploadedAtLoginAndAPushBringsTheRecentCall() throws Exception {
        startSdk();
        // A token set before login is uploaded to the server during login.
        DMVPhoneModel.setPushToken("huawei", "token-1");
        assertEquals(0, login());
        waitUntil(() -> "token-1".equals(vphone.pushToken(ACCOUNT)));

        vphone.ring(GATE_SN, ACCOUNT);
        // After the server records a ring, a push of type calling brings the incoming call and
        // logs a 203 call event for the gate.
        DMVPhoneModel.receivePushNotification("{\"dmvphone_push_type\":\"calling\"}");
        waitUntil(DMVPhoneModel::hasIncomingCall);
        waitUntil(() -> vphone.callEvents.contains(GATE_SN + ":" + GATE_SIP + ":203"));

        DMVPhoneModel.answerCall();
        // Answering sends a type 9 text with field 0 to the gate.
        waitUntil(() -> gate.texts.contains("ControlDevice:9:0:" + KEY));
    }

    @Test
    public void blacklistedDevicesRingNoMore() throws Exception {
        loggedIn();
        // The push carries the caller's SIP account and serial plus the SIP credentials and server
        // address.
        JSONObject push = new JSONObject().put("dmvphone_push_type", "calling").put("voip_account", GATE_SIP)
                .put("dev_sn", GATE_SN).put("sipAccount", SIP_USER).put("sipPwd", SIP_PWD).put("sipServer", "127.0.0.1:5060");

        DMVPhoneModel.addAccountToBlackList(app, GATE_SN, 2);
        // Adding to the blacklist completes asynchronously, while removal shows at once.
        waitUntil(() -> DMVPhoneModel.getBlackList(app).contains(GATE_SN));
        // A push from a blacklisted serial rings nothing.
        com.veltebex.vphone.notification.DMNotificationCenter.processNotificationData(push);
        assertFalse(DMVPhoneModel.hasIncomingCall());

        DMVPhoneModel.removeAccountFromBlackList(app, GATE_SN);
        assertTrue(DMVPhoneModel.getBlackList(app).isEmpty());
        com.veltebex.vphone.notification.DMNotificationCenter.processNotificationData(push);
        assertTrue(DMVPhoneModel.hasIncomingCall());
    }

    @Test
    public void otherSettings() {
        assertEquals("3.8.2", DMVPhoneModel.getVersion());
        DMVPhoneModel.setLogSwitch(true);
        assertTrue(DMLogUtils.getLogSwitch());
        DMVPhoneModel.setLogSwitch(false);
        startSdk();
        DMVPhoneModel.autoStartFunctionEnable(false);
        assertFalse(DMVPhoneModel.getAutoStartFunctionEnable());
        DMVPhoneModel.autoStartFunctionEnable(true);
        assertTrue(DMVPhoneModel.getAutoStartFunctionEnable());

        // UI type 1 makes callAccount open the call activity, with the serial as its account
        // extra.
        DMVPhoneModel.setUIType(1);
        assertEquals(0, DMVPhoneModel.callAccount(GATE_SN, 2, app, "86"));
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(YiChuangCallActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(GATE_SN, screen.getStringExtra("account"));
    }

    @Test
    public void theSdkLogsInAgainWhenTheNetworkComesBackAndKeepsTheDoorInformed() {
        startSdk();
        DMVPhoneModel.setUIType(1);
        DMVPhoneModel.setQueryIPDevSn(GATE_SN);
        assertEquals(0, login());
        // After login the gate, set as the device to query, gets a type 15 text carrying the
        // account.
        waitUntil(() -> gate.texts.stream().anyMatch(t -> t.startsWith("ControlDevice:15:" + ACCOUNT + ":" + ACCOUNT + ":")));

        Result relogin = new Result();
        DMVPhoneModel.addLoginCallBack(relogin);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // This takes the first network callback the SDK registered.
        ConnectivityManager.NetworkCallback network = shadowOf(cm).getNetworkCallbacks().iterator().next();
        // A loss followed by availability triggers a fresh login, and the listener hears it as 0.
        network.onLost(null);
        network.onAvailable(null);
        waitUntil(() -> relogin.codes.contains(0));
        DMVPhoneModel.removeLoginCallBack(relogin);
    }
}
