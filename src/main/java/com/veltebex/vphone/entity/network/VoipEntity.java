/*
 * Gson model of a server reply with a result code, a message, a time string and a body holding an
 * access token, SIP VoIP credentials, a stream server and an auto-login flag; toString renders a
 * one-line summary of these.
 */
package com.veltebex.vphone.entity.network;

import com.google.gson.annotations.SerializedName;

public class VoipEntity {

    @SerializedName("code")
    public int code;

    @SerializedName("msg")
    public String msg;

    @SerializedName("data")
    public BodyData data;

    @SerializedName("time")
    public String time;

    @Override
    public String toString() {
        // Each body field falls back to the literal text null when data is absent, so printing a
        // reply without a data key does not throw.
        return "{" +
                "msg='" + msg + '\'' +
                ", voip_account='" + (data == null ? "null" : data.voip_account) + '\'' +
                ", voip_pwd='" + (data == null ? "null" : data.voip_pwd) + '\'' +
                ", ret=" + code +
                ", accesstoken:" + (data == null ? "null" : data.access_token) +
                ", sipServer:" + (data == null ? "null" : data.sip_server) +
                ", aotoLogin:" + (data == null ? "null" : data.aotoLogin) +
                '}';
    }

    public static class BodyData {
        @SerializedName("accessToken")
        public String access_token;
        @SerializedName("accSipVoipAccount")
        public String voip_account;
        @SerializedName("accSipVoipPwd")
        public String voip_pwd;
        @SerializedName("accSipStreamServer")
        public String sip_server;
        @SerializedName("lastOpenDoorTime")
        public String last_open_door_time;
        @SerializedName("isSipAutoLogin")
        public int aotoLogin;
        /**
         * Reuses CallNotification.CallData, so the aps key is parsed with the same nested alert
         * layout as a call push.
         */
        @SerializedName("aps")
        public CallNotification.CallData callData;
    }
}
