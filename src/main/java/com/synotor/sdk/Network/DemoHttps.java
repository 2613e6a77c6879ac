/*
 * Sends a JSON object or array as a UTF-8 POST body with HttpURLConnection and parses the reply
 * into a JSONObject, blocking the calling thread. Non-200 statuses and empty bodies come back as
 * JSONObjects carrying a negative "code" and a "msg"; any exception is printed and the result is
 * returned as it stood.
 */
package com.synotor.sdk.Network;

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

public class DemoHttps {
	//Post请求数据
	public static  JSONObject post(String strUrl,Object params) {
        JSONObject result = new JSONObject();
        // Only JSON values are accepted; null or any other type returns null before a connection
        // is opened.
        if(params != null){
            if(params instanceof JSONArray || params instanceof JSONObject){
                try {
                    URL url = new URL(strUrl);
                    HttpURLConnection con = (HttpURLConnection)url.openConnection();
                    con.setRequestMethod("POST");
                    con.setDoOutput(true);
                    con.setDoInput(true);
                    con.setUseCaches(false);
                    // 头域
                    con.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    con.connect();
                    String body = params.toString();
                    //避免转义字符斜杠
                    body = body.replace("\\/", "/");
                    BufferedWriter out = new BufferedWriter(new OutputStreamWriter(con.getOutputStream(),"UTF-8"));
                    out.write(body);
                    // Closing the writer flushes the body before getResponseCode() waits for the
                    // reply.
                    out.close();
                    int responseCode = con.getResponseCode();
                    if(responseCode == 200){
                        String resultStr = Inputstr2Str_Reader(con.getInputStream(), "");
                        // An empty body from a 200 reply is reported as code -6002 rather than
                        // parsed, because new JSONObject("") would throw.
                        if(resultStr != null && resultStr.length() > 0){
                            result = new JSONObject(resultStr);
                        }else{
                            result.put("code",-6002);
                            result.put("msg", "result is null");
                        }
                    }else{
                        result.put("code",-6003);
                        result.put("msg", "responseCode is " + responseCode);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else{
                return null;
            }
        }else{
            return null;
        }

        return result;
	}

    /**
     * Reads the whole stream line by line, using UTF-8 when code is null or empty. It adds "\n"
     * after each line, so "a\r\nb" becomes "a\nb\n". An unsupported charset name returns "".
     */
    public static String Inputstr2Str_Reader(InputStream inputStream, String code)    {
        String str = "";
        try {
            if(code==null||code.equals(""))
                code="utf-8";
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, code));
            StringBuffer sb = new StringBuffer();

            while ((str = bufferedReader.readLine()) != null)
            {
                sb.append(str).append("\n");
            }
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return str;
    }

}
