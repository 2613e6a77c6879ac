/*
 * Drives DMVPhoneModel down its failure branches and checks each error code. Some codes are
 * returned at once; others arrive later through a Result or a login or message listener. Tests
 * start from the VPhoneTestBase helpers and use the LinphoneStandIn SIP core and the VPhoneServer
 * stub to make a login, call or device reply fail. Much of the work finishes off the test thread,
 * so checks on stored state wait with waitUntil or await.
 */
package com.veltebex.vphone.inter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.view.SurfaceView;

import com.veltebex.stubs.VPhoneServer;
import com.veltebex.vphone.config.DMCallState;
import com.veltebex.vphone.utils.DMSPUtils;

import org.junit.Test;
import org.linphone.LinphonePreference;
import org.linphone.LinphoneService;
import org.linphone.core.LinphoneStandIn;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The error codes and branches the intercom jobs rest on. */
public class DMVPhoneModelErrorsTest extends VPhoneTestBase {

    @Test
    public void anUnsupportedCpuOrNoInitRefusesTheJobs() {
        // Overriding Build.CPU_ABI makes init return 823 and leave the SDK uninitialised. After
        // that, every job below returns 805.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86_64");
        assertEquals(823, DMVPhoneModel.initDMVPhoneSDK(app));
        assertFalse(DMVPhoneModel.isInitialization(app));

        assertEquals(805, DMVPhoneModel.loginVPhoneServer(ACCOUNT, APP_ID, APP_SECRET, 1, app, new Result()));
        assertEquals(805, DMVPhoneModel.loginVPhoneServer(ACCOUNT, CODE, 1, app, new Result()));
        assertEquals(805, DMVPhoneModel.openDoor());
        assertEquals(805, DMVPhoneModel.refuseCall());
        assertEquals(805, DMVPhoneModel.fixZOrder(new SurfaceView(app), new SurfaceView(app)));
    }

    @Test
    public void loginAnswersHowItFailed() {
        startSdk();
        // A null account, Result or code is refused with 824 before any request is made.
        assertEquals(824, DMVPhoneModel.loginVPhoneServer(null, APP_ID, APP_SECRET, 1, app, new Result()));
        assertEquals(824, DMVPhoneModel.loginVPhoneServer(ACCOUNT, APP_ID, APP_SECRET, 1, app, null));
        assertEquals(824, DMVPhoneModel.loginVPhoneServer(ACCOUNT, null, 1, app, new Result()));

        Result wrongSecret = new Result();
        Result listener = new Result();
        DMVPhoneModel.addLoginCallBack(listener);
        // A wrong secret is still accepted with 0. The failure comes later, as ERR_CREDENTIALS on
        // the Result and as 822 on the login listener.
        assertEquals(0, DMVPhoneModel.loginVPhoneServer(ACCOUNT, APP_ID, "nope", 1, app, wrongSecret));
        assertEquals(VPhoneServer.ERR_CREDENTIALS, wrongSecret.await());
        assertEquals(List.of(822), listener.codes);
        DMVPhoneModel.removeLoginCallBack(listener);

        LinphoneStandIn.addAccount(SIP_USER, "changed-on-the-sip-server");
        assertEquals(9, login());
        assertFalse(DMGlobalValue.isLoginSuccess(app));
    }

    @Test
    public void loginWithACodeAlsoLearnsTheDevicesOfTheWhiteList() {
        startSdk();
        Result result = new Result();
        assertEquals(0, DMVPhoneModel.loginVPhoneServer(ACCOUNT, CODE, 1, app, result));

        assertEquals(0, result.await());
        // The whitelist devices' serials and names are stored after the Result completes, so the
        // test polls for them.
        waitUntil(() -> GATE_SN.equals(DMSPUtils.getDevSn(GATE_SIP, app))
                && "Garage".equals(DMSPUtils.getDisplayName(GARAGE_SIP, app)));
    }

    @Test
    public void withoutAutoLoginTheServerLoginSucceedsButNothingRegisters() {
        // With autoLogin set to 0, the login stores the SIP account but adds no account to the
        // core.
        vphone.addAccount("bob", "1357", "bob_sip", "pw").autoLogin = 0;
        startSdk();
        Result result = new Result();
        assertEquals(0, DMVPhoneModel.loginVPhoneServer("bob", APP_ID, APP_SECRET, 1, app, result));

        assertEquals(0, result.await());
        assertEquals("bob_sip", DMSPUtils.getString("voip_account", app));
        assertEquals(0, LinphonePreference.instance().getAccountCount());
        assertFalse(DMGlobalValue.isLoginSuccess(app));
    }

    @Test
    public void callsAndOpeningFailWithoutTheServiceLoginOrAKnownDevice() {
        // Without LinphoneService built, openDoor gives 820 and callAccount gives 806. Once the
        // service exists, login works.
        assertEquals(0, DMVPhoneModel.initDMVPhoneSDK(app));
        assertEquals(820, DMVPhoneModel.openDoor());
        assertEquals(806, DMVPhoneModel.callAccount(GATE_SIP, "door"));
        service = Robolectric.buildService(LinphoneService.class).create();
        assertEquals(0, login());

        Result unknown = new Result();
        // An unknown serial is accepted with 0. The lookup then fails with ERR_NOT_FOUND and no
        // call is placed.
        assertEquals(0, DMVPhoneModel.callAccount("SN-NONE", 2, app, null, unknown));
        assertEquals(VPhoneServer.ERR_NOT_FOUND, (int) unknown.await());
        assertFalse(DMVPhoneModel.hasCall());
    }

    @Test
    public void openDoorTimesOutWhenTheDeviceNeverAnswers() {
        loggedIn();
        callDevice(GATE_SN);
        LinphoneStandIn.reset();
        Result opened = new Result();

        assertEquals(0, DMVPhoneModel.openDoor(opened));
        // Moving the main looper clock 11 seconds on passes the open-door timeout, and the Result
        // hears 826 exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        assertEquals(List.of(826), opened.codes);
    }

    @Test
    public void settingsOutsideTheirRangeAreRefused() {
        startSdk();
        // Each setting has its own refusal code: camera 11 gives 802, rotation 361 gives 803, size
        // huge or 61 fps give 804, an unknown or null codec gives 808, expire 10 gives 811, and
        // port -1 gives 812.
        assertEquals(802, DMVPhoneModel.setCameraId(11, app));
        assertEquals(803, DMVPhoneModel.setVideoRotation(361, app));
        assertEquals(804, DMVPhoneModel.setVideoSize("huge", app));
        assertEquals(804, DMVPhoneModel.setPreferredFramerate(61, app));
        assertEquals(808, DMVPhoneModel.setCodecMime("AV1", app));
        assertEquals(808, DMVPhoneModel.setAudioCodecMime(null, app));
        assertEquals(811, DMVPhoneModel.setExpire(10));
        assertEquals(812, DMVPhoneModel.setLocalPort(-1, app));
        // The refused camera id was not stored.
        assertEquals("", DMSPUtils.getString("dm_set_cameraid", app));
    }

    @Test
    public void controlMessagesFromTheDeviceAreParsed() {
        loggedIn();
        DMVPhoneModel.addMsgListener(msgListener);

        // Device texts are ControlDevice, a type, its fields and KEY, joined by colons. Type 4
        // stores the sender's name and reports OtherInCalling, while types 11 and 9 report CallEnd
        // and CallReleased.
        gate.sendText("ControlDevice:4:" + GATE_SIP + ":Front door:" + KEY);
        gate.sendText("ControlDevice:11:0:" + KEY);
        gate.sendText("ControlDevice:9:2:" + KEY);
        waitUntil(() -> states.contains(DMCallState.CallReleased));
        assertEquals("Front door", DMSPUtils.getDisplayName(GATE_SIP, app));
        assertEquals(List.of("12 " + GATE_SIP), messages);
        assertEquals(List.of(DMCallState.OtherInCalling, DMCallState.CallEnd, DMCallState.CallReleased), states);

        callDevice(GARAGE_SN);
        List<String> names = new CopyOnWriteArrayList<>();
        // Asking for the name sends a type 14 query to the peer. The type 13 reply, carrying SIP
        // account, serial and name, answers the callback and sets the peer serial.
        DMVPhoneModel.getDisplayName(app, names::add);
        waitUntil(() -> garage.texts.contains("ControlDevice:14:0:" + KEY));
        garage.sendText("ControlDevice:13:" + GARAGE_SIP + ":" + GARAGE_SN + ":Garage door:x:" + KEY);
        waitUntil(() -> !names.isEmpty());
        assertEquals("Garage door", names.get(0));
        assertEquals(GARAGE_SN, DMVPhoneModel.getPeerDevSn());

        garage.sendText("ControlDevice:15:door_ip:" + ACCOUNT + ":127.0.0.1:5062:" + KEY);
        waitUntil(() -> garage.texts.stream().anyMatch(t -> t.startsWith("ControlDevice:16:")));
        assertEquals("127.0.0.1:5062", DMSPUtils.getString("door_ip", app));
    }
}
