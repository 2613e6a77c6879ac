/*
 * Listener interface that receives the end of an echo calibration with the measured delay.
 */
package com.veltebex.vphone.inter.DMModelCallBack;

public interface DMEcCalibrationListener {

    void onEcCalibration(int status, int delayMs);
}
