/*
 * Sends one HTTP request in the background, configured through a builder. RequestBuilder collects
 * the URL, response Type, listener, method, params, headers and timeout, starting from GET, empty
 * maps and 20 * 1000. request() builds an EasyHttpClient, whose constructor hands all settings to
 * an HttpTask, wraps it in a FutureTask and submits it to ThreadPoolManager. The call returns at
 * once, and no response value is passed back through the client.
 */
package com.ixnotia.httplib;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.concurrent.FutureTask;

public class EasyHttpClient {

    /**
     * Private, so the only way in is RequestBuilder.request(). The request is launched as a side
     * effect of construction, and the instance keeps nothing afterwards.
     */
    private EasyHttpClient(RequestBuilder builder) {
        HttpTask task = new HttpTask(builder.url, builder.type, builder.listener, builder.heards, builder.params, builder.method, builder.timeOut);
        // The two-argument FutureTask takes a Runnable plus a fixed result, here null, so the
        // future never carries the response.
        FutureTask futureTask = new FutureTask(task, null);
        ThreadPoolManager.getInstance().excute(futureTask);
    }

    public static class RequestBuilder<R> {
        private IHttpListener<R> listener;
        private Type type;
        private String url;
        private String method = "GET";
        private HashMap<String, Object> params = new HashMap<String, Object>();
        private HashMap<String, String> heards = new HashMap<String, String>();
        private int timeOut = 20 * 1000;

        public RequestBuilder(String url, Type type, IHttpListener<R> listener) {
            this.url = url;
            this.type = type;
            this.listener = listener;
        }

        /**
         * Replaces the whole map rather than merging into it. These setters return the raw
         * RequestBuilder type, so the R type argument is lost when calls are chained.
         */
        public RequestBuilder setParams(HashMap<String, Object> params) {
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
         * Every call creates a new client and submits a new task, so calling it twice sends the
         * request twice.
         */
        public EasyHttpClient request() {
            return new EasyHttpClient(this);
        }

    }
}
