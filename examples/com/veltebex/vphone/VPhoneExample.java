/*
 * Runs the video intercom SDK from start to finish against a local app server that knows one
 * account and two door devices. The server address goes into ChangeServerUtil before init, and
 * Robolectric creates the LinphoneService after init. Then login, a call to one door, a door
 * opening, a hang-up and logout run in turn. Each asynchronous step is awaited through two shared
 * lists: results gets one entry per DMCallback and states gets each call state from the listener.
 * Each wait counts entries or looks for a state, so the steps must keep this order.
 */
package com.veltebex.vphone;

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
import com.veltebex.vphone.inter.DMModelCallBack.DMCallback;
import com.veltebex.vphone.inter.DMVPhoneModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneService;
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
 * The video intercom SDK as an app uses it: the app server (stand-in) knows one account and two door
 * devices; the app points the SDK at it with ChangeServerUtil, initialises, logs in, calls a door,
 * opens it, hangs up and logs out, printing what each call and callback returned.
 */
@RunWith(RobolectricTestRunner.class)
public class VPhoneExample {

    /**
     * CopyOnWriteArrayList lets callbacks append while the await conditions read, without locking.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final List<DMCallState> states = new CopyOnWriteArrayList<>();

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's CPU is "unknown"; the SDK runs on ARM phones.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "arm64-v8a");
        AppServer server = new AppServer();
        VPhoneServer vphone = new VPhoneServer(server, "demo-app", "demo-secret");
        vphone.addAccount("alice", "2468", "alice_sip", "sip-pw");
        vphone.addDevice("SN-GATE", "Front gate", "gate_sip");
        vphone.addDevice("SN-GARAGE", "Garage", "garage_sip");
        System.out.println("app server on " + server.getUrl() + ": account alice, devices SN-GATE, SN-GARAGE");

        // The port is passed as a string and the last field is left empty; the boolean or code the
        // call returns is printed.
        System.out.println("ChangeServerUtil.setAppServer -> "
                + ChangeServerUtil.getInstance().setAppServer(new ServerContainer("127.0.0.1", String.valueOf(server.getPort()), "")));
        System.out.println("initDMVPhoneSDK -> " + DMVPhoneModel.initDMVPhoneSDK(app));
        // Android creates the LinphoneService the SDK started.
        ServiceController<LinphoneService> service = Robolectric.buildService(LinphoneService.class).create();
        // Registered before any call is placed, so every state of the call below is recorded.
        DMVPhoneModel.addCallStateListener((state, message) -> {
            states.add(state);
            System.out.println("  call state " + state + " (" + message + ")");
        });

        System.out.println("loginVPhoneServer -> " + DMVPhoneModel.loginVPhoneServer("alice", "demo-app", "demo-secret", 1, app, callback("login")));
        // The first entry in results can only come from the login callback.
        await(() -> !results.isEmpty());

        System.out.println("callAccount SN-GATE -> " + DMVPhoneModel.callAccount("SN-GATE", 2, app, null, callback("call")));
        // The door is opened only once the call has reached StreamsRunning.
        await(() -> states.contains(DMCallState.StreamsRunning));

        System.out.println("openDoor -> " + DMVPhoneModel.openDoor(callback("open door")));
        // Needs both the third callback entry (login, call, open door) and the server's record of
        // the gate having been opened.
        await(() -> results.size() == 3 && vphone.openedDoors.contains("SN-GATE"));
        System.out.println("  doors opened on the server: " + vphone.openedDoors);

        System.out.println("refuseCall (hang up) -> " + DMVPhoneModel.refuseCall());
        // The next step waits until the call is fully released.
        await(() -> states.contains(DMCallState.CallReleased));

        // Added just before exit; the wait for a fourth entry expects logout to report through
        // this callback.
        DMVPhoneModel.addLoginCallBack(callback("login listener"));
        DMVPhoneModel.exit();
        System.out.println("exit");
        await(() -> results.size() == 4);

        // The service is destroyed before the server is stopped.
        service.destroy();
        server.stop();
    }

    private DMCallback callback(String job) {
        // Each entry is the job name and the return code, e.g. "login 0".
        return (int ret, DMException e) -> {
            results.add(job + " " + ret);
            System.out.println("  " + job + " callback: " + ret + (e == null ? "" : " (" + e.getMessage() + ")"));
        };
    }

    /** Runs the app's main loop until the condition holds (10 s at most). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Wall-clock deadline; on timeout the method returns without failing, and the next print
        // shows whatever state was reached.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass moves Robolectric's clock 20 ms ahead, running due tasks, then sleeps 5 ms
            // of real time so other threads can deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }
}
