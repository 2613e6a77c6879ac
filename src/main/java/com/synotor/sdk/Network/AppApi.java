/*
 * Calls the SDK's server endpoints, each by appending a path to ApiConfig's base URL and sending a
 * POST. The event-log and debug-log uploads read the stored access token themselves. They post
 * through HttpUtils.postJson, which blocks the calling thread, and hand its JSONObject straight
 * back. Login and remote opening put every value in the query string through buildQuery and pass
 * an empty parameter map to EasyHttpClient. Their replies reach an IHttpListener as a VoipEntity,
 * parsed using a Gson TypeToken.
 */
package com.synotor.sdk.Network;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.synotor.sdk.Network.httplib.EasyHttpClient;
import com.ixnotia.httplib.IHttpListener;
import com.synotor.sdk.DebugLog;
import com.synotor.sdk.record.BluetoothEventRecord;
import com.veltebex.vphone.utils.AppUtils;
import com.veltebex.vphone.utils.DMSPUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppApi {
    /* 构造url的query部分 */
    private static String buildQuery(HashMap<String, Object> params) {
        // Appends key=value& for every entry after a leading '?', so the result always ends in
        // '&', and an empty map gives just "?". Example: {devSn=A B} gives ?devSn=A+B&. Order
        // follows HashMap iteration, not insertion order.
        StringBuffer sb = new StringBuffer("?");
        Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            String value;
            try {
                value = URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this raw fallback is not
                // reached in practice.
                value = String.valueOf(entry.getValue());
            }
            sb.append(entry.getKey() + "=" + value + "&");
        }
        return sb.toString();
    }

    /**
     * Returns null without any request when the list is null or empty, or when no token is stored,
     * because ja then stays empty. Otherwise each record becomes one JSON object, and the whole
     * array is posted with the token in the query string.
     */
    public static JSONObject addEventLogs(List<BluetoothEventRecord> list) throws JSONException {
        JSONArray ja = new JSONArray();
        String accessToken = DMSPUtils.getString("veltebex_sdk_accesstoken", AppUtils.getApplicationContext());
        JSONObject json;
        if (list != null && list.size() > 0 && accessToken != null && accessToken.length() > 0) {
            for (BluetoothEventRecord item : list) {
                json = new JSONObject();
                json.put("devSn", item.getDevSn());
                json.put("eventType", item.getEventType());
                // Both terminal fields are fixed at 1 for every record.
                json.put("terminalApplyType", 1);
                json.put("terminalOsType", 1);
                json.put("eventTime", item.getEventTime());
                // Adds a code key only when the record's result text is JSON that holds one.
                putResultCode(json, item.getResult());
                ja.put(json);
            }
        }
        if (ja.length() == 0) {
            return null;
        }
        DebugLog.log("蓝牙记录url：" + ApiConfig.getBaseUrl() + "/appBluetoothSdk/addEventLog");
        DebugLog.log("蓝牙记录：" + ja.toString());
        // Yields whatever postJson returns: the parsed reply, an object with a negative error
        // code, or an empty object if the request threw.
        return HttpUtils.postJson(ApiConfig.getBaseUrl() + "/appBluetoothSdk/addEventLog?accessToken=" + accessToken, ja);
    }

    /**
     * Missing inputs become an empty object, an empty list or a ten-zero serial, so data always
     * carries all four keys. The scan time is sent as text, e.g. 1.5f becomes "1.5". Unlike
     * addEventLogs, this posts whether or not a token is stored.
     */
    public static JSONObject uploadDebugLog(JSONObject widget, ArrayList<String> list, String sn, float stime) {
        String accessToken = DMSPUtils.getString("veltebex_sdk_accesstoken", AppUtils.getApplicationContext());
        JSONObject json = new JSONObject();
        JSONObject object = new JSONObject();
        try {
            if (widget == null) widget = new JSONObject();
            if (list == null) list = new ArrayList<>();
            if (sn == null) sn = "0000000000";
            object.put("scanResult", widget);
            object.put("devList", new JSONArray(list));
            object.put("openSn", sn);
            object.put("scanTime", String.valueOf(stime));
            // data is put last, so if an earlier put throws, the exception is only printed and an
            // empty {} is still posted.
            json.put("data", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.log("蓝牙调试日志：" + json.toString());
        return HttpUtils.postJson(ApiConfig.getBaseUrl()
                + "/appUserSdk/uploadDebugLog?accessToken="
                + accessToken + "&osType=Android", json);
    }

    /**
     * 远程开门
     *
     * @param devSn    设备sn
     * @param listener 请求监听器
     */
    public static void remotelyOpen(String devSn, IHttpListener<VoipEntity> listener) {
        // The token and the device serial travel only in the query string, not in a body.
        String accessToken = DMSPUtils.getString("veltebex_sdk_accesstoken", AppUtils.getApplicationContext());
        HashMap<String, Object> bodyParams = new HashMap<>();
        bodyParams.put("accessToken", accessToken);
        bodyParams.put("devSn", devSn);
        String url = ApiConfig.getBaseUrl() + "/devDevice/app/remotelyOpen" + buildQuery(bodyParams);
        // Cleared after the URL is built, so EasyHttpClient gets an empty parameter map, while the
        // values already live in the URL.
        bodyParams.clear();
        Log.d("devtest", "url:" + ApiConfig.getBaseUrl() + "/devDevice/app/remotelyOpen");
        // The anonymous TypeToken subclass keeps the generic type at runtime, so the reply can be
        // parsed into VoipEntity.
        Type type = new TypeToken<VoipEntity>() {
        }.getType();
        new EasyHttpClient.RequestBuilder<VoipEntity>(url, type, listener).setParams(bodyParams).setRequestMethod("POST").setTimeOut(10000).request();
    }

    /*
    登录，获取accesstoken
    * */
    public static void login(String account, String appid, String appSecret, int accountType, IHttpListener<VoipEntity> httpListener) {
        // accountType goes into the query as decimal text. The reply arrives as a VoipEntity whose
        // data can carry the access token and VoIP credentials.
        HashMap<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("appId", appid);
        params.put("appSecret", appSecret);
        params.put("accountType", accountType);
        String url = ApiConfig.getBaseUrl() + "/appUserSdk/login" + buildQuery(params);
        params.clear();
        // Logs only the path; the query with the credentials is left out of the debug log.
        DebugLog.log("url:" + ApiConfig.getBaseUrl() + "/appUserSdk/login");
        Type type = new TypeToken<VoipEntity>() {
        }.getType();
        new EasyHttpClient.RequestBuilder<VoipEntity>(url, type, httpListener)
                .setParams(params)
                .setRequestMethod("POST")
                .setTimeOut(10000)
                .request();

    }

    /**
     * A null, empty or non-JSON result, or one without code, leaves json without a code key, and
     * parse errors are only printed. Example: result {"code":0} puts code 0.
     */
    private static void putResultCode(JSONObject json, String result) {
        if (result != null && result.length() > 0) {
            try {
                JSONObject resultJson = new JSONObject(result);
                if (resultJson.has("code")) {
                    json.put("code", resultJson.optInt("code"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
