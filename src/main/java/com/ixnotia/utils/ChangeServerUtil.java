/*
 * Stores and reads the app and video server addresses as key-value properties in a hidden file
 * inside the app's private files directory. One shared instance finds the Application context
 * through reflection and fixes the file path once, at creation. Each setter writes three keys, and
 * each key is its own load, change and store of the whole file. Getters read the file again on
 * every call, so they see the last value written. Public methods return 1 or null and do nothing
 * else when no context was found.
 */
package com.ixnotia.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

public class ChangeServerUtil {
    private static final String TAG = "ChangeServerUtil";
    /**
     * Cached Application context, filled lazily by getAppContext; every public method checks it
     * for null before touching the file.
     */
    private Context context;
    private Resources mR;
    private String basePath;

    /**
     * Shared by isConfigExists, getParamValue and writeParamValue. isConfigExists reassigns it
     * before getParamValue reads through it.
     */
    private File mConfigFile = null;  //配置文件

    /**
     * Absolute path of the properties file, set once in initConfig under the app's files
     * directory.
     */
    private static String dmConfigFile;

    private String appServerIp;    // APP服务器地址
    private String appServerPort;
    private String videoServerIp;  // 视频服务器地址
    private String videoServerPort;

    // 单例模式
    private static class ConfigUtilInstanceHolder {
        /**
         * The holder class is initialised only on the first getInstance call, so the JVM creates
         * the instance lazily and exactly once, without explicit locking.
         */
        private static final ChangeServerUtil INSTANCE = new ChangeServerUtil();
    }

    private ChangeServerUtil() {
        initConfig();
    }

    public static ChangeServerUtil getInstance() {
        return ConfigUtilInstanceHolder.INSTANCE;
    }

    /*初始化 */
    public Context getAppContext() {
        // Resolved only once. A null result stays null and is looked up again on the next call.
        if (context == null) {
            context = ChangeServerUtil.getApplicationContext();
        }
        return context;
    }

    private void copyIfNotExist(int ressourceId, String target) throws IOException {
        File lFileToCopy = new File(target);
        if (!lFileToCopy.exists()) {
            // Only the file name is passed, because openFileOutput resolves names inside the app's
            // files directory, not as full paths.
            copyFromPackage(ressourceId, lFileToCopy.getName());
        }
    }


    private void copyFromPackage(int ressourceId, String target) throws IOException {
        // Mode 0 is Context.MODE_PRIVATE, which truncates any existing file before the resource
        // bytes are copied in.
        FileOutputStream lOutputStream = getAppContext().openFileOutput(target, 0);
        InputStream lInputStream = mR.openRawResource(ressourceId);
        int readByte;
        byte[] buff = new byte[8048];
        // read returns the number of bytes filled, at most 8048, or -1 at end of stream; only that
        // count is written each time.
        while ((readByte = lInputStream.read(buff)) != -1) {
            lOutputStream.write(buff, 0, readByte);
        }
        lOutputStream.flush();
        lOutputStream.close();
        lInputStream.close();
    }


    private void initConfig() {
        // Must run first, because the next two lines dereference the cached context; without one
        // the path stays unset and the public methods return 1 or null.
        if (getAppContext() == null) {
            return;
        }
        mR = context.getResources();
        basePath = context.getFilesDir().getAbsolutePath();

        dmConfigFile = basePath + "/.dmconfig_default.properties";  // 读取文件的地址
    }


    // 配置文件存在且包含该键时返回 true
    private boolean isConfigExists(String keyStr) {
        boolean flag = false;
        // Replaces the shared file reference on every check, so a later getParamValue reads this
        // same path.
        mConfigFile = new File(dmConfigFile);
        if (mConfigFile.exists()) {
            Properties p = new Properties();
            InputStream in = null;
            try {
                in = new FileInputStream(mConfigFile);
				p.load(in);
                // A key stored with an empty value still counts as present; only a missing key
                // gives false.
                String value = p.getProperty(keyStr, null);
                if (value != null) {
                    flag = true;
                }
            } catch (Exception e) {
                flag = false;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            Log.e(TAG, "文件不存在");
            flag = false;
        }
        return flag;
    }

    /*设置 APP服务器地址*/
    public int setAppServer(ServerContainer server) {
        // Returns 1 without writing anything when no context is available; otherwise it returns 0
        // even if a write failed, because writeParamValue only logs IOExceptions.
        if (context == null) {
            Log.e("ChangeServer", "Please init first!");
            return 1;
        }
        // The three keys are written one after another, and each call reloads and rewrites the
        // full file.
        writeParamValue("app_server_ip", server.getServerIp());
        writeParamValue("app_server_port", server.getServerPort());
        writeParamValue("app_server_domain", server.getServerDomain());

        return 0;
    }

    /*设置 视频服务器地址*/
    public int setVideoServer(ServerContainer server) {
        if (context == null) {
            Log.e("ChangeServer", "Please init first!");
            return 1;
        }
        writeParamValue("video_server_ip", server.getServerIp());
        writeParamValue("video_server_port", server.getServerPort());
        writeParamValue("video_server_domain", server.getServerDomain());

        return 0;
    }

    public String getCurAppServerIP(){
        if (context == null) {
            Log.e("ChangeServer", "Please init first!");
            return null;
        }
        return  getParamValue("app_server_ip");
    }

    public String getCurAppServerPort(){
        if (context == null) {
            Log.e("ChangeServer", "Please init first!");
            return null;
        }
        return  getParamValue("app_server_port");
    }

    public String getCurVideoServerIP(){
        if (context == null) {
            Log.e("ChangeServer", "Please init first!");
            return null;
        }
        return  getParamValue("video_server_ip");
    }

    public String getCurVideoServerPort(){
        if (context == null) {
            Log.e("ChangeServer", "Please init first!");
            return null;
        }
        return  getParamValue("video_server_port");
    }

    public String getCurAppServerDomain(){
        if (context == null) {
            Log.e("ChangeServer", "Please init first!");
            return null;
        }
        return  getParamValue("app_server_domain");
    }

    private String getParamValue(String keyStr){
        // Reads the file once to check the key and again here to fetch it. The result is null when
        // the file or key is missing or loading fails.
        if(isConfigExists(keyStr)) {
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(mConfigFile)) {
                p.load(in);
                return p.getProperty(keyStr, null);

            }catch (Exception e){
                return  null;
            }
        }else{
            return  null;
        }
    }

    /*向配置文件中写入内容*/
    private void writeParamValue(String keyStr, String value) {
        OutputStream out = null;
        try {
            // On the first write, creates the parent directory and an empty file, so the load
            // below has something to read.
            if (mConfigFile == null || !mConfigFile.exists()) {
                mConfigFile = new File(dmConfigFile);
                if (!mConfigFile.getParentFile().exists()) {
                    mConfigFile.getParentFile().mkdirs();
                }
                mConfigFile.createNewFile();
            }

            Properties p = new Properties();
            // Loads the current contents first so that the keys already stored survive the
            // rewrite.
            try (InputStream in = new FileInputStream(mConfigFile)) {
                p.load(in);
            }

            p.put(keyStr, value);

            // Opening the output stream truncates the file, so this must come after the load
            // above.
            out = new FileOutputStream(mConfigFile);
            p.store(out, "尝试写入数据");
            Log.e(TAG,"================test========="+value);

        } catch (IOException e) {
            Log.e(TAG,"出错了 "+e.toString());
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


    /**
     * 获取Application Context
     *
     * @return Application
     */
    public static Application getApplicationContext() {
        Application application = null;
        try {

            // android.app.ActivityThread is not part of the public SDK, so it is reached through
            // reflection. Each failure below is only logged and leaves the result null.
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object thread = activityThread.getMethod("currentActivityThread").invoke(null);
            Method method = activityThread.getMethod("getApplication");
            application = (Application) method.invoke(thread);

        } catch (ClassNotFoundException e) {

            Log.e(TAG, "ClassNotFoundException");

        } catch (NoSuchMethodException e) {

            Log.e(TAG, "NoSuchMethodException");

        } catch (IllegalAccessException e) {

            Log.e(TAG, "IllegalAccessException");

        } catch (IllegalArgumentException e) {

            Log.e(TAG, "IllegalArgumentException");

        } catch (InvocationTargetException e) {

            Log.e(TAG, "InvocationTargetException");

        }
        return application;

    }

}
