package com.ixnotia.httplib;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * Turns a response body into the listener's type with Gson.
 */
public class BaseCallBack {

    private final IHttpListener mListener;
    private final Type mType;

    public BaseCallBack(IHttpListener listener, Type type) {
        mListener = listener;
        mType = type;
    }

    @SuppressWarnings("unchecked")
    public void onSuccess(InputStream is) {
        if (mListener == null) {
            return;
        }
        Object result;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            result = new Gson().fromJson(out.toString(StandardCharsets.UTF_8.name()), mType);
        } catch (IOException | RuntimeException e) {
            mListener.onFail(200, e.toString());
            return;
        }
        mListener.onSuccess(result);
    }

    public void onFail(int code, String msg) {
        if (mListener != null) {
            mListener.onFail(code, msg);
        }
    }
}
