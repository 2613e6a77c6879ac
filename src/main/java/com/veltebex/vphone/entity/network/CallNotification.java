/*
 * Gson model of a call push reply: a result code, a message and a data object whose alert carries
 * the calling device's serial and name, capture image, room, push type, VoIP account and SIP
 * server parameters.
 */
package com.veltebex.vphone.entity.network;

import com.google.gson.annotations.SerializedName;

public class CallNotification {

    @SerializedName("code")
    public int code;
    @SerializedName("msg")
    public String msg;
    @SerializedName("data")
    public CallData callData;

    /**
     * Adds one level of nesting, so the alert payload is read from data.alert.
     */
    public static class CallData {
        @SerializedName("alert")
        public Alert data;
    }

    public static class Alert {

        @SerializedName("dev_sn")
        public String devSn;
        @SerializedName("dev_name")
        public String devName;
        @SerializedName("capture_image")
        public String captureImage;
        @SerializedName("room_id")
        public String roomID;
        @SerializedName("dmvphone_push_type")
        public String callType;
        @SerializedName("voip_account")
        public String voipAccount;
        @SerializedName("sipServerParam")
        public SipServerParam sipServerParam;
    }


}
