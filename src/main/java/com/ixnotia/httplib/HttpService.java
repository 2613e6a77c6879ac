/*
 * Performs a single HttpURLConnection request configured through setters, then delivers the
 * outcome to a BaseCallBack built from the listener and the response Type. The setters share state
 * and depend on call order. setUrl and setRequestTimeout must come before setRequestMethod, which
 * opens the connection. For GET, setRequestParams must also come before it, because the query
 * string is appended to the URL there. excute sends the request and follows one 301/302 redirect.
 * It reports success with the response stream, or failure with the status code and a message.
 */
package com.ixnotia.httplib;

import android.util.Log;

import com.veltebex.vphone.utils.DMJsonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HttpService {

    protected BaseCallBack mBaseCallBack = null;
    protected IHttpListener mHttpListener = null;
    protected HttpURLConnection mURLConnection = null;
    protected StringBuffer mURL = null;
    protected HashMap<String, String> mHeards = null;
    private String mParams;
    private int mTimeout;
    private String pMethod;

    private static boolean hasSetTrustCer = false;

    public void setUrl(String url) {
        mURL = new StringBuffer(url);
    }

    public void setRequestHeards(HashMap<String, String> map) {
        mHeards = map;
    }

    public <R> void setHttpListener(IHttpListener<R> httpListener) {
        mHttpListener = httpListener;
    }

    /**
     * The encoding depends on pMethod at call time. JSON is used only if setRequestMethod("POST")
     * already ran; otherwise a query string is built. Each entry becomes key=value&, the value
     * URL-encoded as UTF-8, so {id=7} gives "?id=7&", in HashMap iteration order. An empty map
     * gives "", so nothing is appended to the URL.
     */
    public void setRequestParams(HashMap<String, Object> params) {
        if (params.size() == 0) {
            mParams = "";
        } else if ("POST".equalsIgnoreCase(pMethod)) {
            mParams = DMJsonUtil.toJson(params);
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append("?");
            Set<Map.Entry<String, Object>> set = params.entrySet();
            for (Map.Entry<String, Object> entry : set) {
                String key = entry.getKey();
                String value;
                try {
                    value = URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    value = String.valueOf(entry.getValue());
                }
                sb.append(key + "=" + value + "&");
            }
            mParams = sb.toString();
        }
    }

    /**
     * Only GET and POST open a connection; any other method returns early and leaves
     * mURLConnection as it was. IO and other exceptions are only printed, so excute can later find
     * mURLConnection null. The connect timeout comes from mTimeout, so setRequestTimeout must be
     * called first.
     */
    public void setRequestMethod(String method) {
        pMethod = method;
        try {
            if ("GET".equalsIgnoreCase(method)) {
                // This changes mURL in place, so a second GET call appends the parameters again.
                mURL.append(mParams);
                mURLConnection = (HttpURLConnection) new URL(mURL.toString()).openConnection();
            } else if ("POST".equalsIgnoreCase(method)) {
                mURLConnection = (HttpURLConnection) new URL(mURL.toString()).openConnection();
            } else {
                return;
            }
            mURLConnection.setRequestMethod(method);
            mURLConnection.setConnectTimeout(mTimeout);
            mURLConnection.setDoInput(true);
            // POST needs doOutput true so that excute can call getOutputStream to write the body.
            if ("GET".equalsIgnoreCase(method)) {
                mURLConnection.setDoOutput(false);
            } else {
                mURLConnection.setDoOutput(true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRequestTimeout(int time) {
        mTimeout = time;
    }

    /**
     * Creates a new BaseCallBack on every call. POST sends mParams as the body, encoded in the
     * platform default charset, after the headers are applied, since getting the output stream
     * connects.
     */
    public void excute(Type type) {
        mBaseCallBack = new BaseCallBack(mHttpListener, type);
        // Stays -1 when an IOException happens before a status is read, so onFail then receives
        // -1.
        int code = -1;
        InputStream is = null;
        try {
            if (mHeards != null) {
                Set<Map.Entry<String, String>> set = mHeards.entrySet();
                if (set != null) {
                    Iterator<Map.Entry<String, String>> iter = set.iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, String> entry = iter.next();
                        mURLConnection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
            }
            if (mURLConnection.getRequestMethod().equalsIgnoreCase("POST")) {
                OutputStream os = mURLConnection.getOutputStream();
                os.write(mParams.getBytes());
                os.close();
            }

            mURLConnection.connect();

            code = mURLConnection.getResponseCode();

            if (code == 200) {
                is = mURLConnection.getInputStream();
                if (is != null) {
                    mBaseCallBack.onSuccess(is);
                } else {
                    mBaseCallBack.onFail(code, "InputStream is Null");
                }
            } else if (code == 301 || code == 302) {
                // The redirect opens a new connection to the Location value and copies the method
                // and read timeout. The connect timeout is not copied. It then resends the headers
                // and body. A status other than 200 from the target, or an exception here, reaches
                // onFail.
                String newHost = mURLConnection.getHeaderField("Location");
                try {
                    HttpURLConnection reConnection = (HttpURLConnection) new URL(newHost).openConnection();
                    reConnection.setRequestMethod(mURLConnection.getRequestMethod());
                    reConnection.setReadTimeout(mURLConnection.getReadTimeout());
                    if (mHeards != null) {
                        Set<Map.Entry<String, String>> set = mHeards.entrySet();
                        if (set != null) {
                            Iterator<Map.Entry<String, String>> iter = set.iterator();
                            while (iter.hasNext()) {
                                Map.Entry<String, String> entry = iter.next();
                                reConnection.setRequestProperty(entry.getKey(), entry.getValue());
                            }
                        }
                    }
                    if (reConnection.getRequestMethod().equalsIgnoreCase("POST")) {
                        reConnection.setDoOutput(true);
                        OutputStream os = reConnection.getOutputStream();
                        os.write(mParams.getBytes());
                        os.close();
                    }
                    reConnection.connect();
                    if (reConnection.getResponseCode() == 200) {
                        is = reConnection.getInputStream();
                        if (is != null) {
                            mBaseCallBack.onSuccess(is);
                        } else {
                            mBaseCallBack.onFail(code, "InputStream is Null");
                        }
                    } else {
                        mBaseCallBack.onFail(reConnection.getResponseCode(), "Error code is " + reConnection.getResponseCode());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mBaseCallBack.onFail(code, e.toString());
                }
            } else {
                mBaseCallBack.onFail(code, "Error code is " + code);
            }
        } catch (IOException e) {
            Log.e("HttpService", "excute: " + e.toString());
            mBaseCallBack.onFail(code, e.toString());
        } finally {
            // Closes whichever stream was last assigned, from either the first or the redirected
            // connection. A failure while closing is only printed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
