/*
 * Gson model of a server reply. It holds msg, code and time at the top level and a nested data
 * object with VoIP credentials, an access token and a debug-upload flag. SerializedName maps JSON
 * keys, e.g. accSipVoipAccount to voipAccount.
 */
package com.synotor.sdk.Network;

import com.google.gson.annotations.SerializedName;

public class VoipEntity {

    @SerializedName("msg")
    public String msg;
    @SerializedName("data")
    public VoipAccount data;
    @SerializedName("code")
    public int code;
    @SerializedName("time")
    public String time;

    /**
     * Prints the text null for every data field when data is absent, and labels code as ret.
     */
    @Override
    public String toString() {
        return "{" +
                "msg='" + msg + '\'' +
                ", voip_account='" + (data == null ? "null" : data.voipAccount) + '\'' +
                ", voip_pwd='" + (data == null ? "null" : data.voipPwd) + '\'' +
                ", ret=" + code +
                ", accesstoken:" + (data == null ? "null" : data.accessToken) +
                ", debuglogUpload:" + (data == null ? "null" : data.debugLogUpload) +
                '}';
    }

    public static class VoipAccount {
        @SerializedName("accSipVoipAccount")
        public String voipAccount;
        @SerializedName("accSipVoipPwd")
        public String voipPwd;
        @SerializedName("accessToken")
        public String accessToken;
        @SerializedName("isOpenSdkDebugLogUpload")
        public int debugLogUpload;  // 是否开启debug日志上传

    }
}
