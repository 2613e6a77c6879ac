/*
 * Runs a background loop that posts a sorted device scan to the UI thread, waits between rounds
 * and passes non-empty results to the callback set by onScanCallBack. Status goes from START to
 * SCANNING when a scan is posted. It then becomes STOP on a failed or empty scan, with a 3-second
 * wait, or OPEN_END on results, with a 5-second wait, and then returns to START. FINISHED ends the
 * loop.
 */
package com.synotor.sdk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Map;

/**
 * 后台扫描蓝牙任务
 */
public class MyAsyncTask extends AsyncTask<Boolean, LibDevModel, String> {
    public enum ScanStatus {START, STOP, SCANNING, OPEN_START, OPEN_END, FINISHED}

    /**
     * Static, so creating another task or calling onScanCallBack replaces these for every
     * instance.
     */
    private static   Context context;
    private static   Activity mActivity;
    private static   BluetoothAdapter mAdapter;
    private static ScanCallBackSort mScanCallBack;
    private ScanStatus mStatus = ScanStatus.START;

    MyAsyncTask(Context ctx) {

        BluetoothManager bluetoothManager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
        context = ctx;
        mAdapter = bluetoothManager.getAdapter();
    }



    /**
     * Must be called before execution; without an activity no scan is posted and the status stays
     * START.
     */
    static void onScanCallBack(Activity parent, ScanCallBackSort scanCallBack) {
        mActivity = parent;
        mScanCallBack = scanCallBack;
    }

    @Override
    protected String doInBackground(Boolean... params) {
        mStatus = ScanStatus.START;
        // Cancellation ends the loop unless the status is OPEN_START.
        while (mStatus != ScanStatus.FINISHED && (!isCancelled() || mStatus == ScanStatus.OPEN_START)) {
            if (mStatus == ScanStatus.START) {

                mStatus = ScanStatus.SCANNING;
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int ret = LibDevModel.scanDeviceSort(mActivity, false, 1000, tScanCallBack);
                            // A nonzero return means the scan did not start, so the loop waits and
                            // retries.
                            if (ret != 0) {
                                mStatus = ScanStatus.STOP;
                            }
                        }
                    });
                }
            } else if (mStatus == ScanStatus.STOP) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mStatus = ScanStatus.START;
            } else if (mStatus == ScanStatus.OPEN_END){
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mStatus = ScanStatus.START;
            }
        }
        return "ok";
    }

    private ScanCallBackSort tScanCallBack = new ScanCallBackSort() {
        @Override
        public void onScanResult(ArrayList<Map<String, Integer>> models) {
            // Results arriving after cancellation end the loop instead of being forwarded.
            if (isCancelled()) {
                mStatus = ScanStatus.FINISHED;
                return;
            }
            // Ignores results unless a scan from this loop is pending.
            if(mStatus != ScanStatus.SCANNING){
                return;
            }
            if (models.size() == 0){
                mStatus = ScanStatus.STOP;
            }else {
                mStatus = ScanStatus.OPEN_END;
                mScanCallBack.onScanResult(models);
            }
        }

        @Override
        public void onScanResultAtOnce(String mac, int model) {
        }
    };

    /**
     * Returns the text after the first hyphen, for example "ABC-123" gives "123", or null when
     * there is no hyphen.
     */
    private static String getDeviceSn(String name) {
        if (name == null || name.indexOf("-") == -1) {return null;}
        return name.substring(name.indexOf("-") + 1);
    }

    /**
     * Ends the loop at its next check; a scan already posted may still report results.
     */
    public void stopScanAsyncTask() {
        mStatus = ScanStatus.FINISHED;
    }


}
