/*
 * Looks up facts about the running app: its label and package name through PackageManager, whether
 * a process with a given name is running through ActivityManager, and the Application object
 * through reflection on ActivityThread. The label, package-name and Application lookups catch
 * their failures and fall back instead of throwing: null for the label, an empty string for the
 * package name, and null when both reflective routes fail. getApplicationContext tries the public
 * getApplication call first and turns to the private getAppContext only when that yields null.
 */
package com.veltebex.vphone.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class AppUtils {

    /**
     * Resolves the label resource id from the app's own PackageInfo and reads that id from the
     * context's resources. Any exception along the way is printed and null is returned. The method
     * is synchronized on the AppUtils class, as is getPackageName.
     */
    public static synchronized String getAppName(Context context) {
        String appName = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(
                    context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    public static synchronized String getPackageName(Context context) {
        String packageName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(
                    context.getPackageName(), 0);
            // Reads the name back from PackageInfo rather than returning context.getPackageName()
            // directly; the result stays "" if the lookup throws.
            packageName = packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }


    //检查app是否存活
    public static boolean isAppAlive(Context context, String packageName) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos
                = activityManager.getRunningAppProcesses();
        for (int i = 0; i < processInfos.size(); i++) {
            // Only an exact name match counts, so a process named "pkg:remote" does not match
            // "pkg".
            if (processInfos.get(i).processName.equals(packageName)) {
                Log.i("NotificationLaunch",
                        String.format("the %s is running, isAppAlive return true", packageName));
                return true;
            }
        }
        Log.i("NotificationLaunch",
                String.format("the %s is not running, isAppAlive return false", packageName));
        return false;
    }

    public static Application getApplicationContext() {
        Application application = null;
        try {
            // Calls the static ActivityThread.currentActivityThread() and then getApplication() on
            // the result. Each checked reflection failure is logged by its exception name only and
            // leaves application null.
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = activityThread.getMethod("currentActivityThread");
            Object obj = currentActivityThread.invoke(null);
            Method getApplication = activityThread.getMethod("getApplication");
            application = (Application) getApplication.invoke(obj);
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
        // This is the second route: it reads the mInitialApplication field directly when the
        // method call gave no Application.
        if (application == null) {
            application = getAppContext();
        }
        return application;
    }

    private static Application getAppContext() {
        Application application = null;
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Field mInitialApplication = activityThread.getDeclaredField("mInitialApplication");
            Method currentActivityThread = activityThread.getMethod("currentActivityThread");
            Object obj = currentActivityThread.invoke(null);
            // setAccessible lets get read the field even if it is not public. If access is
            // refused, the IllegalAccessException branch logs it and null is returned.
            mInitialApplication.setAccessible(true);
            application = (Application) mInitialApplication.get(obj);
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
        return application;
    }
}
