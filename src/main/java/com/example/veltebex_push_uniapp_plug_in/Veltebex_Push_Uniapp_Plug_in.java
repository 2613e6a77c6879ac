package com.example.veltebex_push_uniapp_plug_in;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.ixnotia.dmpushsdk.toppushforeign.DMPushManager;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushListener;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushMessage;

import io.dcloud.feature.uniapp.common.UniModule;

public class Veltebex_Push_Uniapp_Plug_in extends UniModule {


    String TAG = "veltebex-Push_Uniapp_Plug_in";
    JSCallback JsCallback;


    /**
     * initPushSDK
     */
    @JSMethod(uiThread = true)
    public void initPushSDK() {

        if (mWXSDKInstance == null || !(mWXSDKInstance.getContext() instanceof Activity)) {

            return;
        }

        try {
            DMPushManager.initPush(mWXSDKInstance.getContext());

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * setChannel
     *
     * @param XMAPPID
     * @param XMAPPKEY
     * @param MZAPPID
     * @param vendor
     */

    @JSMethod(uiThread = true)
    public void setChannel(String XMAPPID, String XMAPPKEY, String MZAPPID, int vendor) {

        if (mWXSDKInstance == null || !(mWXSDKInstance.getContext() instanceof Activity)) {

            return;
        }

        try {


            DMPushManager.setChannel(XMAPPID, XMAPPKEY, MZAPPID, vendor);

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * registerPushSDK
     *
     * @param alias
     */
    @JSMethod(uiThread = true)
    public void registerPushSDK(String alias) {

        if (mWXSDKInstance == null || !(mWXSDKInstance.getContext() instanceof Activity)) {

            return;
        }

        try {


            DMPushManager.registerPush(alias);

        } catch (Exception e) {

            e.printStackTrace();
        }

    }


    /**
     * addPushListener
     *
     * @param callback
     */

    @JSMethod(uiThread = true)
    public void addPushListener(JSCallback callback) {

        if (mWXSDKInstance == null || !(mWXSDKInstance.getContext() instanceof Activity)) {

            return;
        }

        try {

            this.JsCallback = callback;
            DMPushManager.addPushListener(new TopPushListener() {
                @Override
                public void onReceivePassThroughMessage(TopPushMessage TopPushMessage) {

                    String content = "null";
                    if (null != TopPushMessage) {
                        content = TopPushMessage.getContent();
                    }

                    Log.e(TAG, "onReceivePassThroughMessage : " + content);

                    JSONObject JSON = new JSONObject();

                    JSON.put("title", TopPushMessage.getTitle() != null ? TopPushMessage.getTitle() : "");
                    JSON.put("content", TopPushMessage.getContent());
                    JSON.put("url", TopPushMessage.getDescription() != null ? TopPushMessage.getDescription() : "");

                    Log.e(TAG, "JSON" + JSON.toString());
                    JsCallback.invokeAndKeepAlive(JSON);

                }

                @Override
                public void onNotificationMessageClicked(TopPushMessage TopPushMessage) {

                    String content = "null";
                    if (null != TopPushMessage) {
                        content = TopPushMessage.getContent();
                    }

                    Log.e(TAG, "onNotificationMessageClicked :" + content);

                    JSONObject JSON = new JSONObject();

                    JSON.put("title", TopPushMessage.getTitle() != null ? TopPushMessage.getTitle() : "");
                    JSON.put("content", TopPushMessage.getContent());
                    JSON.put("url", TopPushMessage.getDescription() != null ? TopPushMessage.getDescription() : "");

                    Log.e(TAG, "this:" + this + "JSON" + JSON.toString());
                    JsCallback.invokeAndKeepAlive(JSON);

                }

                @Override
                public void onNotificationMessageArrived(TopPushMessage TopPushMessage) {

                    String content = "null";
                    if (null != TopPushMessage) {
                        content = TopPushMessage.getContent();
                    }

                    Log.e(TAG, "onNotificationMessageArrived :" + content);

                    JSONObject JSON = new JSONObject();

                    JSON.put("title", TopPushMessage.getTitle() != null ? TopPushMessage.getTitle() : "");
                    JSON.put("content", TopPushMessage.getContent());
                    Log.e(TAG, "JSON" + JSON.toString());
                    JSON.put("url", TopPushMessage.getDescription() != null ? TopPushMessage.getDescription() : "");

                    JsCallback.invokeAndKeepAlive(JSON);

                }

                @Override
                public void onReceiveCID(String b, String s) {

                    Log.e(TAG, "onReceiveCID brands:" + b + "  token:" + s);

                    JSONObject JSON = new JSONObject();

                    JSON.put("brands", b);
                    JSON.put("token", s);


                    JsCallback.invokeAndKeepAlive(JSON);

                }


            });

        } catch (Exception e) {

            e.printStackTrace();
        }

    }


}
