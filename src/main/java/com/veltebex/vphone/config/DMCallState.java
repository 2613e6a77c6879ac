package com.veltebex.vphone.config;

/**
 * Call states reported to DMCallStateListener. OtherInCalling is a call end because the device is
 * busy with another call.
 */
public enum DMCallState {
    IncomingReceived(0),
    OutgoingInit(1),
    OutgoingProgress(2),
    OutgoingRinging(3),
    OutgoingEarlyMedia(4),
    Connected(5),
    StreamsRunning(6),
    Pausing(7),
    Paused(8),
    Resuming(9),
    Refered(10),
    Error(11),
    CallEnd(12),
    OtherInCalling(13),
    CallReleased(14);

    private final int value;

    DMCallState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
