/*
 * One Bluetooth open-door event for AppApi.addEventLogs: the device serial, the event type, the
 * event time and the result as JSON text (only its "code" entry is uploaded).
 */
package com.synotor.sdk.record;

public class BluetoothEventRecord {
    private final String devSn;
    private final int eventType;
    private final String eventTime;
    private final String result;

    public BluetoothEventRecord(String devSn, int eventType, String eventTime, String result) {
        this.devSn = devSn;
        this.eventType = eventType;
        this.eventTime = eventTime;
        this.result = result;
    }

    public String getDevSn() {
        return devSn;
    }

    public int getEventType() {
        return eventType;
    }

    public String getEventTime() {
        return eventTime;
    }

    public String getResult() {
        return result;
    }
}
