/*
 * Keeps a background service running and, when it is created and on every memory-trim callback,
 * reads a stored auto-start flag before calling the DMUtils process check with the fixed process
 * name. Because onStartCommand returns START_STICKY, the system recreates the service after
 * killing it, which runs onCreate and the check again.
 */
package com.veltebex.vphone.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.veltebex.vphone.inter.DMVPhoneManager;
import com.veltebex.vphone.utils.DMSPUtils;
import com.veltebex.vphone.utils.DMUtils;

public class KeepAliveService extends Service {
    private String TAG = this.getClass().getName();
    private String Process_Name = "com.synotor.mvdpdemo";

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it only runs when started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;//保证service异常或内存不足被系统kill掉后，系统会重新启动该service
    }

    //产生系统回调说明内存不足，保活一下
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        keepService();
    }

    @Override
    public void onCreate() {
        keepService();
    }

    private void keepService() {
        // The flag defaults to "1" when it was never stored, so the check runs unless
        // "dm_auto_start" was saved as some other value. It is read through DMVPhoneManager's app
        // context rather than this service.
        String auto_start = DMSPUtils.getString("dm_auto_start", "1", DMVPhoneManager.getInstance().getContext());
        if ("1".equals(auto_start))
            DMUtils.isProessRunning(this, Process_Name);
        else
            Log.e(TAG, "自启动服务已关闭");
    }
}
