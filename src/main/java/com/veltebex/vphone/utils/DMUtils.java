package com.veltebex.vphone.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class DMUtils {

    /**
     * 判断进程是否运行
     *
     * @param context
     * @param procName 进程名
     * @return true 表示正在运行，false 表示没有运行
     */
    public static boolean isProessRunning(Context context, String procName) {
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : lists) {
            if (info.processName.equals(procName)) {
                isRunning = true;
            }
        }
        return isRunning;
    }

    //app支持的CPU架构
    public static ArrayList<String> getSupportCpuApis() {
        ArrayList<String> cpuApis = new ArrayList<String>();
        cpuApis.add("armeabi-v7a");
        cpuApis.add("arm64-v8a");
        return cpuApis;
    }

    /**
     * Returns lowercase 32-character hex of the MD5 of the string's bytes in the default charset.
     * Null or empty input gives "".
     */
    public static String getMd5(String str) {
        if(str == null||str.length() == 0){
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes());
            for (byte b : digest) {
                // The mask makes the byte unsigned. For example, -1 becomes 255 and then "ff", and
                // 10 becomes "a", padded to "0a".
                int i = b & 0xff;
                String hexString = Integer.toHexString(i);
                if(hexString.length() == 1){
                    hexString = "0"+hexString;
                }
                sb.append(hexString);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        return  sb.toString();
    }
}
