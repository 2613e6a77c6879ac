package com.ixnotia.dmpushsdk.toppushforeign.utils;

/**
 * The push SDK logs through the video intercom's log wrapper (same switch, same methods).
 */
public class DMLogUtils extends com.veltebex.vphone.utils.DMLogUtils {
}
