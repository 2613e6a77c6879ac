package com.ixnotia.httplib;

/**
 * Receives the outcome of one request: the parsed response, or the status code and a message.
 */
public interface IHttpListener<R> {

    void onSuccess(R result);

    void onFail(int code, String msg);
}
