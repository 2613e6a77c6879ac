// Stand-in for the linphone library (not served on Maven Central): finds a connected Bluetooth headset through Android's headset profile and routes call audio to it over SCO.
package org.linphone;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;

public class BluetoothManager {

    private static BluetoothManager instance;
    private volatile BluetoothHeadset headset;

    public static synchronized BluetoothManager getInstance() {
        if (instance == null) {
            instance = new BluetoothManager();
        }
        return instance;
    }

    /** Asks Android for the headset profile; the answer comes to the listener. */
    public void initBluetooth() {
        Context context = LinphoneService.getInstance();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (context == null || adapter == null || !adapter.isEnabled() || headset != null) {
            return;
        }
        try {
            adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    if (profile == BluetoothProfile.HEADSET) {
                        headset = (BluetoothHeadset) proxy;
                    }
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    if (profile == BluetoothProfile.HEADSET) {
                        headset = null;
                    }
                }
            }, BluetoothProfile.HEADSET);
        } catch (SecurityException e) {
            headset = null;
        }
    }

    public boolean isBluetoothHeadsetAvailable() {
        BluetoothHeadset h = headset;
        try {
            return h != null && !h.getConnectedDevices().isEmpty();
        } catch (SecurityException e) {
            return false;
        }
    }

    public void routeAudioToBluetooth() {
        Context context = LinphoneService.getInstance();
        if (context == null || !isBluetoothHeadsetAvailable()) {
            return;
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.setBluetoothScoOn(true);
        am.startBluetoothSco();
    }
}
