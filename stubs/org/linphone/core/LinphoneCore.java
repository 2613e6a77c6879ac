// Stand-in for the linphone library (not served on Maven Central): the SIP core, run in-process against LinphoneStandIn's accounts and peers; its events come on the main looper.
package org.linphone.core;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.linphone.mediastream.Factory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Simulates the SIP side in memory through LinphoneStandIn, so no packets are sent and no audio or
 * video is captured or played, unlike the library's core. Registration, calls, texts and DTMF
 * still move through their states by posts on the main looper. Most media setters only store their
 * value.
 */
public class LinphoneCore {

    public enum RegistrationState {
        RegistrationNone, RegistrationProgress, RegistrationOk, RegistrationCleared, RegistrationFailed
    }

    public enum GlobalState {
        GlobalOff, GlobalOn
    }

    public enum EcCalibratorStatus {
        InProgress, Done, Failed, DoneNoEcho
    }

    private static final String TAG = "LinphoneCore";

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<LinphoneCoreListener> listeners = new CopyOnWriteArrayList<>();
    private final List<LinphoneCall> calls = new CopyOnWriteArrayList<>();
    private final List<LinphoneCall> callLogs = new CopyOnWriteArrayList<>();
    private final List<LinphoneProxyConfig> proxies = new CopyOnWriteArrayList<>();
    private final List<LinphoneAuthInfo> authInfos = new CopyOnWriteArrayList<>();
    private final Map<String, LinphoneChatRoom> chatRooms = new ConcurrentHashMap<>();
    private final PayloadType[] audioCodecs = {new PayloadType("opus"), new PayloadType("PCMU"), new PayloadType("PCMA")};
    private final PayloadType[] videoCodecs = {new PayloadType("VP8"), new PayloadType("H264")};
    private final Factory msFactory;
    private volatile boolean destroyed;
    private boolean keepAlive;
    private boolean echoCancellation;
    private boolean speaker;
    private boolean micMuted;
    private boolean calibrating;
    private float playbackGain;
    private float microphoneGain;
    private int incomingTimeout = 30;
    private int videoDevice;
    private int deviceRotation;
    private Object videoWindow;
    private Object previewWindow;

    public LinphoneCore(Context context) {
        this.context = context;
        msFactory = new Factory(context);
        LinphoneStandIn.core = this;
    }

    /** Stops the core: no more calls, accounts or events. */
    public void destroy() {
        destroyed = true;
        calls.clear();
        proxies.clear();
        listeners.clear();
        if (LinphoneStandIn.core == this) {
            LinphoneStandIn.core = null;
        }
    }

    private void later(Runnable step) {
        main.post(() -> {
            if (!destroyed) {
                step.run();
            }
        });
    }

    private void onMain(Runnable step) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            step.run();
        } else {
            later(step);
        }
    }

    private void log(String text) {
        if (LinphoneCoreFactory.instance().logCollection) {
            Log.i(TAG, text);
        }
    }

    // ---- listeners and accounts

    public void addListener(LinphoneCoreListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LinphoneCoreListener listener) {
        listeners.remove(listener);
    }

    public void addAuthInfo(LinphoneAuthInfo info) {
        authInfos.add(info);
    }

    public LinphoneAuthInfo[] getAuthInfosList() {
        return authInfos.toArray(new LinphoneAuthInfo[0]);
    }

    public void clearAuthInfos() {
        authInfos.clear();
    }

    /** Adds the account and registers it with the SIP side. */
    public void addProxyConfig(LinphoneProxyConfig cfg) {
        proxies.add(cfg);
        register(cfg);
    }

    public LinphoneProxyConfig[] getProxyConfigList() {
        return proxies.toArray(new LinphoneProxyConfig[0]);
    }

    /** Removes the account; a registered one is unregistered (RegistrationCleared). */
    public void removeProxyConfig(LinphoneProxyConfig cfg) {
        if (proxies.remove(cfg) && cfg.state == RegistrationState.RegistrationOk) {
            later(() -> registration(cfg, RegistrationState.RegistrationCleared, "Unregistration done"));
        }
    }

    public void refreshRegisters() {
        for (LinphoneProxyConfig cfg : proxies) {
            register(cfg);
        }
    }

    private void register(LinphoneProxyConfig cfg) {
        later(() -> {
            if (!proxies.contains(cfg)) {
                return;
            }
            registration(cfg, RegistrationState.RegistrationProgress, "Registration in progress");
            later(() -> {
                if (!proxies.contains(cfg)) {
                    return;
                }
                String user = cfg.identity.getUserName();
                String password = null;
                for (LinphoneAuthInfo info : authInfos) {
                    if (user != null && user.equals(info.username)) {
                        password = info.password;
                    }
                }
                if (LinphoneStandIn.authenticates(user, password)) {
                    cfg.error = Reason.None;
                    registration(cfg, RegistrationState.RegistrationOk, "Registration successful");
                } else {
                    cfg.error = Reason.BadCredentials;
                    registration(cfg, RegistrationState.RegistrationFailed, "Bad credentials");
                }
            });
        });
    }

    private void registration(LinphoneProxyConfig cfg, RegistrationState state, String message) {
        cfg.state = state;
        log(cfg.identity + " " + state + " " + message);
        for (LinphoneCoreListener l : listeners) {
            l.registrationState(this, cfg, state, message);
        }
    }

    LinphoneProxyConfig registeredAccount() {
        for (LinphoneProxyConfig cfg : proxies) {
            if (cfg.state == RegistrationState.RegistrationOk) {
                return cfg;
            }
        }
        return null;
    }

    // ---- calls

    public LinphoneAddress interpretUrl(String uri) {
        return LinphoneAddress.parse(uri);
    }

    /** Places a call: OutgoingInit, OutgoingProgress, then OutgoingRinging at the peer (Error "Not Found"/"Busy Here" without one). */
    public LinphoneCall invite(LinphoneAddress to) {
        LinphoneCall call = new LinphoneCall(to, LinphoneStandIn.peerFor(to));
        calls.add(call);
        setState(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
        later(() -> {
            if (!call.isActive()) {
                return;
            }
            setState(call, LinphoneCall.State.OutgoingProgress, "Outgoing call in progress");
            if (call.peer == null) {
                finish(call, LinphoneCall.State.Error, "Not Found");
            } else if (call.peer.call != null) {
                finish(call, LinphoneCall.State.Error, "Busy Here");
            } else {
                call.peer.call = call;
                later(() -> {
                    if (call.isActive()) {
                        setState(call, LinphoneCall.State.OutgoingRinging, "Remote ringing");
                        call.peer.ringing(call);
                    }
                });
            }
        });
        return call;
    }

    /** The peer picked up an outgoing call. */
    void answered(LinphoneCall call) {
        later(() -> {
            if (call.state == LinphoneCall.State.OutgoingRinging) {
                setState(call, LinphoneCall.State.Connected, "Connected");
                later(() -> streamsRunning(call));
            }
        });
    }

    /** The peer ended its call. */
    void hungUp(LinphoneCall call) {
        later(() -> finish(call, LinphoneCall.State.CallEnd, "Call terminated by peer"));
    }

    /** A call from a peer to the registered account: IncomingReceived, ended as "Not answered" after the incoming timeout. */
    LinphoneCall receiveCall(LinphoneStandIn.Peer peer) {
        LinphoneProxyConfig cfg = registeredAccount();
        if (cfg == null || peer.call != null) {
            return null;
        }
        LinphoneCall call = new LinphoneCall(LinphoneAddress.parse("sip:" + peer.id + "@" + cfg.identity.getDomain()
                + (cfg.identity.getPort() > 0 ? ":" + cfg.identity.getPort() : "")), peer);
        call.state = LinphoneCall.State.IncomingReceived;
        peer.call = call;
        later(() -> {
            calls.add(call);
            setState(call, LinphoneCall.State.IncomingReceived, "Incoming call");
            if (incomingTimeout > 0) {
                main.postDelayed(() -> {
                    if (!destroyed && call.state == LinphoneCall.State.IncomingReceived) {
                        finish(call, LinphoneCall.State.CallEnd, "Not answered");
                    }
                }, incomingTimeout * 1000L);
            }
        });
        return call;
    }

    public void acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) throws LinphoneCoreException {
        if (call == null || call.state != LinphoneCall.State.IncomingReceived || !calls.contains(call)) {
            throw new LinphoneCoreException("No incoming call to accept");
        }
        if (params != null) {
            call.params = params;
        }
        setState(call, LinphoneCall.State.Connected, "Connected");
        later(() -> streamsRunning(call));
    }

    private void streamsRunning(LinphoneCall call) {
        if (call.state == LinphoneCall.State.Connected) {
            setState(call, LinphoneCall.State.StreamsRunning, "Streams running");
        }
    }

    public LinphoneCall getCurrentCall() {
        for (LinphoneCall call : calls) {
            if (call.isActive()) {
                return call;
            }
        }
        return null;
    }

    public LinphoneCall[] getCalls() {
        return calls.toArray(new LinphoneCall[0]);
    }

    public void terminateCall(LinphoneCall call) {
        if (call != null) {
            finish(call, LinphoneCall.State.CallEnd, "Call terminated");
        }
    }

    public void terminateAllCalls() {
        for (LinphoneCall call : calls) {
            terminateCall(call);
        }
    }

    /** No conference is ever set up here. */
    public boolean isInConference() {
        return false;
    }

    public void terminateConference() {
    }

    /** Ends a call (CallEnd or Error), frees the peer, and releases the call on the next turn. */
    void finish(LinphoneCall call, LinphoneCall.State endState, String message) {
        if (!call.isActive()) {
            return;
        }
        call.stopRecording();
        if (call.peer != null && call.peer.call == call) {
            call.peer.call = null;
        }
        setState(call, endState, message);
        later(() -> setState(call, LinphoneCall.State.CallReleased, "Call released"));
    }

    private void setState(LinphoneCall call, LinphoneCall.State state, String message) {
        call.state = state;
        if (state == LinphoneCall.State.CallReleased) {
            calls.remove(call);
            callLogs.add(call);
        }
        log(call.remote + " " + state + " " + message);
        onMain(() -> {
            for (LinphoneCoreListener l : listeners) {
                l.callState(this, call, state, message);
            }
        });
    }

    public LinphoneCallParams createCallParams(LinphoneCall call) {
        LinphoneCallParams params = new LinphoneCallParams();
        if (call != null) {
            // Copies only the record file, whereas the library's params carry the call's other
            // settings as well.
            params.recordFile = call.params.recordFile;
        }
        return params;
    }

    public void setIncomingTimeout(int seconds) {
        incomingTimeout = seconds;
    }

    public void clearCallLogs() {
        callLogs.clear();
    }

    /** Sends a DTMF digit to the peer of the running call. */
    public void sendDtmf(char dtmf) {
        LinphoneCall call = getCurrentCall();
        if (call != null && call.state == LinphoneCall.State.StreamsRunning && call.peer != null) {
            later(() -> call.peer.dtmfs.append(dtmf));
        }
    }

    void receiveDtmf(LinphoneCall call, char dtmf) {
        later(() -> {
            for (LinphoneCoreListener l : listeners) {
                l.dtmfReceived(this, call, dtmf);
            }
        });
    }

    // ---- text messages

    public LinphoneChatRoom getOrCreateChatRoom(String to) {
        LinphoneAddress address = LinphoneAddress.parse(to);
        return chatRooms.computeIfAbsent(address.toString(), key -> new LinphoneChatRoom(this, address));
    }

    void send(LinphoneChatRoom room, LinphoneChatMessage message) {
        later(() -> {
            LinphoneStandIn.Peer peer = LinphoneStandIn.peerFor(room.peer);
            if (peer != null) {
                peer.receive(message.getText());
            }
            message.stateChanged(peer != null ? LinphoneChatMessage.State.Delivered : LinphoneChatMessage.State.NotDelivered);
        });
    }

    /** A text from a peer to the registered account. */
    boolean receive(LinphoneStandIn.Peer peer, String text) {
        LinphoneProxyConfig cfg = registeredAccount();
        if (cfg == null) {
            return false;
        }
        LinphoneChatRoom room = getOrCreateChatRoom("sip:" + peer.id + "@" + cfg.identity.getDomain()
                + (cfg.identity.getPort() > 0 ? ":" + cfg.identity.getPort() : ""));
        LinphoneChatMessage message = new LinphoneChatMessage(text, room.peer);
        later(() -> {
            for (LinphoneCoreListener l : listeners) {
                l.messageReceived(this, room, message);
            }
        });
        return true;
    }

    public boolean isNetworkReachable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // ---- echo calibration

    /** Measures the echo of the simulated audio path (LinphoneStandIn.setEchoDelay) and reports it to the listeners. */
    public void startEchoCalibration() throws LinphoneCoreException {
        if (calibrating) {
            throw new LinphoneCoreException("Echo calibration already running");
        }
        calibrating = true;
        // Reads the delay preset with LinphoneStandIn.setEchoDelay, where the library plays and
        // records a test signal through the speaker and microphone to measure it.
        later(() -> {
            calibrating = false;
            int delay = LinphoneStandIn.echoDelay;
            EcCalibratorStatus status = delay < 0 ? EcCalibratorStatus.DoneNoEcho : EcCalibratorStatus.Done;
            for (LinphoneCoreListener l : listeners) {
                l.ecCalibrationStatus(this, status, delay, null);
            }
        });
    }

    // ---- audio, video, codecs

    public void enableSpeaker(boolean enable) {
        speaker = enable;
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.setSpeakerphoneOn(enable);
        }
    }

    public boolean isSpeakerEnabled() {
        return speaker;
    }

    public void muteMic(boolean mute) {
        // Only records the flag, because there is no microphone stream here for it to mute, unlike
        // the library.
        micMuted = mute;
    }

    public boolean isMicMuted() {
        return micMuted;
    }

    public void setPlaybackGain(float gain) {
        // Only stores the gain, because no audio is played or captured here for the library's gain
        // to act on.
        playbackGain = gain;
    }

    public void setMicrophoneGain(float gain) {
        microphoneGain = gain;
    }

    public void enableKeepAlive(boolean enable) {
        // Only stores the switch, so no keep-alive packets are sent to the proxy as the library
        // does.
        keepAlive = enable;
    }

    public boolean isKeepAliveEnabled() {
        return keepAlive;
    }

    public void enableEchoCancellation(boolean enable) {
        echoCancellation = enable;
    }

    public boolean isEchoCancellationEnabled() {
        return echoCancellation;
    }

    public PayloadType[] getAudioCodecs() {
        // Returns a fixed set of codecs, while the library's list depends on the codecs it was
        // built with.
        return audioCodecs;
    }

    public PayloadType[] getVideoCodecs() {
        return videoCodecs;
    }

    public void enablePayloadType(PayloadType pt, boolean enable) throws LinphoneCoreException {
        for (PayloadType[] codecs : new PayloadType[][]{audioCodecs, videoCodecs}) {
            for (PayloadType known : codecs) {
                if (known == pt) {
                    pt.enabled = enable;
                    return;
                }
            }
        }
        throw new LinphoneCoreException("Unknown payload type " + (pt == null ? null : pt.getMime()));
    }

    public void setVideoWindow(Object window) {
        // Only stores the window, so nothing is ever drawn into it, unlike the library.
        videoWindow = window;
    }

    public void setPreviewWindow(Object window) {
        previewWindow = window;
    }

    public void setVideoDevice(int id) {
        // Only stores the index, because no camera is opened here.
        videoDevice = id;
    }

    public void setDeviceRotation(int rotation) {
        deviceRotation = rotation;
    }

    public Factory getMSFactory() {
        return msFactory;
    }

    public String getVersion() {
        // A fixed text rather than the library's real version.
        return "3.x in-process stand-in";
    }
}
