package com.ixnotia.httplib;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Runs one request through {@link HttpService} in the order its setters need: a POST opens the
 * connection before its params become the JSON body, a GET takes its params into the URL first.
 */
public class HttpTask<R> implements Runnable {

    private final String url;
    private final Type type;
    private final IHttpListener<R> listener;
    private final HashMap<String, String> heards;
    private final HashMap<String, Object> params;
    private final String method;
    private final int timeout;

    public HttpTask(String url, Type type, IHttpListener<R> listener, HashMap<String, String> heards,
                    HashMap<String, Object> params, String method, int timeout) {
        this.url = url;
        this.type = type;
        this.listener = listener;
        this.heards = heards;
        this.params = params;
        this.method = method;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        HttpService service = new HttpService();
        try {
            service.setUrl(url);
            service.setRequestTimeout(timeout);
            service.setRequestHeards(heards);
            service.setHttpListener(listener);
            if ("POST".equalsIgnoreCase(method)) {
                service.setRequestMethod(method);
                service.setRequestParams(params);
            } else {
                service.setRequestParams(params);
                service.setRequestMethod(method);
            }
            service.excute(type);
        } catch (RuntimeException e) {
            new BaseCallBack(listener, type).onFail(-1, e.toString());
        }
    }
}
