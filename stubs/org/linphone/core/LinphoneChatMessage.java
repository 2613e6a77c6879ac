// Stand-in for the linphone library (not served on Maven Central): a SIP text message, and the listener told whether it was delivered.
package org.linphone.core;

public class LinphoneChatMessage {

    public enum State {
        Delivered, NotDelivered
    }

    public interface LinphoneChatMessageListener {
        void onLinphoneChatMessageStateChanged(LinphoneChatMessage message, State state);
    }

    private final String text;
    private final LinphoneAddress from;
    private volatile LinphoneChatMessageListener listener;

    LinphoneChatMessage(String text, LinphoneAddress from) {
        this.text = text;
        this.from = from;
    }

    public String getText() {
        return text;
    }

    public LinphoneAddress getFrom() {
        return from;
    }

    public void setListener(LinphoneChatMessageListener listener) {
        this.listener = listener;
    }

    void stateChanged(State state) {
        LinphoneChatMessageListener l = listener;
        if (l != null) {
            l.onLinphoneChatMessageStateChanged(this, state);
        }
    }
}
