/*
 * Wraps SharedPreferences, with typed getters and a put over the app's default preference file. It
 * also stores display name and device serial entries for each account, keyed by a fixed prefix
 * plus the account. A blacklist is kept in a separate private file for each tag and maps an
 * account to a VoIP account; removal blanks the value instead of deleting the key, so readers tell
 * live entries apart by a non-empty value.
 */
package com.veltebex.vphone.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DMSPUtils {

    //增加到 Shared Preference
    public static boolean put(String key, Object val, Context ctx) {
        // Writes synchronously with commit and returns its result. A value of any other type, or
        // null, matches no branch, so nothing is stored, but commit still runs and its result is
        // returned.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        if (val instanceof String) {
            editor.putString(key, (String) val);
        } else if (val instanceof Integer) {
            editor.putInt(key, (int) val);
        } else if (val instanceof Boolean) {
            editor.putBoolean(key, (boolean) val);
        } else if (val instanceof Float) {
            editor.putFloat(key, (float) val);
        } else if (val instanceof Long) {
            editor.putLong(key, (long) val);
        }
        return editor.commit();
    }

    public static boolean getBoolean(String key, boolean defValue, Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(key, defValue);
    }

    public static String getString(String key, Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns "" for a missing key. A key stored with a value that is not a String makes
        // SharedPreferences throw ClassCastException.
        return sp.getString(key, "");
    }

    public static String getString(String key, String defaultValue, Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(key, defaultValue);
    }

    public static float getFloat(String key, Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getFloat(key, 0.0f);
    }

    public static Integer getInt(String key, Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns a boxed primitive lookup, so the result is never null; a missing key gives 0.
        return sp.getInt(key, 0);
    }

    public static int getInt(String key, int defValue, Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt(key, defValue);
    }

    public static boolean putDisplayName(String account, String disName, Context context) {
        // The key is the prefix joined directly to the account: account "1001" gives
        // "dm_displayname1001".
        return put("dm_displayname" + account, disName, context);
    }

    public static String getDisplayName(String account, Context context) {
        return getString("dm_displayname" + account, context);
    }

    public static boolean putDevSn(String account, String devSn, Context context) {
        return put("dm_devsn" + account, devSn, context);
    }

    public static String getDevSn(String account, Context context) {
        return getString("dm_devsn" + account, context);
    }

    /**
     * 添加account到黑名单
     */
    public static void addAccountToBlackList(Context context, String tag, String account, String voipAccount) {
        // Each tag gets its own file, "dm_blacklist" + tag. apply writes asynchronously, unlike
        // put's commit.
        SharedPreferences sp = context.getSharedPreferences("dm_blacklist"+tag, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(account, voipAccount);
        editor.apply();
    }

    /**
     * 从黑名单里移除account（值置空）
     */
    public static void removeAccountFromBlackList(Context context, String tag, String account) {
        SharedPreferences sp = context.getSharedPreferences("dm_blacklist"+tag, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Keeps the key with an empty value, which getBlackAccountList skips.
        editor.putString(account, "");
        editor.apply();
    }

    public static List<String> getBlackVoipAccountList(Context context, String tag) {
        SharedPreferences sp = context.getSharedPreferences("dm_blacklist"+tag, Context.MODE_PRIVATE);
        Map<String, ?> stringStringMap = sp.getAll();
        // Collects every stored value, including the empty strings left by removal.
        List list = new ArrayList<>();
        if (stringStringMap.size() > 0) {
            list.addAll(stringStringMap.values());
        }
        return list;
    }

    public static List<String> getBlackAccountList(Context context, String tag) {
        SharedPreferences sp = context.getSharedPreferences("dm_blacklist"+tag, Context.MODE_PRIVATE);
        Map<String, ?> stringStringMap = sp.getAll();
        List<String> list = new ArrayList<>();
        for (Map.Entry entry:stringStringMap.entrySet()){
            String key = (String) entry.getKey();
            // The cast assumes every value in this file is a string, as the add and remove methods
            // write. A blank value marks a removed account and is skipped.
            CharSequence value = (CharSequence) entry.getValue();
            if (!TextUtils.isEmpty(value)) {
                list.add(key);
            }
        }
        return list;
    }
}
