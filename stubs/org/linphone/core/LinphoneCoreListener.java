// Stand-in for the linphone library (not served on Maven Central): the events the core fires on its main-thread loop (each ignored unless overridden).
package org.linphone.core;

public interface LinphoneCoreListener {

    default void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
    }

    default void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message) {
    }

    default void messageReceived(LinphoneCore lc, LinphoneChatRoom room, LinphoneChatMessage message) {
    }

    default void dtmfReceived(LinphoneCore lc, LinphoneCall call, int dtmf) {
    }

    default void ecCalibrationStatus(LinphoneCore lc, LinphoneCore.EcCalibratorStatus status, int delayMs, Object data) {
    }
}
