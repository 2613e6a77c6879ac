/*
 * Returns the server base URL from the stored "base_url" preference, or the built-in test host
 * when that value is null or empty.
 */
package com.synotor.sdk.Network;

import com.veltebex.vphone.utils.AppUtils;
import com.veltebex.vphone.utils.DMSPUtils;

public class ApiConfig {

    public static String getBaseUrl() {
        String strBaseUrl = DMSPUtils.getString("base_url", AppUtils.getApplicationContext());
        if (strBaseUrl == null || "".equals(strBaseUrl)) {
            strBaseUrl = "http://app-api.test.doorsdk.example";
        }
        return strBaseUrl;
    }
}
