/*
 * Builds paths for call recordings and copies single files. getCallRecordingFilename takes a base
 * directory from DMVPhoneManager, or from getStorageDirectory when none is configured, and creates
 * a folder for the current day beneath it. It then returns a timestamped .wav path named after the
 * remote user; it only creates directories, never the file itself.
 */
package com.veltebex.vphone.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.veltebex.vphone.inter.DMVPhoneManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.linphone.core.LinphoneAddress;

public class DMFileUtils {
    /**
     * Copies in fixed-size chunks, writing only as many bytes as each read returned. A missing
     * source does nothing, an existing target is overwritten, and I/O errors are only logged.
     * Try-with-resources closes both streams.
     */
    public static void copyFile(String oldPath, String newPath) {
        try {
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                try (InputStream inStream = new FileInputStream(oldPath); //读入原文件
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1444];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        fs.write(buffer, 0, byteread);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("DMFileUtils", "%%%===复制单个文件操作出错,e=" + e.getLocalizedMessage());
        }
    }

    public static String getStorageDirectory(Context context) {
        String path;
        // When external storage is mounted the result is the external root plus "/DMCallRecord";
        // otherwise it is the internal files directory with no subfolder.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            DMLogUtils.w("[File Utils] External storage is mounted");
            context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DMCallRecord";
        } else {
            DMLogUtils.w("[File Utils] Couldn't get external storage path, using internal");
            path = context.getFilesDir().getAbsolutePath();
        }
        return path;
    }

    public static String getRecordingsDirectory(Context context) {
        return getStorageDirectory(context);
    }

    public static String getCallRecordingFilename(Context context, LinphoneAddress address) {
        String sdCard = null;
        sdCard = DMVPhoneManager.getInstance().getCallRecordName();
        // A configured base gets "/DMCallRecord" appended; the default from getRecordingsDirectory
        // is used as it is.
        if (sdCard == null || sdCard.length() == 0) {
            sdCard = getRecordingsDirectory(context);
        } else {
            sdCard = sdCard + File.separator + "DMCallRecord";
        }

        Log.e("ttt", "file name:" + sdCard);
        File fileDirectory = new File(sdCard);
        if (!fileDirectory.exists()) {
            Log.e("ttt", "mkdir start");
            // mkdir creates only the last path segment, so the parent must already exist; its
            // result is only logged.
            Log.e("ttt", "mkdir result:" + fileDirectory.mkdir());
        }

        sdCard = sdCard + "/";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String dayFileName = format.format(new Date());
        sdCard = sdCard + dayFileName;
        fileDirectory = new File(sdCard);
        if (!fileDirectory.exists()) {
            Log.e("ttt", "mkdir start");
            Log.e("ttt", "mkdir result:" + fileDirectory.mkdir());
        }

        sdCard = sdCard + "/";
        format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String date = format.format(new Date());
        sdCard = sdCard + date;
        // The result has the shape <base>/<yyyy-MM-dd>/<yyyy-MM-dd-HH-mm-ss>_<user name>.wav, with
        // both dates formatted in the device's default time zone.
        sdCard = sdCard + "_" + address.getUserName() + ".wav";
        return sdCard;
    }
}
