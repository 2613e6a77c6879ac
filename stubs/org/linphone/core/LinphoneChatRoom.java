// Stand-in for the linphone library (not served on Maven Central): a text conversation with one SIP address.
package org.linphone.core;

public class LinphoneChatRoom {

    private final LinphoneCore core;
    final LinphoneAddress peer;

    LinphoneChatRoom(LinphoneCore core, LinphoneAddress peer) {
        this.core = core;
        this.peer = peer;
    }

    public LinphoneChatMessage createLinphoneChatMessage(String text) {
        return new LinphoneChatMessage(text, null);
    }

    public void sendChatMessage(LinphoneChatMessage message) {
        core.send(this, message);
    }
}
