/*
 * Does blocking HTTP work over HttpURLConnection. postJson sends a JSONObject or JSONArray as
 * UTF-8 JSON in a POST, then uses readStream to turn the reply into text before parsing it.
 * postJson never throws: it reports failure through a null return or an error code in the returned
 * object.
 */
package com.synotor.sdk.Network;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpUtils {

    /**
     * Reads line by line, so each line, the last one included, ends in \n, and \r\n endings become
     * \n. On an error it returns "" if nothing was read yet, or else only the last line read, not
     * the text gathered so far.
     */
    public static String readStream(InputStream is, String encoding) {
        String resultString = "";
        try {
            if (null == encoding || encoding.equals("")) {
                encoding = "utf-8";
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(is,
                    encoding));
            StringBuffer sb = new StringBuffer();
            while ((resultString = reader.readLine()) != null) {
                sb.append(resultString).append("\n");
            }
            resultString = sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resultString;
    }

    /**
     * Returns null without connecting for a null body or any type other than JSONArray or
     * JSONObject. Otherwise it returns the parsed reply on HTTP 200 with text, code -6002 for an
     * empty 200 body, and code -6003 plus the status for any other status. Any exception, such as
     * a bad URL, a failed connection or a non-JSON reply, is printed, and an empty object is
     * returned.
     */
    public static JSONObject postJson(String requestUrl, Object obj) {
        JSONObject objResult = new JSONObject();
        if (obj == null) {
            return null;
        }
        if (!(obj instanceof JSONArray || obj instanceof JSONObject)) {
            return null;
        }

        try {
            URL url = new URL(requestUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setRequestProperty("Content-Type",
                    "application/json;charset=utf-8");
            con.connect();
            String body = obj.toString();
            body=body.replace("\\/","/");// 还原JSON中被转义为\/的/字符
            BufferedWriter bufferedWriter = new BufferedWriter(
                    new OutputStreamWriter(con.getOutputStream(), "UTF-8"));
            bufferedWriter.write(body);
            // Closing the writer flushes the body before getResponseCode waits for the server's
            // answer.
            bufferedWriter.close();

            int responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String result = readStream(con.getInputStream(), "");
                if (result != null && result.length() > 0) {
                    objResult = new JSONObject(result);
                } else {
                    objResult.put("code", -6002);
                    objResult.put("msg", "result is null");
                }
                Log.d("kwwl","result============="+result);
            } else {
                objResult.put("code", -6003);
                objResult.put("msg", "responseCode is " + responseCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objResult;
    }
}
