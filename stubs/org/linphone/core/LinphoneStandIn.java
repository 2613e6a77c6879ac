// Stand-in for the linphone library (not served on Maven Central): the SIP side a test or example sets up: the server's accounts, peer devices, the audio path's echo.
package org.linphone.core;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SIP server and the endpoints behind it, in memory. An account registers when the server knows its
 * user with that password (else RegistrationFailed, Reason.BadCredentials). A peer is a door-phone device
 * reached as sip:id@... (or sip:id:port on the LAN): it rings, answers at once unless autoAnswer is off,
 * keeps the texts and DTMF digits it gets, and answers an open-door text ControlDevice:1:door:key with
 * ControlDevice:7:door:key. Everything reaches the core on the main looper.
 */
public final class LinphoneStandIn {

    private static final Map<String, String> accounts = new ConcurrentHashMap<>();
    private static final Map<String, Peer> peers = new ConcurrentHashMap<>();
    static volatile int echoDelay = -1;
    static volatile LinphoneCore core;

    private LinphoneStandIn() {
    }

    /** The SIP server knows this account (a second call changes its password). */
    public static void addAccount(String user, String password) {
        accounts.put(user, password);
    }

    /** A door-phone device with this SIP id (or LAN IP). */
    public static Peer addPeer(String id) {
        Peer peer = new Peer(id);
        peers.put(id, peer);
        return peer;
    }

    /** The echo delay the calibration measures on the handset's audio path; -1 (the default) means no echo. */
    public static void setEchoDelay(int delayMs) {
        echoDelay = delayMs;
    }

    /** Forgets all accounts and peers. */
    public static void reset() {
        accounts.clear();
        peers.clear();
        echoDelay = -1;
    }

    static boolean authenticates(String user, String password) {
        return user != null && password != null && password.equals(accounts.get(user));
    }

    static Peer peerFor(LinphoneAddress address) {
        String id = address.getUserName() != null ? address.getUserName() : address.getDomain();
        return id == null ? null : peers.get(id);
    }

    public static final class Peer {

        public final String id;
        /** Answers an incoming call at once; when off, the call rings until answer() or hangUp(). */
        public volatile boolean autoAnswer = true;
        /** The texts this device received, in order. */
        public final List<String> texts = new CopyOnWriteArrayList<>();
        /** The DTMF digits this device received, in order. */
        public final StringBuffer dtmfs = new StringBuffer();
        volatile LinphoneCall call;

        Peer(String id) {
            this.id = id;
        }

        /** Calls the registered account of the app; null when nothing is registered or this device is in a call. */
        public LinphoneCall call() {
            LinphoneCore lc = core;
            return lc == null ? null : lc.receiveCall(this);
        }

        /** Picks up the call ringing here. */
        public void answer() {
            LinphoneCore lc = core;
            LinphoneCall c = call;
            if (lc != null && c != null) {
                lc.answered(c);
            }
        }

        /** Ends this device's call. */
        public void hangUp() {
            LinphoneCore lc = core;
            LinphoneCall c = call;
            if (lc != null && c != null) {
                lc.hungUp(c);
            }
        }

        /** Sends a text to the registered account of the app; false when nothing is registered. */
        public boolean sendText(String text) {
            LinphoneCore lc = core;
            return lc != null && lc.receive(this, text);
        }

        /** Sends a DTMF digit in this device's call. */
        public void sendDtmf(char dtmf) {
            LinphoneCore lc = core;
            LinphoneCall c = call;
            if (lc != null && c != null) {
                lc.receiveDtmf(c, dtmf);
            }
        }

        void ringing(LinphoneCall c) {
            if (autoAnswer) {
                answer();
            }
        }

        void receive(String text) {
            texts.add(text);
            String[] parts = text.split(":");
            if (parts.length == 4 && "ControlDevice".equals(parts[0]) && "1".equals(parts[1])) {
                sendText("ControlDevice:7:" + parts[2] + ":" + parts[3]);
            }
        }
    }
}
