/*
 * Collects request settings in a builder. On request(), it runs them as an HttpTask wrapped in a
 * FutureTask on the ThreadPoolManager pool, so the caller returns at once and the listener is
 * handed to HttpTask.
 */
package com.synotor.sdk.Network.httplib;

import com.ixnotia.httplib.HttpTask;
import com.ixnotia.httplib.IHttpListener;
import com.ixnotia.httplib.ThreadPoolManager;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.concurrent.FutureTask;

public class EasyHttpClient {

    public static class RequestBuilder<R> {
        /**
         * A request left unconfigured uses GET, a 20000 ms timeout and empty param and header
         * maps.
         */
        private String method = "GET";//默认请求方式
        private String url; //请求地址
        private Type type; //返回数据类型
        private IHttpListener<R> listener;  //返回数据接口
        private HashMap<String, Object> params = new HashMap<>();  //请求参数
        private HashMap<String, String> heards = new HashMap<>();
        private int timeOut = 20000;  //超时时间

        public RequestBuilder(String url, Type type, IHttpListener<R> listener) {
            this.url = url;
            this.type = type;
            this.listener = listener;
        }

        public RequestBuilder setParams(HashMap<String, Object> params) {
            // The caller's map is kept by reference, not copied.
            this.params = params;
            return this;
        }

        public RequestBuilder setRequestMethod(String method) {
            this.method = method;
            return this;
        }

        public RequestBuilder setHeards(HashMap<String, String> heards) {
            this.heards = heards;
            return this;
        }

        public RequestBuilder setTimeOut(int timeOut) {
            this.timeOut = timeOut;
            return this;
        }

        /**
         * Each call builds a new client and so submits one more task.
         */
        public EasyHttpClient request() {
            return new EasyHttpClient(this);
        }


    }

    private EasyHttpClient(RequestBuilder builder) {
        HttpTask task = new HttpTask<>(builder.url, builder.type, builder.listener, builder.heards, builder.params, builder.method, builder.timeOut);
        // With a null result value, the FutureTask only runs the task, and its get() would yield
        // null.
        FutureTask futureTask = new FutureTask<>(task, null);
        ThreadPoolManager.getInstance().excute(futureTask);
    }




}
