/*
 * The app server's calls, sent in the background through com.ixnotia.httplib.EasyHttpClient as
 * POSTs with their values in the URL query, to the URLs ConfigManager builds. Calls made with an
 * access token go to the appUserSdk/appVideoSipSdk endpoints; without one, to the older
 * veltebex/vphone endpoints. JSON answers reach an ApiCallback under the keys the callers read:
 * the entities' {code, msg, data} answers are flattened into them, and a failed request gives
 * {ret: failure code, msg}. Callbacks run on the main thread.
 */
package com.veltebex.vphone.http;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ixnotia.httplib.EasyHttpClient;
import com.ixnotia.httplib.IHttpListener;
import com.veltebex.vphone.entity.network.ApiCallback;
import com.veltebex.vphone.entity.network.CallAccountEntity;
import com.veltebex.vphone.entity.network.CallNotification;
import com.veltebex.vphone.entity.network.Response;
import com.veltebex.vphone.entity.network.SimpleResponse;
import com.veltebex.vphone.entity.network.SipServerParam;
import com.veltebex.vphone.entity.network.VoipEntity;
import com.veltebex.vphone.entity.network.WhiteUserEntity;
import com.veltebex.vphone.inter.ConfigManager;
import com.veltebex.vphone.utils.DMLogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Every method is static and the class holds no state besides TAG; each call builds its own
 * parameter map and reads its URL from ConfigManager at call time, so a changed server setting
 * applies to the next request.
 */
public class HttpHelper {

    private static final String TAG = "HttpHelper";

    /** Turns one parsed answer into the JSON the callback reads. */
    public interface Flattener<T> {
        /**
         * A JSONException thrown here is caught in the listener that post builds and turned into a
         * {ret: -1, msg} answer, so the callback still hears exactly once.
         */
        JSONObject flatten(T result) throws JSONException;
    }

    /**
     * Two endpoints share this method: with appId null the code is sent and the server's JSON is
     * passed on raw; otherwise code is left out, appId and appSecret go instead, and the
     * VoipEntity answer is flattened.
     */
    public static void login(String account, String code, String appId, String appSecret, int accountType, ApiCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("accountType", accountType);
        if (appId == null) {
            params.put("code", code);
            postJson(ConfigManager.getInstance().getLoginUrl(), params, callback);
            return;
        }
        params.put("appId", appId);
        params.put("appSecret", appSecret);
        post(ConfigManager.getInstance().getAppLoginUrl(), params, VoipEntity.class, callback, new Flattener<VoipEntity>() {
            @Override
            public JSONObject flatten(VoipEntity result) throws JSONException {
                // The VoipEntity's code lands under "ret", the key a failed request also uses, so
                // callers test one key for both outcomes.
                JSONObject json = answer(result.code, result.msg);
                if (result.data != null) {
                    // Android's JSONObject.put drops the key when the value is null, so a field
                    // the server left out is absent from the JSON rather than present as null.
                    json.put("voip_account", result.data.voip_account);
                    json.put("voip_pwd", result.data.voip_pwd);
                    json.put("access_token", result.data.access_token);
                    json.put("sip_server", result.data.sip_server);
                    json.put("auto_login", result.data.aotoLogin);
                    // data is added only when the nested calling push exists; pushData renames its
                    // fields to the keys processNotificationData reads.
                    if (result.data.callData != null && result.data.callData.data != null) {
                        json.put("data", pushData(result.data.callData.data));
                    }
                }
                return json;
            }
        });
    }

    public static void logout(String accessToken, String pushToken, IHttpListener<SimpleResponse> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("pushToken", pushToken);
        // The listener gets the parsed SimpleResponse itself, with no flattening and no {ret, msg}
        // object on failure.
        post(ConfigManager.getInstance().getLogoutUrl(), params, SimpleResponse.class, listener);
    }

    public static void getWhiteList(String account, String code, int accountType, IHttpListener<Response<WhiteUserEntity>> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("code", code);
        params.put("accountType", accountType);
        // The anonymous TypeToken subclass keeps the Response<WhiteUserEntity> type argument at
        // runtime, which a plain class literal would lose.
        post(ConfigManager.getInstance().getWhitelistUrl(), params, new TypeToken<Response<WhiteUserEntity>>() {
        }.getType(), listener);
    }

    /** The SIP account to call for account, and with a token the caller's own SIP account too. */
    public static void queryDeviceAccount(String account, String accessToken, int accountType, ApiCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("accountType", accountType);
        // A null or empty token picks the older call URL and raw JSON; the token goes into the
        // query only on the SDK path.
        if (accessToken == null || accessToken.length() == 0) {
            postJson(ConfigManager.getInstance().getCallUrl(), params, callback);
            return;
        }
        params.put("accessToken", accessToken);
        post(ConfigManager.getInstance().getCallAccountUrl(), params, CallAccountEntity.class, callback, new Flattener<CallAccountEntity>() {
            @Override
            public JSONObject flatten(CallAccountEntity result) throws JSONException {
                // This answer carries its status in ret, not code as in login, and both end up
                // under "ret".
                JSONObject json = answer(result.ret, result.msg);
                if (result.data != null) {
                    json.put("voip_account", result.data.voip_account);
                    SipServerParam sip = result.data.sipServerParam;
                    // Without sipServerParam only voip_account is filled, so callers must allow
                    // sip_account, sip_pwd and sip_server to be missing.
                    if (sip != null) {
                        json.put("sip_account", sip.sipAccount);
                        json.put("sip_pwd", sip.sipPwd);
                        json.put("sip_server", sip.sipServer);
                    }
                }
                return json;
            }
        });
    }

    /** dev_sn and dev_name of the device with SIP account sipId. */
    public static void queryDeviceBySipId(String accessToken, String sipId, ApiCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("sipAccount", sipId);
        postJson(ConfigManager.getInstance().getDeviceInfoUrl(), params, callback);
    }

    public static void remoteOpenDoor(String accessToken, String devSn, int openType, String account, String voipAccount, ApiCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("devSn", devSn);
        params.put("openType", openType);
        params.put("account", account);
        params.put("voipAccount", voipAccount);
        postJson(ConfigManager.getInstance().getRemoteOpenDoorUrl(), params, callback);
    }

    public static void openDoorBySipId(String devSn, String platform, String ref, ApiCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        // This endpoint takes snake_case dev_sn and no access token, unlike remoteOpenDoor's
        // devSn.
        params.put("dev_sn", devSn);
        params.put("platform", platform);
        params.put("ref", ref);
        postJson(ConfigManager.getInstance().getRemoteControlUrl(), params, callback);
    }

    public static void uploadPushToken(String account, String accessToken, String brands, String pushToken, ApiCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("brands", brands);
        params.put("pushToken", pushToken);
        String url = ConfigManager.getInstance().getLoginInfoUrl();
        // With a token the SDK upload URL is used and the token sent; without one the older URL
        // gets only account, brands and pushToken.
        if (accessToken != null && accessToken.length() > 0) {
            params.put("accessToken", accessToken);
            url = ConfigManager.getInstance().getUploadLoginInfoUrl();
        }
        postJson(url, params, callback);
    }

    /**
     * A GET on the calling thread: url + "?" + query, answered with a JSON object; null when the
     * request fails or the answer is not JSON.
     */
    public static JSONObject httpGetJson(String url, String query, int connectTimeout, int readTimeout) {
        HttpURLConnection connection = null;
        try {
            // query is appended only when non-empty, so a null or "" query never leaves a trailing
            // "?".
            connection = (HttpURLConnection) new URL(query == null || query.length() == 0 ? url : url + "?" + query).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            // A status other than 200 returns null before any body is read; the finally block
            // still disconnects.
            if (connection.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                // The whole body is decoded as UTF-8 and must be one JSON object; a JSON array or
                // plain text throws JSONException, which ends in null.
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            DMLogUtils.e(TAG, "httpGetJson " + url + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The fields of a calling push as processNotificationData reads them. */
    public static JSONObject pushData(CallNotification.Alert alert) throws JSONException {
        // Null fields are dropped by put, so a push without room_id or capture_image simply lacks
        // those keys.
        JSONObject json = new JSONObject();
        json.put("dmvphone_push_type", alert.callType);
        json.put("voip_account", alert.voipAccount);
        json.put("dev_sn", alert.devSn);
        json.put("dev_name", alert.devName);
        json.put("room_id", alert.roomID);
        json.put("capture_image", alert.captureImage);
        // The SIP credentials are copied only when the push carries them, under camelCase keys
        // unlike the snake_case ones above.
        if (alert.sipServerParam != null) {
            json.put("sipAccount", alert.sipServerParam.sipAccount);
            json.put("sipPwd", alert.sipServerParam.sipPwd);
            json.put("sipServer", alert.sipServerParam.sipServer);
        }
        return json;
    }

    /** POSTs params (in the query) and hands the answer, parsed as type, to listener. */
    public static <R> void post(String url, HashMap<String, Object> params, Type type, IHttpListener<R> listener) {
        // Only the URL is logged, not the query, so the tokens and appSecret in params stay out of
        // the log.
        DMLogUtils.d(TAG, "url:" + url);
        // buildQuery returns "?" plus encoded pairs each ending in "&", so url must carry no query
        // of its own; e.g. {account="a b"} sends url?account=a+b&.
        new EasyHttpClient.RequestBuilder<R>(url + buildQuery(params), type, listener)
                .setRequestMethod("POST")
                .setTimeOut(10000)
                .request();
    }

    /** POSTs params and hands the answer's JSON object, as it came, to callback. */
    public static void postJson(String url, HashMap<String, Object> params, ApiCallback callback) {
        // Gson's JsonObject is printed and reparsed into an org.json JSONObject, the type
        // ApiCallback takes; no keys are renamed.
        post(url, params, JsonObject.class, callback, new Flattener<JsonObject>() {
            @Override
            public JSONObject flatten(JsonObject result) throws JSONException {
                return new JSONObject(result.toString());
            }
        });
    }

    /** POSTs params and hands the answer, parsed as type and flattened, to callback. */
    public static <T> void post(String url, HashMap<String, Object> params, Type type, final ApiCallback callback, final Flattener<T> flattener) {
        post(url, params, type, new IHttpListener<T>() {
            @Override
            public void onSuccess(T result) {
                JSONObject json;
                try {
                    // A null parse result becomes {ret: -1, msg: "empty answer"}, so the callback
                    // always gets an object with ret.
                    json = result == null ? answer(-1, "empty answer") : flattener.flatten(result);
                } catch (JSONException e) {
                    // A flattening failure is reported through onFail, giving the callback the
                    // same {ret, msg} shape as a network failure, with ret -1 and the exception
                    // text as msg.
                    onFail(-1, e.toString());
                    return;
                }
                callback.onResult(json);
            }

            @Override
            public void onFail(int code, String msg) {
                DMLogUtils.e(TAG, "request fail " + code + ": " + msg);
                try {
                    // The HTTP client's failure code becomes ret, so callers cannot tell it from a
                    // server's ret by key alone.
                    callback.onResult(answer(code, msg));
                } catch (JSONException e) {
                    DMLogUtils.e(TAG, e.toString());
                }
            }
        });
    }

    /**
     * Builds the {ret, msg} object used both for failures and as the base of flattened answers.
     */
    private static JSONObject answer(int ret, String msg) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("ret", ret);
        json.put("msg", msg);
        return json;
    }

    private static String buildQuery(HashMap<String, Object> params) {
        StringBuilder sb = new StringBuilder("?");
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // A null value is sent as an empty value, key=, rather than the text null.
            String value = entry.getValue() == null ? "" : String.valueOf(entry.getValue());
            try {
                // URLEncoder uses form encoding: a space becomes + and @ becomes %40.
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported
            }
            // Pairs follow HashMap iteration order, not insertion order, and the final & is left
            // in place.
            sb.append(entry.getKey()).append('=').append(value).append('&');
        }
        return sb.toString();
    }
}
