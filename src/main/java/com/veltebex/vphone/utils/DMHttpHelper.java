/*
 * The recent-call and call-event requests of the push side, sent the same way as http.HttpHelper's
 * (which also answers getDeviceInfo). The URLs are ConfigManager's: DMConfigManager builds the same
 * ones but nothing loads its server settings, so it would always give the placeholder defaults.
 */
package com.veltebex.vphone.utils;

import com.ixnotia.httplib.IHttpListener;
import com.veltebex.vphone.entity.network.ApiCallback;
import com.veltebex.vphone.entity.network.CallNotification;
import com.veltebex.vphone.entity.network.SimpleResponse;
import com.veltebex.vphone.http.HttpHelper;
import com.veltebex.vphone.inter.ConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class DMHttpHelper {

    /** Clears the account's recent calling push on the server once the call is taken up. */
    public static void removeRecentCallNotification(String account, IHttpListener<SimpleResponse> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("account", account);
        HttpHelper.post(ConfigManager.getInstance().getDeleteAccountUrl(), params, SimpleResponse.class, listener);
    }

    public static void getDeviceInfo(String accessToken, String sipAccount, ApiCallback callback) {
        HttpHelper.queryDeviceBySipId(accessToken, sipAccount, callback);
    }

    /** Logs what happened to a call: 203 woken, 204 received, 206 answered, 207 rejected. */
    public static void uploadCallAction(String accessToken, String account, String devSn, String toAccount, int callAction, ApiCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("account", account);
        params.put("devSn", devSn);
        params.put("toAccount", toAccount);
        params.put("callAction", callAction);
        HttpHelper.postJson(ConfigManager.getInstance().getUploadCallEventLogUrl(), params, callback);
    }

    /** The last calling push the server holds for the token's account, as push data; {ret, msg} without one. */
    public static void getRecentCallNotification(String accessToken, ApiCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("accessToken", accessToken);
        HttpHelper.post(ConfigManager.getInstance().getLateCallingPushUrl(), params, CallNotification.class, callback,
                new HttpHelper.Flattener<CallNotification>() {
                    @Override
                    public JSONObject flatten(CallNotification result) throws JSONException {
                        if (result.callData == null || result.callData.data == null) {
                            return new JSONObject().put("ret", result.code).put("msg", result.msg);
                        }
                        return HttpHelper.pushData(result.callData.data);
                    }
                });
    }
}
