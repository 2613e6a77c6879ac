// Stand-in for the linphone library (not served on Maven Central): owns the core while LinphoneService runs, rings, places and answers calls, and hands call states, texts and DTMF to DMVPhoneHelper.
package org.linphone;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.util.Log;

import com.veltebex.vphone.inter.DMVPhoneHelper;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreListener;

public class LinphoneManager implements LinphoneChatMessage.LinphoneChatMessageListener {

    private static final String TAG = "LinphoneManager";
    private static LinphoneManager instance;

    private Context context;
    private volatile LinphoneCore lc;
    private boolean ringing;

    private final LinphoneCoreListener listener = new LinphoneCoreListener() {
        @Override
        public void callState(LinphoneCore core, LinphoneCall call, LinphoneCall.State state, String message) {
            if (state == LinphoneCall.State.IncomingReceived) {
                startRinging();
            } else if (state == LinphoneCall.State.Connected || state == LinphoneCall.State.Error
                    || state == LinphoneCall.State.CallEnd) {
                stopRinging();
            }
            DMVPhoneHelper.change(state, message);
        }

        @Override
        public void messageReceived(LinphoneCore core, LinphoneChatRoom room, LinphoneChatMessage message) {
            LinphoneAddress from = message.getFrom();
            DMVPhoneHelper.getMsg(message.getText(), from.getUserName() != null ? from.getUserName() : from.getDomain(), context);
        }

        @Override
        public void dtmfReceived(LinphoneCore core, LinphoneCall call, int dtmf) {
            DMVPhoneHelper.getDtmfMsg(dtmf);
        }
    };

    /**
     * The manager is created on first use, whereas linphone's getInstance throws a
     * RuntimeException when the manager was not created or is already destroyed.
     */
    public static synchronized LinphoneManager getInstance() {
        if (instance == null) {
            instance = new LinphoneManager();
        }
        return instance;
    }

    static synchronized void createAndStart(Context context) {
        LinphoneManager manager = getInstance();
        manager.context = context;
        LinphoneCore core = new LinphoneCore(context);
        core.addListener(manager.listener);
        manager.lc = core;
    }

    static synchronized void destroy() {
        LinphoneManager manager = getInstance();
        manager.stopRinging();
        if (manager.lc != null) {
            manager.lc.terminateAllCalls();
            manager.lc.destroy();
            manager.lc = null;
        }
    }

    public static LinphoneCore getLc() {
        return getInstance().lc;
    }

    public static LinphoneCore getLcIfManagerNotDestroyedOrNull() {
        return getInstance().lc;
    }

    public void newOutgoingCall(String to, String displayName) {
        LinphoneCore core = lc;
        if (core == null || to == null || to.length() == 0) {
            return;
        }
        if (!core.isNetworkReachable()) {
            Log.e(TAG, "Network unreachable, not calling " + to);
            return;
        }
        LinphoneAddress address = core.interpretUrl(to);
        address.setDisplayName(displayName);
        core.invite(address);
    }

    public boolean acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) {
        LinphoneCore core = lc;
        if (core == null) {
            return false;
        }
        try {
            core.acceptCallWithParams(call, params);
            return true;
        } catch (LinphoneCoreException e) {
            Log.e(TAG, "accept: " + e.getMessage());
            return false;
        }
    }

    public void routeAudioToReceiver() {
        LinphoneCore core = lc;
        if (core != null) {
            core.enableSpeaker(false);
        }
    }

    /** Calibrates on the speaker; the result reaches the listener's ecCalibrationStatus. */
    public void startEcCalibration(LinphoneCoreListener l) throws LinphoneCoreException {
        LinphoneCore core = lc;
        if (core == null) {
            throw new LinphoneCoreException("Linphone core not started");
        }
        core.enableSpeaker(true);
        core.removeListener(l);
        core.addListener(l);
        core.startEchoCalibration();
    }

    /**
     * Only the ringtone audio mode and a repeating vibration are set here, while linphone's
     * startRinging also plays the ringtone.
     */
    public synchronized void startRinging() {
        if (ringing || context == null) {
            return;
        }
        ringing = true;
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.setMode(AudioManager.MODE_RINGTONE);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(new long[]{0, 1000, 1000}, 1);
        }
    }

    public synchronized void stopRinging() {
        if (!ringing) {
            return;
        }
        ringing = false;
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.cancel();
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.setMode(AudioManager.MODE_NORMAL);
    }

    @Override
    public void onLinphoneChatMessageStateChanged(LinphoneChatMessage message, LinphoneChatMessage.State state) {
        Log.d(TAG, "message \"" + message.getText() + "\": " + state);
    }
}
