package com.veltebex.vphone.inter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.veltebex.stubs.DoorPhoneDevice;
import com.veltebex.vphone.R;
import com.veltebex.vphone.activity.YiChuangCallActivity;
import com.veltebex.vphone.config.DMCallState;
import com.veltebex.vphone.utils.DMSPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.linphone.core.LinphoneStandIn;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class YiChuangCallActivityTest extends VPhoneTestBase {

    DoorPhoneDevice device;
    LinphoneStandIn.Peer lan;
    ActivityController<YiChuangCallActivity> screen;

    @Before
    public void setUpDevice() throws Exception {
        device = new DoorPhoneDevice();
    }

    @After
    public void tearDownDevice() {
        device.stop();
    }

    /** Logged in, the gate's LAN address known from its heartbeat, the SDK told to use the call screen. */
    private void gateOnTheLan() {
        loggedIn();
        lan = LinphoneStandIn.addPeer("127.0.0.1");
        assertTrue(gate.sendText("ControlDevice:16:" + GATE_SN + ":" + GATE_SN + ":127.0.0.1:5062:" + KEY));
        waitUntil(() -> "127.0.0.1:5062".equals(DMSPUtils.getString(GATE_SN, app)));
        DMVPhoneModel.setQueryIPDevSn(GATE_SN);
        DMVPhoneModel.setUIType(1);
    }

    private YiChuangCallActivity startedScreen() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(YiChuangCallActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(YiChuangCallActivity.class, intent).setup();
        return screen.get();
    }

    @Test
    public void callScreenShowsTheDeviceStreamThenAnswersAndHangsUp() {
        gateOnTheLan();

        assertEquals(0, DMVPhoneModel.callAccount(GATE_SN, 2, app));
        YiChuangCallActivity activity = startedScreen();
        WebView stream = activity.findViewById(R.id.mj_video_view);
        waitUntil(() -> device.getStreamUrl().equals(shadowOf(stream).getLastLoadedUrl()));
        assertEquals(View.VISIBLE, stream.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.captureIm).getVisibility());

        activity.findViewById(R.id.answer_call_ly).performClick();
        waitUntil(() -> states.contains(DMCallState.StreamsRunning));
        System.out.println("LAN texts " + lan.texts + " gate " + gate.texts + " ops " + device.operations);

        activity.findViewById(R.id.end_call_ly).performClick();
        waitUntil(() -> states.contains(DMCallState.CallReleased));
        waitUntil(() -> device.operations.contains("STOPTMJPEG"));
        assertTrue(activity.isFinishing());
    }
}
