/*
 * Small standalone helpers with no shared state. They check running processes by name, return a
 * fixed list of two CPU ABIs and find the first non-loopback IPv4 address. They also test whether
 * a SIP URI's host equals the video server IP from ConfigManager and give the lowercase hex MD5 of
 * a string.
 */
package com.veltebex.vphone.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.veltebex.vphone.inter.ConfigManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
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
        // Scans the whole list without stopping at the first match, and returns true if any
        // process name equals procName exactly.
        for (ActivityManager.RunningAppProcessInfo info : lists) {
            if (info.processName.equals(procName)) {
                isRunning = true;
            }
        }
        return isRunning;
    }

    //app支持的CPU架构
    public static ArrayList<String> getSupportedCpuAbis() {
        ArrayList<String> cpuAbis = new ArrayList<String>();
        cpuAbis.add("armeabi-v7a");
        cpuAbis.add("arm64-v8a");
        return cpuAbis;
    }

    //本机IPv4地址，没有时为""
    public static String getLocalIpAddress() {
        try {
            // Returns the first match in the order the interfaces and their addresses are
            // enumerated. Any exception, or no match, gives "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //sip地址的主机是否为配置的视频服务器
    public static boolean isServerAddress(String sipUri) {
        if (sipUri == null) {
            return false;
        }
        // For example, "sip:100@host:5060;transport=udp" drops "sip:", keeps what follows '@' and
        // cuts at the first ':' or ';', leaving "host". Without an '@', indexOf gives -1, so the
        // whole remainder is used.
        String host = sipUri.startsWith("sip:") ? sipUri.substring(4) : sipUri;
        host = host.substring(host.indexOf('@') + 1).split("[:;]")[0];
        return host.equals(ConfigManager.getInstance().getVideoServerIp());
    }

    public static String getMd5(String str) {
        if(str == null||str.length() == 0){
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII input depends
            // on it.
            byte[] digest = md.digest(str.getBytes());
            for (byte b : digest) {
                // Masks the signed byte to 0..255 and pads it to two digits: byte -1 becomes "ff"
                // and byte 10 becomes "0a". The 16 digest bytes give 32 characters.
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
