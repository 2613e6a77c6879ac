/*
 * Tests the door-phone call screen, opened the way the SDK opens it, on the helpers and fake gate
 * of `VPhoneTestBase`. A `DoorPhoneDevice` serves the video stream and logs stream operations. A
 * `LinphoneStandIn` peer at loopback collects texts sent over the LAN. When the gate's heartbeat
 * gives it a LAN address, `callAccount` opens the screen on the stream, or on SIP video when the
 * stream cannot be opened. `enterCallActivity` without a LAN address calls through the server
 * instead. The tests then press the screen's buttons and check the calls, messages, preferences
 * and quick-reply file they cause.
 */
package com.veltebex.vphone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltebex.stubs.DoorPhoneDevice;
import com.veltebex.vphone.R;
import com.veltebex.vphone.config.DMCallState;
import com.veltebex.vphone.inter.DMVPhoneModel;
import com.veltebex.vphone.inter.VPhoneTestBase;
import com.veltebex.vphone.utils.DMSPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneStandIn;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The door-phone call screen and its quick replies, started as the SDK starts it. */
public class YiChuangCallActivityTest extends VPhoneTestBase {

    /**
     * Started fresh for each test and stopped after it; `operations` lists the stream commands it
     * received in order.
     */
    DoorPhoneDevice device;
    LinphoneStandIn.Peer lan;
    YiChuangCallActivity screen;
    /**
     * Built once per test and reused, so a second `enterCallActivity` in the same test starts from
     * the same host.
     */
    Activity host;

    @Before
    public void setUpDevice() throws Exception {
        device = new DoorPhoneDevice();
    }

    @After
    public void tearDownDevice() {
        device.stop();
    }

    /** Logged in, with the call screen as the SDK's UI; the gate's LAN address known from its heartbeat. */
    private void gateOnTheLan() {
        loggedIn();
        DMVPhoneModel.setUIType(1);
        lan = LinphoneStandIn.addPeer("127.0.0.1");
        assertTrue(gate.sendText("ControlDevice:16:" + GATE_SN + ":" + GATE_SN + ":127.0.0.1:5062:" + KEY));
        waitUntil(() -> "127.0.0.1:5062".equals(DMSPUtils.getString(GATE_SN, app)));
        DMVPhoneModel.setQueryIPDevSn(GATE_SN);
    }

    /** Creates the screen as Android starts it for this intent. */
    private YiChuangCallActivity startedScreen(Intent intent) {
        // Checks the intent's target before building, so a wrong screen fails here and not on a
        // missing view.
        assertEquals(YiChuangCallActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(YiChuangCallActivity.class, intent).setup().get();
        return screen;
    }

    private YiChuangCallActivity screenShowingTheStream() {
        gateOnTheLan();
        // The SDK starts the screen from the application context, so the intent is read from
        // `app`, not from an activity.
        assertEquals(0, DMVPhoneModel.callAccount(GATE_SN, 2, app));
        YiChuangCallActivity activity = startedScreen(shadowOf(app).getNextStartedActivity());
        WebView stream = activity.findViewById(R.id.mj_video_view);
        // The stream counts as shown only once the WebView has loaded the device's stream URL.
        waitUntil(() -> device.getStreamUrl().equals(shadowOf(stream).getLastLoadedUrl()));
        return activity;
    }

    /** The screen for the gate as enterCallActivity opens it; with no LAN address it calls through the server. */
    private YiChuangCallActivity gateScreenFromEnterCallActivity() {
        // Only the first call in a test logs in and builds the host; a later call just opens
        // another screen.
        if (host == null) {
            loggedIn();
            DMVPhoneModel.setUIType(1);
            host = Robolectric.buildActivity(Activity.class).setup().get();
        }
        DMVPhoneModel.enterCallActivity(host, "Gate", GATE_SN);
        return startedScreen(shadowOf(host).getNextStartedActivity());
    }

    /**
     * A RecyclerView has no child views until it is measured and laid out, so this gives it an
     * exact 1080×200 box before children are read.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 200);
        return list;
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    private static void idleFor(long millis) {
        // Moves the main looper's clock forward, which runs delayed tasks such as the close that
        // comes 2000 ms after a door opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void showsTheDeviceStreamAndOpensTheDoorThenHangsUp() {
        YiChuangCallActivity activity = screenShowingTheStream();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.mj_video_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.captureIm).getVisibility());
        // While the stream is on screen the SIP video preference is turned off.
        assertFalse(DMSPUtils.getBoolean("dm_pref_enablevideo", true, app));
        assertEquals("STARTMJPEG", device.operations.get(0));

        click(R.id.opendoor_ly);
        // The screen does not close at once; it waits out the 2000 ms delay below.
        assertFalse(activity.isFinishing());
        idleFor(2000);
        assertTrue(activity.isFinishing());
        // On the LAN the door opens by a text to the peer. The server then records the opened door
        // and the device gets the stop command.
        waitUntil(() -> lan.texts.contains("ControlDevice:1:5:DEVICE_KEY"));
        waitUntil(() -> vphone.openedDoors.contains(GATE_SN));
        waitUntil(() -> device.operations.contains("STOPTMJPEG"));
    }

    @Test
    public void answerCallsTheDeviceAndExitEndsTheCall() {
        YiChuangCallActivity activity = screenShowingTheStream();

        click(R.id.answer_call_ly);
        // Answering swaps the answer button for the end-call button.
        assertEquals(View.GONE, activity.findViewById(R.id.answer_call_ly).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.end_call_ly).getVisibility());
        waitUntil(() -> states.contains(DMCallState.StreamsRunning));
        // The first LAN text announces this SIP user to the gate.
        assertTrue(lan.texts.get(0).startsWith("ControlDevice:4:" + SIP_USER + ":"));
        // the stream stays on screen: the SIP video is not shown over it
        assertEquals(View.GONE, activity.findViewById(R.id.videoSurface).getVisibility());

        click(R.id.exit_btn);
        waitUntil(() -> states.contains(DMCallState.CallReleased));
        assertTrue(activity.isFinishing());
        waitUntil(() -> device.operations.contains("STOPTMJPEG"));
    }

    @Test
    public void withoutAStreamItCallsTheDeviceAndClosesWhenTheCallIsReleased() {
        // A password that does not match keeps the stream from opening, so the screen falls back
        // to the SIP call with video on.
        device.setPassword("not-the-screens");
        gateOnTheLan();
        assertEquals(0, DMVPhoneModel.callAccount(GATE_SN, 2, app));
        YiChuangCallActivity activity = startedScreen(shadowOf(app).getNextStartedActivity());

        waitUntil(() -> states.contains(DMCallState.StreamsRunning));
        assertTrue(DMSPUtils.getBoolean("dm_pref_enablevideo", false, app));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.videoSurface).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.mj_video_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.end_call_ly).getVisibility());

        // A hang-up from the far side releases the call, and the screen closes on that state.
        lan.hangUp();
        waitUntil(() -> states.contains(DMCallState.CallReleased));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void enterCallActivityCallsTheDeviceAndTheButtonsWork() {
        YiChuangCallActivity activity = gateScreenFromEnterCallActivity();
        // The message listener captures what the screen sends, including the volume change checked
        // below.
        DMVPhoneModel.addMsgListener(msgListener);
        assertEquals("Gate", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        waitUntil(() -> states.contains(DMCallState.StreamsRunning));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.videoSurface).getVisibility());

        click(R.id.mute_ly);
        // Mute is stored as 1, the microphone is muted and the icon switches to the off image.
        assertEquals(1, DMSPUtils.getInt("dm_voice_ds", app).intValue());
        assertTrue(LinphoneManager.getLc().isMicMuted());
        assertEquals(R.mipmap.yc_play_off, shadowOf(((ImageView) activity.findViewById(R.id.mute_iv)).getDrawable()).getCreatedFromResId());

        SeekBar volume = activity.findViewById(R.id.yc_volume_sb);
        assertEquals(60, volume.getProgress());
        volume.setProgress(35);
        // Dragging is not simulated, so the listener's stop-tracking callback is called by hand;
        // that is where the new volume is saved and sent.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertEquals(35, DMSPUtils.getInt("dm_volume", app).intValue());
        assertTrue(messages.toString().contains("\"volume\":35"));

        click(R.id.opendoor_ly);
        // Over the server path the door opens with DTMF "#" rather than a LAN text.
        assertEquals("#", gate.dtmfs.toString());
        waitUntil(() -> "开门成功".equals(ShadowToast.getTextOfLatestToast()));
        idleFor(2000);
        assertTrue(activity.isFinishing());
        waitUntil(() -> states.contains(DMCallState.CallReleased));
    }

    @Test
    public void anIncomingCallShowsTheDeviceByNameAndAnswerPicksItUp() {
        startSdk();
        // Makes an incoming call open the call screen rather than any other activity.
        DMVPhoneModel.setActivityToLaunchOnIncomingReceived(YiChuangCallActivity.class);
        List<Integer> login = new CopyOnWriteArrayList<>();
        assertEquals(0, DMVPhoneModel.loginVPhoneServer(ACCOUNT, CODE, 1, app, (ret, e) -> login.add(ret)));
        waitUntil(() -> login.contains(0));
        // The white list that the login fetches names the gate.
        waitUntil(() -> "Gate".equals(DMSPUtils.getDisplayName(GATE_SIP, app)));
        DMVPhoneModel.addCallStateListener(stateListener);

        gate.call();
        waitUntil(() -> states.contains(DMCallState.IncomingReceived));
        YiChuangCallActivity activity = startedScreen(shadowOf(app).getNextStartedActivity());
        assertEquals("Gate", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        click(R.id.answer_call_ly);
        waitUntil(() -> states.contains(DMCallState.StreamsRunning));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.videoSurface).getVisibility());
        gate.hangUp();
        waitUntil(() -> states.contains(DMCallState.CallReleased));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aQuickReplyIsSentToTheDeviceThenTheScreenHangsUp() {
        YiChuangCallActivity activity = gateScreenFromEnterCallActivity();
        waitUntil(() -> states.contains(DMCallState.StreamsRunning));
        RecyclerView replies = activity.findViewById(R.id.quick_reply_rv);
        // The replies load after the screen starts, hence the wait for the three defaults.
        waitUntil(() -> replies.getAdapter().getItemCount() == 3);

        TextView first = (TextView) laidOut(replies).getChildAt(0);
        assertEquals("请稍等", first.getText().toString());
        first.performClick();
        // A tapped reply is sent to the gate as text before the success toast and the delayed
        // close.
        waitUntil(() -> gate.texts.contains("请稍等"));
        waitUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        idleFor(2000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theDialogAddsDeletesAndSavesRepliesForTheNextCall() throws Exception {
        YiChuangCallActivity activity = gateScreenFromEnterCallActivity();
        RecyclerView replies = activity.findViewById(R.id.quick_reply_rv);
        waitUntil(() -> replies.getAdapter().getItemCount() == 3);

        click(R.id.quick_reply_setting);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_new_item)).setText("Leave it at the door");
        dialog.findViewById(R.id.btn_add).performClick();
        ListView list = dialog.findViewById(R.id.dialog_list);
        // Adding the new entry brings the dialog list to 4.
        assertEquals(4, list.getAdapter().getCount());
        // A long click on position 0 removes the first default reply, which is why the saved list
        // starts with the second.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        dialog.findViewById(R.id.btn_save).performClick();
        idle();

        // Saving writes the list as a JSON array to quick_reply.json in the app's files directory.
        String saved = new String(Files.readAllBytes(new File(app.getFilesDir(), "quick_reply.json").toPath()), StandardCharsets.UTF_8);
        assertEquals("[\"现在不方便，请稍后联系\",\"快递请放门口\",\"Leave it at the door\"]", saved);
        // The open screen still shows 3 items: one removed and one added.
        assertEquals(3, replies.getAdapter().getItemCount());

        // A new screen loads the saved list, so the added reply comes third.
        YiChuangCallActivity next = gateScreenFromEnterCallActivity();
        RecyclerView nextReplies = next.findViewById(R.id.quick_reply_rv);
        waitUntil(() -> nextReplies.getAdapter().getItemCount() == 3);
        assertEquals("Leave it at the door", ((TextView) laidOut(nextReplies).getChildAt(2)).getText().toString());
    }
}
