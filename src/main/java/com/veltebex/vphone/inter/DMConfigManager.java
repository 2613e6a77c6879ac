/*
 * Singleton that holds server settings read from a properties file in the app's private files
 * directory. initConfig copies the bundled raw default file there if it is missing, then loads the
 * known keys into fields. Each read goes through isConfigExists, which reloads the whole file
 * every time and stores the File that getParamValue and writeParamValue then use. The getters fall
 * back to DMConstants when a value is empty. Every URL method appends a fixed path to the base
 * address chosen by getUrlBase.
 */
package com.veltebex.vphone.inter;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.veltebex.vphone.R;
import com.veltebex.vphone.config.DMConstants;
import com.veltebex.vphone.utils.AppUtils;
import com.veltebex.vphone.utils.DMLogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

@SuppressWarnings("all")
public class DMConfigManager {
    /**
     * Set only by initConfig; while it is null, isConfigExists treats the manager as not
     * initialised.
     */
    public static String dmConfigFile;
    private static class DMConfigManagerInstanceHolder{
        private static final DMConfigManager INSTANCE = new DMConfigManager();
    }

    private DMConfigManager(){}

    private Context context = null;
    /**
     * Falls back to AppUtils' application context when initConfig has not stored one.
     */
    public Context getAppContext() {
        if (context == null) {
            context = AppUtils.getApplicationContext();
        }
        return context;
    }
    private String basePath;
    private Resources mR;
    public static DMConfigManager getInstance(){
        return DMConfigManagerInstanceHolder.INSTANCE;
    }

    /**
     * Only the file name of target is used, because openFileOutput places the copy in the app's
     * files directory, which is where initConfig points target.
     */
    public void copyIfNotExist(int resourceId, String target) throws IOException
    {
        File file = new File(target);
        if (!file.exists()) {
            copyFromPackage(resourceId, file.getName());
        }
    }

    /**
     * mR must already be set, which initConfig does before it calls this method.
     */
    public void copyFromPackage(int resourceId, String target)  throws IOException
    {
            // Mode 0 is a private write that replaces any existing file with the same name.
            FileOutputStream outputStream = getAppContext().openFileOutput(target, 0);
            InputStream inputStream = mR.openRawResource(resourceId);
            byte[] buffer = new byte[8048];
            int count = 0;
            while((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();

    }

    private File mConfigFile = null;

    /**
     * 初始化配置信息
     */
    public void initConfig(Context context) {
        this.context = context;
        mR = context.getResources();
        basePath = context.getFilesDir().getAbsolutePath();
        // Assigned before any isConfigExists call, so the isConfigExists calls below do not call
        // initConfig again.
        dmConfigFile = basePath + "/.dmconfig_default.properties";

        //完整的路径
        try {
            copyIfNotExist(R.raw.dmconfig_default, dmConfigFile);
        } catch (IOException e) {
            // A failed copy is only logged; isConfigExists then finds no file and every field
            // stays null.
            DMLogUtils.e("DMConfigManager", "Occur IOException when read config");
        }

        // video server ip
        if (isConfigExists("video_server_ip")) {
            videoServerIp = getParamValue("video_server_ip");
            DMLogUtils.e("DMConfigManager", "video_server_ip =" + videoServerIp);
        }
        // video server port
        if (isConfigExists("video_server_port")) {
            videoServerPort = getParamValue("video_server_port");
            DMLogUtils.e("DMConfigManager", "video_server_port =" + videoServerPort);
        }
        // app server ip
        if (isConfigExists("app_server_ip")) {
            appServerIp = getParamValue("app_server_ip");
            DMLogUtils.e("DMConfigManager", "app_server_ip =" + appServerIp);
        }
        // app server port
        if (isConfigExists("app_server_port")) {
            appServerPort = getParamValue("app_server_port");
            DMLogUtils.e("DMConfigManager", "app_server_port =" + appServerPort);
        }
        // app server domain
        if (isConfigExists("app_server_domain")) {
            appServerDomain = getParamValue("app_server_domain");
            DMLogUtils.e("DMConfigManager", "app_server_domain =" + appServerDomain);
        }
    }

    private String videoServerIp;
    private String videoServerPort;
    private String appServerIp;
    private String appServerPort;
    private String appServerDomain;

    public String getVideoServerIP() {
        // An empty or missing value is replaced with DMConstants.getDOMAIN() and stored in the
        // field, so later calls return that value directly.
        if (videoServerIp == null || "".equals(videoServerIp)) {
            this.videoServerIp=DMConstants.getDOMAIN();
        }

        return this.videoServerIp;
    }

    public String getVideoServerPort() {
        if (videoServerPort == null || "".equals(videoServerPort)) {
            this.videoServerPort=DMConstants.PORT;
        }

        return this.videoServerPort;
    }

    /**
     * 获取服务器基础地址
     */
    private String getUrlBase() {
        if (appServerDomain != null && appServerDomain.startsWith("http")) {
            return appServerDomain;
        }
        // Both parts must be non-empty; a domain without a scheme and with no IP or port falls
        // through to the constant.
        if (appServerIp != null && !"".equals(appServerIp) && appServerPort != null && !"".equals(appServerPort)) {
            return "http://" + appServerIp + ":" + appServerPort;
        }
        DMLogUtils.e("DMVPhone", "ServerIP:"+DMConstants.getUrlBase());
        return DMConstants.getUrlBase();
    }

    public String getUrlLogin2Vphone() {
        return getUrlBase() + "/veltebex/vphone/login";
    }
    public String getUrlLogin2VphoneVersion2() {
        return getUrlBase() + "/appUserSdk/login";
    }

    public String getUrlRecentCallNotificationVersion2() {
        return getUrlBase() + "/appUserSdk/getLateCallingPushMsg";
    }
    public String getUrlRemoveRecentCallNotificationVersion2() {
        return getUrlBase() + "/appUserSdk/deleteRedisAppUserSdkAccount";
    }

    /**
     * Despite its name, this only builds the logout URL and performs no request.
     */
    public String logout() {
        return getUrlBase() + "/appUserSdk/logout";
    }

    public String getUrlCallVphone() {
        return getUrlBase() + "/veltebex/vphone/call";
    }
    public String getUrlCallVphoneVersion2() {
        return getUrlBase() + "/appVideoSipSdk/callAccount";
    }

    public String getUrlModifyAndroidInfo() {
        return getUrlBase() + "/veltebex/vphone/login/info";
    }
    public String getUrlModifyAndroidInfoVersion2() {
        return getUrlBase() + "/appUserSdk/uploadLoginInfo";
    }

    public String getUrlWhiteList() {
        return getUrlBase() + "/veltebex/vphone/whitelist";
    }

    public String getDeviceInfo(){
        return getUrlBase() + "/appVideoSipSdk/getDeviceInfo";
    }

    public String getUrlRemoteControl() {
        return getUrlBase() + "/veltebex/vphone/remote_control";
    }
    public String getUrlRemoteControlVersion2() {
        return getUrlBase() + "/appVideoSipSdk/remoteOpenDoor";
    }

    public String getUrlCallEvent() {
        return getUrlBase() + "/veltebex/vphone/event";
    }
    public String getUrlCallEventVersion2() {
        return getUrlBase() + "/appVideoSipSdk/uploadCallEventLog";
    }

    /**
     * The configured keepalive period, or 600 when the file has none.
     */
    public String getExpireFromProperties() {
        String expireStr ="600" ;
        if (isConfigExists("keepalive_period")) {
            // The value is returned unparsed; a key written with no value yields an empty string
            // rather than "600".
            expireStr = getParamValue("keepalive_period");
        }

        Log.e("setExpire", "expire: " + expireStr);
        return expireStr;
    }

    public boolean isConfigExists(String key) {
        // A call made before initConfig initialises the manager with the application context.
        if (dmConfigFile == null) {
            initConfig(AppUtils.getApplicationContext());
        }
        // Replaced on every call; getParamValue depends on this assignment to know which file to
        // read.
        mConfigFile = new File(dmConfigFile);

        if (mConfigFile.exists()) {
            Properties properties = new Properties();
            InputStream is = null;
            String value = null;
            try {
                is = new FileInputStream(mConfigFile);
                properties.load(is);
                value = properties.getProperty(key, null);
            } catch (Exception e) {
                return false;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // true only when the key is present, even if its value is empty.
            return value != null;
        } else {
            DMLogUtils.e("DMConfigManager", "文件不存在");
            return false;
        }
    }

    public String getParamValue(String key) {
        // The file is loaded twice: once to check the key and once here to read it.
        if (isConfigExists(key)) {
            Properties properties = new Properties();
            try (InputStream is = new FileInputStream(mConfigFile)) {
                properties.load(is);
                return properties.getProperty(key, null);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }

    }

    public void writeParamValue(String key, String value) {
        OutputStream out = null;
        try {
            // When no earlier read has set mConfigFile, the file is located from dmConfigFile and
            // created empty, so that the load below can succeed.
            if (mConfigFile == null || !mConfigFile.exists()) {
                DMLogUtils.e("DMConfigManager", "dmConfigFile = " + dmConfigFile + ",context = " + context);
                mConfigFile = new File(dmConfigFile);
                mConfigFile.getParentFile().mkdirs();
                mConfigFile.createNewFile();
            }
            Properties properties = new Properties();
            // Existing entries are loaded first so that writing one key keeps the others.
            try (InputStream is = new FileInputStream(mConfigFile)) {
                properties.load(is);
            }
            properties.put(key, value);
            out = new FileOutputStream(mConfigFile);
            // store rewrites the whole file with a comment header and a timestamp line.
            properties.store(out, "尝试写入数据");
        } catch (IOException e) {
            DMLogUtils.e("DMConfigManager", "出错了 " + e.toString());
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
