/*
 * Builds the SDK's server calls. Login and remote door opening run through EasyHttpClient in the
 * background, with their parameters packed into the URL query. Record and debug-log uploads block
 * on DemoHttps.post and return its JSONObject. Every call except login reads the access token
 * stored under "veltebex_sdk_accesstoken", so a token must be saved before those calls can
 * authenticate.
 */
package com.synotor.sdk.Network;

import com.google.gson.reflect.TypeToken;
import com.synotor.sdk.Network.httplib.EasyHttpClient;
import com.ixnotia.httplib.IHttpListener;
import com.synotor.sdk.RecordDb.OpenDoorRecordDom;
import com.synotor.sdk.SDKLog;
import com.veltebex.vphone.utils.AppUtils;
import com.veltebex.vphone.utils.DMSPUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestTool {

    public static void login(String account, String appId, String appSecret, int accountType, IHttpListener<VoipEntity> listener) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("account", account);
        hashMap.put("appId", appId);
        hashMap.put("appSecret", appSecret);
        hashMap.put("accountType", accountType);

        String APIUrl = AddressConstant.getBaseUrl() + AddressConstant.LOGIN + getStringFromMap(hashMap);
        // The entries already sit in the query string, so the map is emptied before the builder
        // receives it as its params.
        hashMap.clear();
        // the query string carries the app secret, so only the endpoint is logged
        SDKLog.debug("url:" + AddressConstant.getBaseUrl() + AddressConstant.LOGIN);

        Type type = new TypeToken<VoipEntity>() {
        }.getType();
        new EasyHttpClient.RequestBuilder<VoipEntity>(APIUrl, type, listener)
                .setParams(hashMap).setRequestMethod("POST")
                .setTimeOut(10000)
                .request();
    }

    public static void remoteDooropening(String devNo, IHttpListener<VoipEntity> listener) {
        String accessToken = DMSPUtils.getString("veltebex_sdk_accesstoken",AppUtils.getApplicationContext());

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("accessToken", accessToken);
        hashMap.put("devSn", devNo);

        String APIUrl = AddressConstant.getBaseUrl() + AddressConstant.REMOTEOPENDOOR + getStringFromMap(hashMap);
        hashMap.clear();

        Type type = new TypeToken<VoipEntity>() {
        }.getType();
        new EasyHttpClient.RequestBuilder<VoipEntity>(APIUrl, type, listener)
                .setParams(hashMap).setRequestMethod("POST")
                .setTimeOut(10000)
                .request();
    }

    /**
     * Returns null without sending anything when records is null or empty or no token is stored.
     * Otherwise it returns DemoHttps.post's result, with the HTTP call made on the calling thread.
     */
    public static JSONObject uploadOpenDoorRecord(List<OpenDoorRecordDom> records) throws JSONException {
        JSONArray array = new JSONArray();
        String accessToken = DMSPUtils.getString("veltebex_sdk_accesstoken",AppUtils.getApplicationContext());

        if(records != null && records.size() > 0){
            if(accessToken != null && accessToken.length() > 0){
                for (int i = 0; i < records.size(); i++) {
                    OpenDoorRecordDom record = records.get(i);
                    JSONObject object = new JSONObject();
                    object.put("devSn", record.getDevSn());
                    object.put("eventType", record.getEventType());
                    // Both terminal fields are always sent as 1, whatever the record stored in
                    // those columns.
                    object.put("terminalApplyType", 1);
                    object.put("terminalOsType", 1);
                    object.put("eventTime", record.getEventTime());

                    // Of the record's stored expand JSON, only a "code" entry is copied onto the
                    // outgoing object.
                    expand(object, record.getExpand());
                    array.put(object);
                }
            }
        }

        // An empty array here means either no records or no token, and both cases return null.
        if(array.length() == 0){
            return null;
        }

        SDKLog.debug("蓝牙记录url："+AddressConstant.getBaseUrl()+AddressConstant.UPLOADRECORD);
        SDKLog.debug("蓝牙记录："+array.toString());
        return DemoHttps.post(AddressConstant.getBaseUrl()+ AddressConstant.UPLOADRECORD+"?accessToken="+accessToken, array);
    }

    /**
     * Wraps the scan data as {"data": {...}} and fills nulls with defaults: an empty scanResult,
     * an empty device list and openSn "0000000000". scanTime is sent as text, so 1.5f becomes
     * "1.5". Unlike uploadOpenDoorRecord, this posts even when no token is stored.
     */
    public static JSONObject uploadOpenDoorDebugLog(JSONObject scanResult, ArrayList<String> devList, String openSn, float scanTime){
        String accessToken = DMSPUtils.getString("veltebex_sdk_accesstoken",AppUtils.getApplicationContext());
        JSONObject request = new JSONObject();
        JSONObject data = new JSONObject();

        try{
            data.put("scanResult", scanResult != null ? scanResult : new JSONObject());
            data.put("devList", new JSONArray(devList != null ? devList : new ArrayList<String>()));
            data.put("openSn", openSn != null ? openSn : "0000000000");
            data.put("scanTime", String.valueOf(scanTime));
            request.put("data", data);
        }catch (Exception e){
            e.printStackTrace();
        }

        SDKLog.debug("蓝牙调试日志："+request.toString());
        return DemoHttps.post(AddressConstant.getBaseUrl()+ AddressConstant.UPLOADDEBUGLOG+"?accessToken="+accessToken+"&osType=Android", request);
    }

    /**
     * Example: expend "{\"code\":3}" adds "code": 3 to object. JSON without a code key leaves
     * object unchanged, and text that is not JSON is printed and ignored.
     */
    private static void expand(JSONObject object, String expend){

        if(expend != null && expend.length() > 0){
            try {
                JSONObject expandObj = new JSONObject(expend);
                if (expandObj.has("code")){
                    object.put("code", expandObj.optInt("code"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Emits "?" and then "key=value&" for each entry, so {devSn=A1} gives "?devSn=A1&". Values are
     * written with their toString, URL-encoded as UTF-8, and HashMap iteration order decides the
     * parameter order.
     */
    private static String getStringFromMap(HashMap<String, Object> map) {
        StringBuffer bTemp = new StringBuffer();
        bTemp.append("?");
        for (Map.Entry entry : map.entrySet()) {
            String value;
            try {
                value = URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                value = String.valueOf(entry.getValue());
            }
            bTemp.append(entry.getKey() + "=" + value + "&");
        }
        return bTemp.toString();
    }
}
