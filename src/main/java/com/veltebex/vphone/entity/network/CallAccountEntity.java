/*
 * Gson model of a server reply holding a result code, a message and a data body with a SIP VoIP
 * account and SIP server parameters.
 */
package com.veltebex.vphone.entity.network;

import com.google.gson.annotations.SerializedName;

public class CallAccountEntity {
    @SerializedName("code")
    public int ret;

    @SerializedName("msg")
    public String msg;

    @SerializedName("data")
    public BodyData data;

    public static class BodyData {
        @SerializedName("accSipVoipAccount")
        public String voip_account;
        @SerializedName("sipServerParam")
        public SipServerParam sipServerParam;
    }


}
