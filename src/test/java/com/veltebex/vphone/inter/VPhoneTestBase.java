package com.veltebex.vphone.inter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.os.Looper;

import com.ixnotia.utils.ChangeServerUtil;
import com.ixnotia.utils.ServerContainer;
import com.veltebex.stubs.AppServer;
import com.veltebex.stubs.VPhoneServer;
import com.veltebex.vphone.config.DMCallState;
import com.veltebex.vphone.exception.DMException;
import com.veltebex.vphone.inter.DMModelCallBack.DMCallStateListener;
import com.veltebex.vphone.inter.DMModelCallBack.DMCallback;
import com.veltebex.vphone.notification.DMNotificationCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.linphone.LinphoneService;
import org.linphone.core.DMVPhoneCoreListenerBase;
import org.linphone.core.LinphoneStandIn;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * What the intercom jobs share: an app server stand-in with one account and two door devices, the
 * linphone stand-in's SIP server and peers, the SDK pointed at the server with ChangeServerUtil
 * (as an app does), and helpers that start the SDK, log in and wait for callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class VPhoneTestBase {

    protected static final String APP_ID = "app-1";
    protected static final String APP_SECRET = "secret-1";
    protected static final String ACCOUNT = "alice";
    protected static final String CODE = "2468";
    protected static final String SIP_USER = "alice_sip";
    protected static final String SIP_PWD = "sip-pw";
    protected static final String GATE_SN = "SN-GATE";
    protected static final String GATE_SIP = "gate_sip";
    protected static final String GARAGE_SN = "SN-GARAGE";
    protected static final String GARAGE_SIP = "garage_sip";
    protected static final String KEY = "38B86E8C58EA5F1A";

    protected Application app;
    protected AppServer server;
    protected VPhoneServer vphone;
    protected LinphoneStandIn.Peer gate;
    protected LinphoneStandIn.Peer garage;
    protected ServiceController<LinphoneService> service;
    protected final List<DMCallState> states = new CopyOnWriteArrayList<>();
    protected final DMCallStateListener stateListener = (state, message) -> states.add(state);
    protected final List<String> messages = new CopyOnWriteArrayList<>();
    protected final DMPhoneMsgListener msgListener = new DMPhoneMsgListener() {
        @Override
        public void messageReceived(String msg) {
            messages.add("text " + msg);
        }

        @Override
        public void controlMsgReceived(int code, String sip) {
            messages.add(code + " " + sip);
        }
    };

    @Before
    public void setUpIntercom() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "arm64-v8a");
        app = RuntimeEnvironment.getApplication();
        freshProcess();
        server = new AppServer();
        vphone = new VPhoneServer(server, APP_ID, APP_SECRET);
        vphone.addAccount(ACCOUNT, CODE, SIP_USER, SIP_PWD);
        gate = vphone.addDevice(GATE_SN, "Gate", GATE_SIP).peer;
        garage = vphone.addDevice(GARAGE_SN, "Garage", GARAGE_SIP).peer;
        ChangeServerUtil.getInstance().setAppServer(new ServerContainer("127.0.0.1", String.valueOf(server.getPort()), ""));
    }

    @After
    public void tearDownIntercom() {
        DMVPhoneModel.removeCallStateListener(stateListener);
        DMVPhoneModel.removeMsgListener(msgListener);
        if (service != null) {
            service.destroy();
        }
        LinphoneStandIn.reset();
        server.stop();
    }

    /**
     * Each test is a new app process: the SDK's singletons forget the last test's Application (its
     * files and preferences) as a restarted process would.
     */
    private void freshProcess() throws Exception {
        renew(DMVPhoneManager.getInstance());
        ConfigManager.configFilePath = null;
        renew(ConfigManager.getInstance());
        renew(ChangeServerUtil.getInstance());
        DMCurCallData.clearData();
        DMNotificationCenter.hasReceiveRecentMsg = false;
    }

    private static <T> void renew(T singleton) throws Exception {
        @SuppressWarnings("unchecked")
        T fresh = ReflectionHelpers.callConstructor((Class<T>) singleton.getClass());
        for (Field f : singleton.getClass().getDeclaredFields()) {
            // The handler and the core listeners are inner classes bound to their own instance.
            if (Modifier.isStatic(f.getModifiers()) || f.getName().equals("handler")
                    || DMVPhoneCoreListenerBase.class.isAssignableFrom(f.getType())) {
                continue;
            }
            f.setAccessible(true);
            f.set(singleton, f.get(fresh));
        }
    }

    /** Initialises the SDK and lets Android create the LinphoneService it starts. */
    protected void startSdk() {
        assertEquals(0, DMVPhoneModel.initDMVPhoneSDK(app));
        service = Robolectric.buildService(LinphoneService.class).create();
        idle();
    }

    /** Logs in with appId and appSecret and returns the login callback's code. */
    protected int login() {
        Result result = new Result();
        assertEquals(0, DMVPhoneModel.loginVPhoneServer(ACCOUNT, APP_ID, APP_SECRET, 1, app, result));
        return result.await();
    }

    /** Starts the SDK, logs in and listens to the call states. */
    protected void loggedIn() {
        startSdk();
        assertEquals(0, login());
        DMVPhoneModel.addCallStateListener(stateListener);
    }

    /** Calls the device with this serial until the streams run. */
    protected void callDevice(String sn) {
        DMVPhoneModel.callAccount(sn, 2, app, null, new Result());
        waitUntil(() -> states.contains(DMCallState.StreamsRunning));
    }

    /** The device calls; the app answers until the streams run. */
    protected void answerCallFrom(LinphoneStandIn.Peer device) {
        device.call();
        waitUntil(() -> states.contains(DMCallState.IncomingReceived));
        DMVPhoneModel.answerCall();
        waitUntil(() -> states.contains(DMCallState.StreamsRunning));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (its clock with it) until the condition holds; fails after 10 s. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A DMCallback that keeps every code it gets. */
    protected static final class Result implements DMCallback {
        public final List<Integer> codes = new CopyOnWriteArrayList<>();

        @Override
        public void setResult(int ret, DMException e) {
            codes.add(ret);
        }

        public int await() {
            waitUntil(() -> !codes.isEmpty());
            return codes.get(0);
        }
    }
}
