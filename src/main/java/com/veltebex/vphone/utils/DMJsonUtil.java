/*
 * Serializes any object to a JSON string with Gson and returns null if serialization throws.
 */
package com.veltebex.vphone.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class DMJsonUtil {
    private static GsonBuilder gsonBuilder = new GsonBuilder();

    public static String toJson(Object src) {
        String jsonStr = null;
        try {
            // A new Gson is built from the shared builder on every call.
            Gson gson = gsonBuilder.create();
            jsonStr = gson.toJson(src);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

}
