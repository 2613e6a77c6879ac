/*
 * Exposes push SDK operations to uni-app JavaScript: initialize, set a notification channel,
 * register an alias and attach a listener. Each method returns silently unless the module is
 * hosted in an Activity context, and SDK exceptions are only printed, so JS gets no error signal.
 * addPushListener keeps the JS callback in a field. Every listener event turns into a small JSON
 * object and is sent through that callback with invokeAndKeepAlive, so the callback can fire many
 * times.
 */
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
    /**
     * The listener reads this field when an event fires, so a later addPushListener call redirects
     * events from earlier listeners to the newest callback too.
     */
    JSCallback JsCallback;


    /**
     * initPushSDK
     */
    @JSMethod(uiThread = true)
    public void initPushSDK() {

        // Same guard as in the other JS methods; without an Activity context the call does
        // nothing.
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
     * @param channelId
     * @param channelName
     * @param channelDes
     * @param importance
     */

    @JSMethod(uiThread = true)
    public void setChannel(String channelId, String channelName, String channelDes, int importance) {

        if (mWXSDKInstance == null || !(mWXSDKInstance.getContext() instanceof Activity)) {

            return;
        }

        try {


            // Arguments are passed through unchanged; the valid range of importance is whatever
            // the SDK accepts.
            DMPushManager.setChannel(channelId, channelName, channelDes, importance);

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

            // Assigned before the listener is registered, so an event delivered during
            // registration already finds a callback.
            this.JsCallback = callback;
            DMPushManager.addPushListener(new TopPushListener() {
                @Override
                public void onReceivePassThroughMessage(TopPushMessage message) {

                    String content = "null";
                    if (null != message) {
                        content = message.getContent();
                    }

                    Log.e(TAG, "onReceivePassThroughMessage : " + content);

                    // Message payload shape is {title, content, url}: title and url default to "",
                    // content is passed as is and may be null, and url comes from the message
                    // description.
                    JSONObject JSON = new JSONObject();

                    JSON.put("title", message.getTitle() != null ? message.getTitle() : "");
                    JSON.put("content", message.getContent());
                    JSON.put("url", message.getDescription() != null ? message.getDescription() : "");

                    Log.e(TAG, "JSON" + JSON.toString());
                    // invokeAndKeepAlive keeps the JS callback usable for later events, whereas a
                    // plain invoke would allow only one.
                    JsCallback.invokeAndKeepAlive(JSON);

                }

                @Override
                public void onNotificationMessageClicked(TopPushMessage message) {

                    String content = "null";
                    if (null != message) {
                        content = message.getContent();
                    }

                    Log.e(TAG, "onNotificationMessageClicked :" + content);

                    JSONObject JSON = new JSONObject();

                    JSON.put("title", message.getTitle() != null ? message.getTitle() : "");
                    JSON.put("content", message.getContent());
                    JSON.put("url", message.getDescription() != null ? message.getDescription() : "");

                    // Here this is the anonymous listener, not the module.
                    Log.e(TAG, "this:" + this + "JSON" + JSON.toString());
                    JsCallback.invokeAndKeepAlive(JSON);

                }

                @Override
                public void onNotificationMessageArrived(TopPushMessage message) {

                    String content = "null";
                    if (null != message) {
                        content = message.getContent();
                    }

                    Log.e(TAG, "onNotificationMessageArrived :" + content);

                    JSONObject JSON = new JSONObject();

                    JSON.put("title", message.getTitle() != null ? message.getTitle() : "");
                    JSON.put("content", message.getContent());
                    Log.e(TAG, "JSON" + JSON.toString());
                    // Same payload shape as the other message events; only the logging happens
                    // before url is added.
                    JSON.put("url", message.getDescription() != null ? message.getDescription() : "");

                    JsCallback.invokeAndKeepAlive(JSON);

                }

                @Override
                public void onReceiveCID(String brand, String token) {

                    Log.e(TAG, "onReceiveCID brands:" + brand + "  token:" + token);

                    // The token event uses the keys brands and token instead of title, content and
                    // url, so JS can tell event types apart only by which keys are present.
                    JSONObject JSON = new JSONObject();

                    JSON.put("brands", brand);
                    JSON.put("token", token);


                    JsCallback.invokeAndKeepAlive(JSON);

                }


            });

        } catch (Exception e) {

            e.printStackTrace();
        }

    }


}
