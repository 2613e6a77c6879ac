/*
 * Adapts the listener callbacks of CoreListenerStub to a second set of hook methods. Each on…
 * override passes its arguments unchanged to a matching method that does nothing by default. A
 * subclass overrides only the hooks it cares about and still receives events through the stub's
 * callback names.
 */
package org.linphone.core;

public class DMVPhoneCoreListenerBase extends CoreListenerStub{
    /**
     * Default hooks are empty, so any event without an override is ignored.
     */
    public void callState(Core core, Call call, Call.State state, String message) {}

    public void registrationState(Core core, ProxyConfig proxy, RegistrationState state, String message) {}

    public void globalState(Core core, GlobalState state, String message) {};

    public void messageReceived(Core core, ChatRoom chatRoom, ChatMessage message) {}

    public void dtmfReceived(Core core, Call call, int dtmf) {}

    public void callEncryptionChanged(Core core, Call call, boolean on, String authenticationToken) {};

    public void ecCalibrationStatus(Core core, EcCalibratorStatus status, int delayMs, Object data) {};

    public void networkReachableChanged(Core core, boolean enable) {};

    public void messageReceivedUnableToDecrypted(Core core, ChatRoom chatRoom, ChatMessage message) {};

    /**
     * Calls through this, so a subclass override of callState receives the event.
     */
    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
        this.callState(core, call, state, message);
    }

    public void onRegistrationStateChanged(Core core, ProxyConfig proxy, RegistrationState state, String message) {
        this.registrationState(core, proxy, state, message);
    }

    public void onGlobalStateChanged(Core core, GlobalState state, String message) {
        this.globalState(core, state, message);
    }

    public void onMessageReceived(Core core, ChatRoom chatRoom, ChatMessage message) {
        this.messageReceived(core, chatRoom, message);
    }

    public void onDtmfReceived(Core core, Call call, int dtmf) {
        this.dtmfReceived(core, call, dtmf);
    }

    public void onCallEncryptionChanged(Core core, Call call, boolean on, String authenticationToken) {
        this.callEncryptionChanged(core, call, on, authenticationToken);
    }

    /**
     * The calibration callback carries no data argument, so the hook always receives null for it.
     */
    public void onEcCalibrationResult(Core core, EcCalibratorStatus status, int delayMs) {
        this.ecCalibrationStatus(core, status, delayMs, (Object)null);
    }

    public void onNetworkReachable(Core core, boolean enable) {
        this.networkReachableChanged(core, enable);
    }

    /**
     * Forwards to the hook for messages that could not be decrypted, leaving all handling to
     * subclasses.
     */
    public void onMessageReceivedUnableDecrypt(Core core, ChatRoom chatRoom, ChatMessage message) {
        this.messageReceivedUnableToDecrypted(core, chatRoom, message);
    }
}
