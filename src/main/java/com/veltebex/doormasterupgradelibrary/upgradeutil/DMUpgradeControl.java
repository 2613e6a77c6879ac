/*
 * Runs a firmware upgrade of one Bluetooth LE device chosen by MAC address. startUpgrade checks
 * its input, registers three broadcast receivers, loads the firmware file into a new SuotaManager
 * with fixed memory settings, then starts an asynchronous connection whose GATT is stored in
 * BluetoothGattSingleton. After that, control moves by app broadcasts: "BluetoothGattUpdate"
 * intents go to the manager's processStep, while "ProgressUpdate" and "ConnectionState" feed
 * DMUpgradManager, which also gets every status code and message. Once connected, initMainScreen,
 * called from outside this class, queues device-information reads and broadcasts step 1 to begin
 * the transfer. All state sits in the one shared instance, so a new startUpgrade replaces the
 * previous run's receivers and manager, and disconnect tears both down.
 */
package com.veltebex.doormasterupgradelibrary.upgradeutil;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.veltebex.doormasterupgradelibrary.upgradeutil.async.DeviceConnectTask;
import com.veltebex.doormasterupgradelibrary.upgradeutil.bluetooth.BluetoothGattSingleton;
import com.veltebex.doormasterupgradelibrary.upgradeutil.bluetooth.BluetoothManager;
import com.veltebex.doormasterupgradelibrary.upgradeutil.bluetooth.SuotaManager;
import com.veltebex.doormasterupgradelibrary.upgradeutil.data.File;
import com.veltebex.doormasterupgradelibrary.upgradeutil.data.Statics;

import java.io.FileNotFoundException;
import java.util.Locale;
import java.util.Map;

public class DMUpgradeControl {

    /**
     * volatile makes the fully built instance visible to threads that read it outside the lock in
     * getInstance.
     */
    private static volatile DMUpgradeControl instance = null;

    private DMUpgradeControl(){}

    public static DMUpgradeControl getInstance() {
        if (instance == null) {
            synchronized (DMUpgradeControl.class) {
                // Checked again under the lock so two threads that both passed the first check
                // cannot create two instances.
                if (instance == null) {
                    instance = new DMUpgradeControl();
                }
            }
        }
        return instance;
    }

    private String TAG = "DMUpgradeControl";

    /**
     * Non-null exactly while this class's receivers are registered on it: set just before
     * registration and cleared by disconnect, which is how startUpgrade knows there are stale
     * receivers to remove.
     */
    private Context mContext;
    private android.bluetooth.BluetoothManager mBluetoothManager;//蓝牙管理器
    private BluetoothAdapter mBluetoothAdapter;

    private String mDevMac; //要升级的设备MAC
    private String fileName;

    private boolean isConnected = false;   //是否连接成功

    /**
     * Replaced by a new SuotaManager on each startUpgrade and set to null by disconnect.
     */
    public BluetoothManager bluetoothManager; // 升级管理
    Map<String, String> previousSettings; // 设置
    int memoryType;   //升级类型
    DeviceConnectTask connectTask; //连接异步
    BroadcastReceiver connectionStateReceiver;  //连接状态接收器
    BroadcastReceiver bluetoothGattReceiver;  //蓝牙接收器
    BroadcastReceiver progressUpdateReceiver; //进度更新接收器

    /**
     * Null or empty arguments are reported as -4 before any receiver is registered. Receivers are
     * registered before connecting, so status broadcasts from the connection reach them. They stay
     * registered until disconnect() or the next startUpgrade, even if loading the file fails.
     */
    public void startUpgrade(Context context, String macAddr, String filePath) {
        if(context == null || filePath == null || filePath.length() == 0 || macAddr == null || macAddr.length() == 0) {
            DMUpgradManager.getInstance().dealwithProcess(-4, "StartUpgrade error, because context is null or firmware path is null or mac is null");
            return;
        }

        // The old receivers read the bluetoothManager field when they fire, so leaving them
        // registered would send every broadcast to the new manager twice.
        if (mContext != null) {
            // receivers of a start not ended by disconnect()
            mContext.unregisterReceiver(bluetoothGattReceiver);
            mContext.unregisterReceiver(progressUpdateReceiver);
            mContext.unregisterReceiver(connectionStateReceiver);
        }
        // Must be assigned before registReceiver, because registerLocalReceiver registers on
        // mContext.
        mContext = context;
        mDevMac = macAddr;
        registReceiver();
        previousSettings = (Map<String, String>) Statics.getAllPreviousInput(context);
        bluetoothManager = new SuotaManager(context);  //这里是发送数据到蓝牙的管理 蓝牙代理在这里
        fileName = filePath;

        bluetoothManager.setFileName(fileName);
        Log.d(TAG, "File name: " + fileName);

        // A missing firmware file is reported as -3 with a fixed message; any other exception
        // here, including one thrown while connecting, is also reported as -3 with its own
        // message.
        try {
            bluetoothManager.setFile(File.getByFileName(fileName));
            //接下来的硬件管理都是从 此处开始的
            initParameterSettings();
            // Returns once the connect task is started; success is reported later, when
            // initMainScreen is called.
            connectDevice();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            DMUpgradManager.getInstance().dealwithProcess(-3, "Firmware file not found");
        } catch (Exception e) {
            DMUpgradManager.getInstance().dealwithProcess(-3, e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    //注册的三个接收器
    private void registReceiver() {
        bluetoothGattReceiver = new BluetoothGattReceiver() { //蓝牙返回的信息
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);

                // Every step of the upgrade arrives here, including the step 1 broadcast that
                // startUpdate sends.
                bluetoothManager.processStep(intent);
            }
        };
        progressUpdateReceiver = new BluetoothGattReceiver() { //升级进度的信息
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                // The extra is read under the key "progess"; a missing extra reports progress 0.
                int progress = intent.getIntExtra("progess", 0);

                DMUpgradManager.getInstance().dealwithProgress(progress);
            }
        };
        connectionStateReceiver = new BluetoothGattReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                // The default 0 equals BluetoothGatt.STATE_DISCONNECTED, so an intent without
                // "state" is handled as a disconnect.
                int state = intent.getIntExtra("state", 0);
                connectionStateChanged(state);
            }
        };

        registerLocalReceiver(bluetoothGattReceiver, new IntentFilter("BluetoothGattUpdate")); //蓝牙返回的信息
        registerLocalReceiver(progressUpdateReceiver, new IntentFilter("ProgressUpdate"));  //升级进度的信息
        registerLocalReceiver(connectionStateReceiver, new IntentFilter("ConnectionState")); //连接
    }

    private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED exists from API 33; it stops other apps' broadcasts with these
        // action names from reaching the receivers, while the app's own sendBroadcast calls still
        // arrive.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
    }

    //连接设备
    private void connectDevice() {

        this.mBluetoothManager = (android.bluetooth.BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // Without an adapter no device can be looked up, so the run ends here with -5.
        if (this.mBluetoothManager != null && this.mBluetoothManager.getAdapter() != null) {
            this.mBluetoothAdapter = mBluetoothManager.getAdapter();
        } else {
            DMUpgradManager.getInstance().dealwithProcess(-5, "BluetoothManager is null or BluetoothAdapter is null");
            return;
        }

        // getRemoteDevice throws IllegalArgumentException for an address with lowercase hex, e.g.
        // "aa:bb:cc:dd:ee:ff", so the MAC is upper-cased first; an invalid address still throws,
        // and startUpgrade's catch reports it as -3.
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mDevMac.toUpperCase(Locale.CHINA)); //设置device
        if (device == null) {
            DMUpgradManager.getInstance().dealwithProcess(-3, "Can not connect device : " + mDevMac);
            return;
        }

        //接下来的都在 BluetoothManager中有
        bluetoothManager.setDevice(device);

        connectTask = new DeviceConnectTask(mContext, bluetoothManager.getDevice()) {
            @Override
            protected void onProgressUpdate(final BluetoothGatt... values) {
                // The GATT published by the task is kept in the singleton, where
                // initMainScreenItems and connectionStateChanged read it.
                BluetoothGattSingleton.setGatt(values[0]);//初始话gatt
            }
        };
        connectTask.execute();
    }

    //开始升级
    public void initMainScreen() {
        Log.d(TAG, "initMainScreen");

        //连接成功
        DMUpgradManager.getInstance().dealwithProcess(0, "Connect success");

        // Requires the GATT to be stored by the connect task already, since initMainScreenItems
        // reads its services.
        isConnected = true;

        initMainScreenItems();

        DMUpgradManager.getInstance().dealwithProcess(1, "Upgrading...");

        //接下来的都在 BluetoothManager中有
        startUpdate();  //开始更新
    }

    //init settings
    private void initParameterSettings() {

        // Fixed image bank, SPI pin numbers and memory type 3 are applied to every upgrade; the
        // memory type is also saved to the stored settings.
        bluetoothManager.setImageBank(1);
        bluetoothManager.setMISO_GPIO(5);
        bluetoothManager.setMOSI_GPIO(6);
        bluetoothManager.setCS_GPIO(3);
        bluetoothManager.setSCK_GPIO(0);
        setMemoryType(3);
    }

    private void initMainScreenItems() {
        Log.d(TAG, "initMainScreenItems");

        // Only the four device-information characteristics are queued for reading and the
        // memory-info characteristic is kept; all others are skipped.
        for (BluetoothGattService gattService : BluetoothGattSingleton.getGatt().getServices()) {
            for (BluetoothGattCharacteristic charact : gattService.getCharacteristics()) {
                if (charact.getUuid().equals(Statics.ORG_BLUETOOTH_CHARACTERISTIC_MANUFACTURER_NAME_STRING)) {
                    bluetoothManager.characteristicsQueue.add(charact);
                } else if (charact.getUuid().equals(Statics.ORG_BLUETOOTH_CHARACTERISTIC_MODEL_NUMBER_STRING)) {
                    bluetoothManager.characteristicsQueue.add(charact);
                } else if (charact.getUuid().equals(Statics.ORG_BLUETOOTH_CHARACTERISTIC_FIRMWARE_REVISION_STRING)) {
                    bluetoothManager.characteristicsQueue.add(charact);
                } else if (charact.getUuid().equals(Statics.ORG_BLUETOOTH_CHARACTERISTIC_SOFTWARE_REVISION_STRING)) {
                    bluetoothManager.characteristicsQueue.add(charact);
                }
                else if (charact.getUuid().equals(Statics.SPOTA_MEM_INFO_UUID)) {
                    BluetoothGattSingleton.setSpotaMemInfoCharacteristic(charact);
                }

            }
        }

        // Starts reading the queue built above.
        bluetoothManager.readNextCharacteristic();
    }

    private void startUpdate() {    //既然成功了 接下来就是 开始更新了

        Intent intent = new Intent();

        // Block size is set before the step 1 broadcast, so it is in place when the manager
        // handles that step.
        bluetoothManager.getFile().setFileBlockSize(240);

        intent.setAction("BluetoothGattUpdate");
        intent.putExtra("step", 1);

        // The intent is received by bluetoothGattReceiver in this class, which passes it to
        // processStep.
        if (mContext != null) {
            mContext.sendBroadcast(intent);
        }
    }

    // set memory type
    private void setMemoryType(int memoryType) {

        // Does nothing without a context; startUpgrade sets one before calling this through
        // initParameterSettings.
        if (mContext != null) {
            this.memoryType = memoryType;

            bluetoothManager.setMemoryType(memoryType); //设置内存类型

            // The value is saved under setting 101 when the manager's type is 2, otherwise under
            // 100.
            if (bluetoothManager.type == 2) {

                Statics.setPreviousInput(mContext, 101, String.valueOf(memoryType));
            } else {
                Statics.setPreviousInput(mContext, 100, String.valueOf(memoryType));
            }
        }
    }

    public void logMemInfoValue(int memInfo) {
        // Example: memInfo 0x00030016 gives patchSize 0x16 = 22 bytes and patchCount 3, logged as
        // ceil(22 / 4.0) = 6 words; bits 8-15 and 24-31 are ignored.
        int mask = 0xFF;

        // Bits 0-7 (Size of patches in bytes)
        int patchSize = memInfo & mask;
        // Bits 16-23 (Number of patches supported)
        int patchCount = (memInfo >> 16) & mask;

        StringBuilder info = new StringBuilder("Patch Memory Info:");
        info.append("\n\tNumber of patches = ").append(patchCount);

        info.append("\n\tSize of patches = ").append((int) Math.ceil(patchSize / 4.0)).append(" words (").append(patchSize).append(" bytes)");

        DMUpgradManager.getInstance().dealwithProcess(0, info.toString());
    }

    private void connectionStateChanged(int state) {

        // Other states are ignored; on a disconnect the GATT is closed so the next connection
        // opens a new one.
        if (state == BluetoothGatt.STATE_DISCONNECTED) {
            if (bluetoothManager.getDevice() != null)
                DMUpgradManager.getInstance().dealwithProcess(0, bluetoothManager.getDevice().getName() + " disconnected.");

            if (BluetoothGattSingleton.getGatt() != null) {
                BluetoothGattSingleton.getGatt().close();
            }

            // A disconnect before the manager reports it has finished is handed to getError.
            if (bluetoothManager != null && !bluetoothManager.isFinished()) {
                bluetoothManager.getError();
            }
        }
    }

    // disconnect
    public void disconnect() {
        if(bluetoothManager != null) {
            bluetoothManager.disconnect();
            bluetoothManager = null;
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that exception is caught and printed.
        if(mContext != null) {
            try {
                mContext.unregisterReceiver(bluetoothGattReceiver);
                mContext.unregisterReceiver(progressUpdateReceiver);
                mContext.unregisterReceiver(connectionStateReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            // Cleared so the next startUpgrade does not unregister these receivers a second time.
            mContext = null;
        }
    }

}
