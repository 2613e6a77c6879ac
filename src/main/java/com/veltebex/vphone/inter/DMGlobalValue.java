/*
 * Stores the SDK's initialized and logged-in flags in shared preferences through DMSPUtils.
 * checkStatus reads both flags and turns them into a status code.
 */
package com.veltebex.vphone.inter;

import android.content.Context;

import com.veltebex.vphone.utils.DMLogUtils;
import com.veltebex.vphone.utils.DMSPUtils;

public class DMGlobalValue {
    public static boolean isInitialization(Context context) {

        return  DMSPUtils.getBoolean("dm_pref_initialization",false,context);
    }
    public static void setInitialization(boolean initSuccess,Context context) {
        DMSPUtils.put("dm_pref_initialization",initSuccess,context);
    }
    private static boolean loginSuccess;
    public static boolean isLoginSuccess(Context context) {

        return DMSPUtils.getBoolean("dm_isloginsuccess", false, context);
    }

    public static void setLoginSuccess(boolean ret,Context context) {
        DMSPUtils.put("dm_isloginsuccess",ret,context);
    }
    /**
     * Initialization is checked first, so if both flags are false the result is 805, not 806. Only
     * 0 means both checks passed.
     */
    public static int checkStatus(Context context) {
        if (!isInitialization(context)) {
            DMLogUtils.e("DMGlobalValue","Please init sdk first!");
            return 805;
        }
        if (!isLoginSuccess(context)) {
            DMLogUtils.e("DMGlobalValue","Please login first!");
            return 806;
        }
        return 0;
    }
}
