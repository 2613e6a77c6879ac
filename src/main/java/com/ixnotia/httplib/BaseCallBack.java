package com.ixnotia.httplib;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * Turns a response body into the listener's type with Gson, and hands it to the listener on the
 * main thread: the callers store the callback a request answers to only after starting it, and
 * move their own blocking waits off the thread the listener runs on.
 */
public class BaseCallBack {

    private final IHttpListener mListener;
    private final Type mType;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BaseCallBack(IHttpListener listener, Type type) {
        mListener = listener;
        mType = type;
    }

    @SuppressWarnings("unchecked")
    public void onSuccess(InputStream is) {
        if (mListener == null) {
            return;
        }
        final Object result;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            result = new Gson().fromJson(out.toString(StandardCharsets.UTF_8.name()), mType);
        } catch (IOException | RuntimeException e) {
            onFail(200, e.toString());
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onSuccess(result);
            }
        });
    }

    public void onFail(final int code, final String msg) {
        if (mListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onFail(code, msg);
                }
            });
        }
    }
}
