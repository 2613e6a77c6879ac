/*
 * Keeps the SDK's settings in a Java properties file in the app's private files directory and
 * builds server URLs from them. init sets the static file path, copies the bundled default raw
 * resource there if the file is missing, then caches the video and app server fields. hasProperty
 * and getProperty read the file again on every call. saveProperty loads the whole file, sets one
 * key and writes the whole file back. Every URL getter goes through resolveServerUrl, which runs
 * init first if the path is still unset. One instance is shared through a holder class.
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
import java.util.Properties;

public class ConfigManager {
    /**
     * Path of the config file
     */
    public static String configFilePath;
    private String videoServerIp;
    private String videoServerPort;
    private String appServerIp;
    private String appServerPort;
    private String appServerDomain;
    private Context context = null;
    private Resources resources;
    private String filesDirPath;
    /**
     * hasProperty replaces this on every call, and getProperty reads from the File that
     * hasProperty just set.
     */
    private File configFile = null;

    private ConfigManager() {
    }

    /**
     * The holder class creates the instance when getInstance is first called, and the JVM's class
     * initialization makes that creation happen only once.
     */
    public static ConfigManager getInstance() {
        return InstanceHolder.instance;
    }

    public Context getContext() {
        // Falls back to AppUtils when init has not supplied a context.
        if (context == null)
            context = AppUtils.getApplicationContext();
        return context;
    }

    /**
     * Copy the raw resource if the file does not exist
     * @param resId
     * @param savePath
     * @throws IOException
     */
    public void ensureRawResourceFile(int resId, String savePath) throws IOException {
        // Only the file name of savePath reaches copyRawResource, which writes into the app's
        // files directory. The existence check and the copy therefore match only when savePath
        // lies in that directory, as init's path does.
        File file = new File(savePath);
        if (!file.exists()) {
            copyRawResource(resId, file.getName());
        }
    }

    public void initIfNeeded(Context context) {
        if (configFilePath == null)
            init(context);
    }

    /**
     * Save configuration items to file
     *
     * @param key   : key
     * @param value : The value of property
     */
    public void saveProperty(String key, String value) {
        FileOutputStream fos = null;
        Properties properties;
        try {
            // configFile may still be null here even when the file exists, for example if
            // hasProperty has not run yet. In that case it is rebuilt from configFilePath, and
            // mkdirs/createNewFile do nothing for paths that already exist.
            if (configFile == null || !configFile.exists()) {
                DMLogUtils.d("DMConfigManager", "dmConfigFile = " + configFilePath + ",context = " + context);
                configFile = new File(configFilePath);
                // Create parent directory
                configFile.getParentFile().mkdirs();
                // Create file
                configFile.createNewFile();
            }
            properties = new Properties();
            // Read from the file and change
            try (InputStream is = new FileInputStream(configFile)) {
                // The current content is loaded first so that other keys survive, because store
                // below rewrites the entire file.
                properties.load(is);
            }
            properties.put(key, value);
            // Opening the stream empties the file, so a failure after this point can leave the
            // file without its other keys.
            fos = new FileOutputStream(configFile);
            properties.store(fos, "\u5c1d\u8bd5\u5199\u5165\u6570\u636e");
        } catch (IOException e) {
            DMLogUtils.d("DMConfigManager", "\u51fa\u9519\u4e86 " + e.toString());
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Find whether the corresponding key exists
     *
     * @param key The key of the property
     * @return boolean
     */
    public boolean hasProperty(String key) {
        if (configFilePath == null)
            init(AppUtils.getApplicationContext());
        // The File is rebuilt each time, so a file created or deleted since the last call is seen.
        configFile = new File(configFilePath);
        if (configFile.exists()) {
            Properties properties = new Properties();

            InputStream is = null;
            String property = null;

            try {
                is = new FileInputStream(configFile);
                properties.load(is);
                // Passing null as the default means only presence counts. A key stored with an
                // empty value still makes this return true.
                property = properties.getProperty(key, null);
            } catch (Exception e) {
                // Any read or parse failure is reported as the key being absent.
                return false;
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return property != null;
        } else {
            DMLogUtils.d("DMConfigManager", "\u6587\u4ef6\u4e0d\u5b58\u5728");
            return false;
        }
    }


    /**
     * Get attribute values from files
     * @param key
     * @return
     */
    public String getProperty(String key) {
        // hasProperty reads the file once and sets configFile, and then the file is read a second
        // time here, so each lookup opens the file twice.
        if (hasProperty(key)) {
            Properties properties = new Properties();
            try (InputStream is = new FileInputStream(configFile)) {
                properties.load(is);
                return properties.getProperty(key, null);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public void copyRawResource(int resId, String savePath) throws IOException {
        FileOutputStream out = getContext().openFileOutput(savePath, Context.MODE_PRIVATE);
        InputStream in = resources.openRawResource(resId);
        // The loop copies each read chunk of up to buf.length bytes until read returns -1. An
        // empty resource gives an empty file.
        byte[] buf = new byte[8048];
        int count;
        while ((count = in.read(buf)) != -1) {
            out.write(buf, 0, count);
        }
        out.flush();
        out.close();
        in.close();
    }

    public void init(Context context) {
        this.context = context;
        resources = context.getResources();
        filesDirPath = context.getFilesDir().getAbsolutePath();
        // Gives a path such as "<filesDir>/.dmconfig_default.properties". The leading dot is part
        // of the file name.
        configFilePath = filesDirPath + File.separator + ".dmconfig_default.properties";
        try {
            // A failed copy is only logged. Each hasProperty below then returns false if the file
            // is missing, the fields keep their current values, and the getters fall back to
            // DMConstants.
            ensureRawResourceFile(R.raw.dmconfig_default, configFilePath);
        } catch (IOException e) {
            DMLogUtils.d("DMConfigManager", "Occur IOException when read config");
        }
        // A key is copied only if it is present, so a key missing from the file leaves that
        // field's earlier value in place.
        if (hasProperty("video_server_ip")) {
            videoServerIp = getProperty("video_server_ip");
            DMLogUtils.d("DMConfigManager", "video_server_ip =" + videoServerIp);
        }
        if (hasProperty("video_server_port")) {
            videoServerPort = getProperty("video_server_port");
            DMLogUtils.d("DMConfigManager", "video_server_port =" + videoServerPort);
        }
        if (hasProperty("app_server_ip")) {
            appServerIp = getProperty("app_server_ip");
            DMLogUtils.d("DMConfigManager", "app_server_ip =" + appServerIp);
        }
        if (hasProperty("app_server_port")) {
            appServerPort = getProperty("app_server_port");
            DMLogUtils.d("DMConfigManager", "app_server_port =" + appServerPort);
        }
        if (hasProperty("app_server_domain")) {
            appServerDomain = getProperty("app_server_domain");
            DMLogUtils.d("DMConfigManager", "app_server_domain =" + appServerDomain);
        }
    }

    public String getVideoServerIp() {
        // The fallback is stored back in the field. After that the field is non-empty, so later
        // calls return the cached value without consulting DMConstants again.
        if (videoServerIp == null || "".equals(videoServerIp)) {
            videoServerIp = DMConstants.getDOMAIN();
        }
        return videoServerIp;
    }

    public String getVideoServerPort() {
        if (videoServerPort == null || "".equals(videoServerPort)) {
            videoServerPort = DMConstants.PORT;
        }
        return videoServerPort;
    }

    // Builds the server root URL
    private String resolveServerUrl() {
        // Loads the fields on first use. initIfNeeded only checks the static path, so the instance
        // fields are not reloaded once the path is set.
        initIfNeeded(getContext());
        if (appServerDomain != null && appServerDomain.startsWith("http"))
            return appServerDomain;
        if (appServerIp == null || "".equals(appServerIp) || appServerPort == null || "".equals(appServerPort)) {
            DMLogUtils.d("DMVPhone", "ServerIP:" + DMConstants.getUrlBase());
            return DMConstants.getUrlBase();
        }
        DMLogUtils.d("DMVPhone", "ServerIP:" + "http://" + appServerIp + ":" + appServerPort);
        return "http://" + appServerIp + ":" + appServerPort;
    }
    public String getLoginUrl() {
        // Each endpoint getter appends its fixed path to the root, so the same call can target a
        // different server once the stored domain, ip or port changes.
        return resolveServerUrl() + "/veltebex/vphone/login";
    }
    public String getAppLoginUrl() {
        return resolveServerUrl() + "/appUserSdk/login";
    }

    public String getLateCallingPushUrl() {
        return resolveServerUrl() + "/appUserSdk/getLateCallingPushMsg";
    }

    public String getDeleteAccountUrl() {
        return resolveServerUrl() + "/appUserSdk/deleteRedisAppUserSdkAccount";
    }
    public String getLogoutUrl() {
        return resolveServerUrl() + "/appUserSdk/logout";
    }
    public String getCallUrl() {
        return resolveServerUrl() + "/veltebex/vphone/call";
    }
    public String getCallAccountUrl() {
        return resolveServerUrl() + "/appVideoSipSdk/callAccount";
    }
    public String getLoginInfoUrl() {
        return resolveServerUrl() + "/veltebex/vphone/login/info";
    }

    public String getUploadLoginInfoUrl() {
        return resolveServerUrl() + "/appUserSdk/uploadLoginInfo";
    }
    public String getWhitelistUrl() {
        return resolveServerUrl() + "/veltebex/vphone/whitelist";
    }
    public String getDeviceInfoUrl() {
        return resolveServerUrl() + "/appVideoSipSdk/getDeviceInfo";
    }
    public String getRemoteControlUrl() {
        return resolveServerUrl() + "/veltebex/vphone/remote_control";
    }
    public String getRemoteOpenDoorUrl() {
        return resolveServerUrl() + "/appVideoSipSdk/remoteOpenDoor";
    }
    public String getEventUrl() {
        return resolveServerUrl() + "/veltebex/vphone/event";
    }
    public String getUploadCallEventLogUrl() {
        return resolveServerUrl() + "/appVideoSipSdk/uploadCallEventLog";
    }

    public String getExpire() {
        // Uses "600" when the key is absent. The stored text is returned without parsing, so a
        // non-numeric value passes straight through to the caller.
        String expire = "600";
        if (hasProperty("keepalive_period")) {
            expire = getProperty("keepalive_period");
        }
        Log.e("setExpire", "expire: " + expire);
        return expire;
    }

    /**
     * Loading this nested class is what creates the single instance, and that happens only on the
     * first getInstance call.
     */
    private static class InstanceHolder {
        private static final ConfigManager instance = new ConfigManager();
    }
}
