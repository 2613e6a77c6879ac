/*
 * Implements LinphoneCoreListener with hook methods that do nothing by default. Each on… method
 * passes its arguments unchanged to the matching hook. A subclass overrides only the hooks it
 * cares about and receives the core's events through them.
 */
package org.linphone.core;

public class DMVPhoneCoreListenerBase implements LinphoneCoreListener{
    /**
     * Default hooks are empty, so any event without an override is ignored.
     */
    public void callState(LinphoneCore core, LinphoneCall call, LinphoneCall.State state, String message) {}

    public void registrationState(LinphoneCore core, LinphoneProxyConfig proxy, LinphoneCore.RegistrationState state, String message) {}

    public void globalState(LinphoneCore core, LinphoneCore.GlobalState state, String message) {};

    public void messageReceived(LinphoneCore core, LinphoneChatRoom chatRoom, LinphoneChatMessage message) {}

    public void dtmfReceived(LinphoneCore core, LinphoneCall call, int dtmf) {}

    public void callEncryptionChanged(LinphoneCore core, LinphoneCall call, boolean on, String authenticationToken) {};

    public void ecCalibrationStatus(LinphoneCore core, LinphoneCore.EcCalibratorStatus status, int delayMs, Object data) {};

    public void networkReachableChanged(LinphoneCore core, boolean enable) {};

    public void messageReceivedUnableToDecrypted(LinphoneCore core, LinphoneChatRoom chatRoom, LinphoneChatMessage message) {};

    /**
     * Calls through this, so a subclass override of callState receives the event.
     */
    public void onCallStateChanged(LinphoneCore core, LinphoneCall call, LinphoneCall.State state, String message) {
        this.callState(core, call, state, message);
    }

    public void onRegistrationStateChanged(LinphoneCore core, LinphoneProxyConfig proxy, LinphoneCore.RegistrationState state, String message) {
        this.registrationState(core, proxy, state, message);
    }

    public void onGlobalStateChanged(LinphoneCore core, LinphoneCore.GlobalState state, String message) {
        this.globalState(core, state, message);
    }

    public void onMessageReceived(LinphoneCore core, LinphoneChatRoom chatRoom, LinphoneChatMessage message) {
        this.messageReceived(core, chatRoom, message);
    }

    public void onDtmfReceived(LinphoneCore core, LinphoneCall call, int dtmf) {
        this.dtmfReceived(core, call, dtmf);
    }

    public void onCallEncryptionChanged(LinphoneCore core, LinphoneCall call, boolean on, String authenticationToken) {
        this.callEncryptionChanged(core, call, on, authenticationToken);
    }

    /**
     * The calibration callback carries no data argument, so the hook always receives null for it.
     */
    public void onEcCalibrationResult(LinphoneCore core, LinphoneCore.EcCalibratorStatus status, int delayMs) {
        this.ecCalibrationStatus(core, status, delayMs, null);
    }

    public void onNetworkReachable(LinphoneCore core, boolean enable) {
        this.networkReachableChanged(core, enable);
    }

    /**
     * Forwards to the hook for messages that could not be decrypted, leaving all handling to
     * subclasses.
     */
    public void onMessageReceivedUnableDecrypt(LinphoneCore core, LinphoneChatRoom chatRoom, LinphoneChatMessage message) {
        this.messageReceivedUnableToDecrypted(core, chatRoom, message);
    }
}
