/*
 * Holds the server endpoint paths and reads the base address saved under "base_url" in shared
 * storage; callers put getBaseUrl() in front of each path.
 */
package com.synotor.sdk.Network;

import com.veltebex.vphone.utils.AppUtils;
import com.veltebex.vphone.utils.DMSPUtils;

public class AddressConstant {
    public static final String LOGIN = "/appUserSdk/login";

    public static final String REMOTEOPENDOOR = "/devDevice/app/remotelyOpen";

    public static final String UPLOADRECORD = "/appBluetoothSdk/addEventLog";
    public static final String UPLOADDEBUGLOG = "/appUserSdk/uploadDebugLog";

    public static final String BASEURL = "base_url";

    public static String getBaseUrl() {
        String url = DMSPUtils.getString(BASEURL, AppUtils.getApplicationContext());
        // A null stored value and an empty one both yield "", so without a saved base address a
        // request URL is just the path.
        if (url != null && !"".equals(url)) {
            return url;
        } else {
            return "";
        }
    }

}
