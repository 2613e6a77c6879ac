/*
 * Wraps android.util.Log behind a global on/off switch and a one-letter level filter. Every d, i,
 * w and e overload funnels into log and uses the default tag when none is given. Nothing is
 * written until setLogSwitch(true) is called.
 */
package com.veltebex.vphone.utils;

import android.util.Log;

public class DMLogUtils {

    private static boolean logSwitch = false; // Log总开关，默认关
    private static char logFilter = 'v'; // Log过滤器，默认v，i、d、w、e
    private static String tag = "TAG"; // Log标签
    private static String dir; // 日志路径
    private static boolean log2FileSwitch; // 是否写文件，默认关

    public static void setLogSwitch(boolean logSwitch) {
        DMLogUtils.logSwitch = logSwitch;
    }

    public static boolean getLogSwitch() {
        return logSwitch;
    }

    public static void d(Object contents) {
        d(tag, contents);
    }

    public static void d(String tag, Object contents) {
        d(tag, contents, null);
    }

    public static void d(String tag, Object contents, Throwable t) {
        // contents must not be null, because toString is called on it before the switch is
        // checked.
        log(tag, contents.toString(), t, 'd');
    }

    public static void i(Object contents) {
        i(tag, contents);
    }

    public static void i(String tag, Object contents) {
        i(tag, contents, null);
    }

    public static void i(String tag, Object contents, Throwable t) {
        log(tag, contents.toString(), t, 'i');
    }

    public static void w(Object contents) {
        w(tag, contents);
    }

    public static void w(String tag, Object contents) {
        w(tag, contents, null);
    }

    public static void w(String tag, Object contents, Throwable t) {
        log(tag, contents.toString(), t, 'w');
    }

    public static void e(Object contents) {
        e(tag, contents);
    }

    public static void e(String tag, Object contents) {
        e(tag, contents, null);
    }

    public static void e(String tag, Object contents, Throwable t) {
        log(tag, contents.toString(), t, 'e');
    }

    private static void log(String tag, String msg, Throwable t, char type) {
        // With the default filter 'v', error, warning and info messages reach Log once the switch
        // is on. A filter of 'd' passes only info, and a filter of 'e' or 'w' passes only its own
        // level.
        if (logSwitch) {
            if ('e' == type
                    && ('e' == logFilter || 'v' == logFilter)) {
                Log.e(tag, msg, t);
            } else if ('w' == type
                    && ('w' == logFilter || 'v' == logFilter)) {
                Log.w(tag, msg, t);
            } else if ('d' == type
                    && ('d' == logFilter || 'v' == logFilter)) {
                // debug output is suppressed
            } else if ('i' == type
                    && ('d' == logFilter || 'v' == logFilter)) {
                Log.i(tag, msg, t);
            }
        }
    }
}
