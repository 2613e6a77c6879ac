/*
 * Static helpers for the push SDK: checking strings, reading the app's own metadata and version,
 * showing a toast from a worker thread, holding one cached message and one cached token, and
 * finding the current Application through reflection. The two caches are static fields, so the
 * last setter call wins for every caller and the getters return null until a setter has run.
 * getApplicationContext tries ActivityThread.getApplication first, falls back to the private
 * mInitialApplication field, and returns null only if both fail.
 */
package com.ixnotia.dmpushsdk.toppushforeign.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushMessage;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DMPushUtil {

    /**
     * Null, zero-length and whitespace-only strings all count as empty: "  " trims to length 0 and
     * gives true, while " a " gives false.
     */
    public static boolean isEmpty(String s) {
        if (null == s)
            return true;

        if (s.length() == 0)
            return true;

        if (s.trim().length() == 0)
            return true;

        return false;
    }

    // 限制英文，数字，中文，下划线"_"以及部分符号
    public static boolean isValidTagAndAlias(String s) {
        // The pattern is compiled on each call. Because of the + quantifier an empty string fails,
        // so "tag_01" matches but "" and "a b" do not, since a space is not in the class.
        Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");
        Matcher m = p.matcher(s);
        return m.matches();
    }

    //获取APPKEY
    public static String getAppKey(Context context, String key) {
        Bundle metaData;
        String appKey = null;
        try {
            // GET_META_DATA is what makes ai.metaData hold the manifest meta-data entries.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null == ai) {
                return null;
            }
            metaData = ai.metaData;
            if (null == metaData) {
                return null;
            }
            appKey = metaData.getString(key);
            if (null == appKey) {
                return null;
            }

            // Only a value of exactly 24 characters is returned, so a 23-character key gives null.
            // A missing package, bundle or key also ends in null.
            if (24 != appKey.length()) {
                return null;
            }

        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return appKey;
    }

    /**
     * Reads versionName of the calling app's own package, and returns "Unknown" only when the
     * lookup throws NameNotFoundException.
     */
    public static String GetVersion(final Context context){
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "Unknown";
        }
    }

    /**
     * Returns at once, and each call starts a new thread for its toast.
     */
    public static void showToast(final String toast, final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Toast needs a Looper on the calling thread, so this worker thread prepares one.
                // loop() keeps the thread running until the looper quits, once the toast is gone.
                Looper.prepare();
                Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
                // After 3500 ms quitSafely runs on this looper, which lets loop() return and the
                // thread end.
                new Handler(Looper.myLooper()).postDelayed(Looper.myLooper()::quitSafely, 3500);
                Looper.loop();
            }
        }).start();

    }

    /**
     * Process-wide caches, each holding the value from the latest setter call or null before any.
     */
    private static TopPushMessage cacheMessage;
    private static DMPushToken cacheToken;

    public static void setCacheMessage(TopPushMessage topPushMessage) {
        cacheMessage = topPushMessage;
    }

    public static TopPushMessage getCacheMessage() {
        if(null != cacheMessage){
            return cacheMessage;
        } else {
            cacheMessage = null;
            return null;
        }
    }

    public static void setCacheToken(DMPushToken token) {
        cacheToken = token;
    }

    public static DMPushToken getCacheToken() {
        if(null != cacheToken){
            return cacheToken;
        } else {
            cacheToken = null;
            return null;
        }
    }

    /**
     * ActivityThread is a framework class reached by name. currentActivityThread is static, hence
     * invoke(null). Each reflection failure is logged under the tag AppUtils and leaves app null,
     * which triggers the field-based fallback.
     */
    public static Application getApplicationContext() {
        Class activityThread = null;
        Application app = null;
        try {
            activityThread = Class.forName("android.app.ActivityThread");
            Object at = activityThread.getMethod("currentActivityThread").invoke(null);
            app = (Application) activityThread.getMethod("getApplication").invoke(at);
        } catch (ClassNotFoundException e) {
            DMLogUtils.e("AppUtils", "ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            DMLogUtils.e("AppUtils", "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            DMLogUtils.e("AppUtils", "IllegalAccessException");
        } catch (IllegalArgumentException e) {
            DMLogUtils.e("AppUtils", "IllegalArgumentException");
        } catch (InvocationTargetException e) {
            DMLogUtils.e("AppUtils", "InvocationTargetException");
        }
        if (app == null) {
            return getAppContext();
        }

        return app;
    }

    /**
     * The field is not public, so setAccessible(true) must run before get. Any exception is logged
     * and null is returned.
     */
    private static Application getAppContext() {
        try {
            Class activityThread = Class.forName("android.app.ActivityThread");
            Field appContext = activityThread.getDeclaredField("mInitialApplication");
            Object at = activityThread.getMethod("currentActivityThread").invoke(null);
            appContext.setAccessible(true);
            return (Application) appContext.get(at);
        } catch (ClassNotFoundException e) {
            DMLogUtils.e("AppUtils", "ClassNotFoundException");
        } catch (NoSuchFieldException e) {
            DMLogUtils.e("AppUtils", "NoSuchFieldException");
        } catch (IllegalAccessException e) {
            DMLogUtils.e("AppUtils", "IllegalAccessException");
        } catch (IllegalArgumentException e) {
            DMLogUtils.e("AppUtils", "IllegalArgumentException");
        } catch (NoSuchMethodException e) {
            DMLogUtils.e("AppUtils", "NoSuchMethodException");
        } catch (InvocationTargetException e) {
            DMLogUtils.e("AppUtils", "InvocationTargetException");
        }
        return null;
    }

    /**
     * Holder pairing a token with a brands string. Both package-private fields start as null.
     */
    public static class DMPushToken  {

        String token;

        String brands;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getBrands() {
            return brands;
        }

        public void setBrands(String brands) {
            this.brands = brands;
        }
    }

}
