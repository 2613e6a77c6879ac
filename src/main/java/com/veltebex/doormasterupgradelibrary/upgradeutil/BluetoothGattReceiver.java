/*
 * A broadcast receiver that does nothing itself; subclasses override onReceive to handle upgrade
 * broadcasts.
 */
package com.veltebex.doormasterupgradelibrary.upgradeutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

@SuppressWarnings("unused")
public class BluetoothGattReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
