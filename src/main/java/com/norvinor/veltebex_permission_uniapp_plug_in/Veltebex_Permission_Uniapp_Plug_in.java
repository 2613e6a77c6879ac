/*
 * Exposes permission operations to the script layer. Each @JSMethod request stores its JS callback
 * in a field and hands a fixed or caller-supplied permission array to permissionControl with an
 * anonymous callback. That callback turns the integer result code into a JSON object with
 * errorCode and errorMsg, then invokes the stored callback. Request results all pass through the
 * shared mResultObject field. Other entry points open manufacturer-specific settings screens
 * chosen by Build.MANUFACTURER and report background-start and lock-screen status through
 * reflection on AppOpsManager and Settings and a content provider query.
 */
package com.norvinor.veltebex_permission_uniapp_plug_in;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.example.permission.permissionControl;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.lang.reflect.Method;

import io.dcloud.feature.uniapp.common.UniModule;

/**
 * Holds one pending JS callback per request kind. The host context must be an Activity, because
 * every permission request casts mWXSDKInstance.getContext() to Activity before calling
 * permissionControl.
 */
public class Veltebex_Permission_Uniapp_Plug_in extends UniModule {
    /**
     * 手机权限申请插件
     */
    String  TAG="veltebex-Permission-uniapp-plug-in";
    private static final int REQUEST_CODE = 1;
    //申请相机权限返回
    JSCallback mCameraPermissionCallback;
    //申请录音权限返回
    JSCallback mRecordPermissionCallback;
    //申请蓝牙权限返回
    JSCallback mBluetoothPermissionCallback;
    //申请悬浮窗权限返回
    JSCallback mAlertwindowPermissionCallback;
    //申请存储权限返回
    JSCallback mStoragePermissionCallback;
    //申请定位权限返回
    JSCallback mLocationPermissionCallback;
    //申请所有权限返回
    JSCallback mPermissionCallback;
    /**
     * Set by getPermissionStatus, which invokes it at most once inside its try block.
     */
    JSCallback jsCallback;
    JSCallback msgCallback;
    /**
     * Set and cleared within one getPermissionstatus call, so it is null between calls.
     */
    JSCallback mCheckCallback;

    /**
     * Shared result holder written by every request callback. Each callback replaces it with a
     * fresh object before filling it and sets it to null after invoking, so outside a callback it
     * is null once any result has been delivered.
     */
    private JSONObject mResultObject = new JSONObject();



    @JSMethod(uiThread = true)
    public void obtainCamerapermission(JSCallback callback){
        // The field, not the parameter, is read when the result arrives. Calling this again before
        // the first result therefore sends that result to the newer callback.
        mCameraPermissionCallback=callback;
        // permissionControl answers through onSendCommand with an error code. The cases below map
        // 0 to granted, 1 to denied and 2 to denied with no further prompting, so code 2 yields
        // {errorCode:2, errorMsg:"权限获取失败，并不再询问"}.
        permissionControl.getPermission((Activity) mWXSDKInstance.getContext(), new String[]{"android.permission.CAMERA"}, new permissionControl.CommandCallback() {
            @Override
            public void onSendCommand(String permission,int errorcode) {
                mResultObject = new JSONObject();

                if(null!=mCameraPermissionCallback){
                    mResultObject.put("errorCode", errorcode);
                    // errorCode is written before the switch. A code outside 0..2 matches no case,
                    // so the JSON then holds errorCode but no errorMsg.
                    switch (errorcode) {
                        case 0:
                            mResultObject.put("errorMsg", "权限获取成功");
                            break;
                        case 1:
                            mResultObject.put("errorMsg", "权限获取失败");
                            break;
                        case 2:
                            mResultObject.put("errorMsg", "权限获取失败，并不再询问");
                            break;
                    }
                    mCameraPermissionCallback.invoke(mResultObject);
                    Log.e("相机权限获取结果", mResultObject.toString());
                    mResultObject = null;
                }else {
                    // Reached only when the stored callback is null; the result is logged and then
                    // dropped.
                    Log.e(TAG, "异常,相机callback 为空");
                }
            }
        });
    }

    @JSMethod(uiThread = true)
    public void obtainRecordpermission(JSCallback callback){
        mRecordPermissionCallback=callback;
        // Same flow as the camera request, but for RECORD_AUDIO alone. It uses its own callback
        // field, so a pending camera result is not redirected here.
        permissionControl.getPermission((Activity) mWXSDKInstance.getContext(), new String[]{"android.permission.RECORD_AUDIO"}, new permissionControl.CommandCallback() {
            @Override
            public void onSendCommand(String permission,int errorcode) {
                mResultObject = new JSONObject();

                if(null!=mRecordPermissionCallback){
                    mResultObject.put("errorCode", errorcode);
                    switch (errorcode) {
                        case 0:
                            mResultObject.put("errorMsg", "权限获取成功");
                            break;
                        case 1:
                            mResultObject.put("errorMsg", "权限获取失败");
                            break;
                        case 2:
                            mResultObject.put("errorMsg", "权限获取失败，并不再询问");
                            break;
                    }
                    mRecordPermissionCallback.invoke(mResultObject);
                    Log.e("录音权限获取结果", mResultObject.toString());
                    mResultObject = null;
                }else {
                    Log.e(TAG, "异常,录音callback 为空");
                }
            }
        });
    }

    @JSMethod(uiThread = true)
    public void obtainBluetoothpermission(JSCallback callback){
        // Unlike the other requests, the cast and the request call are wrapped here. An exception
        // is printed instead of propagating, and in that case the JS callback is never invoked.
        try {

            mBluetoothPermissionCallback=callback;
            // The three Bluetooth permissions are requested together. The callback builds one JSON
            // object per onSendCommand call, not one per permission.
            permissionControl.getPermission((Activity) mWXSDKInstance.getContext(), new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_ADVERTISE"}, new permissionControl.CommandCallback() {
                @Override
                public void onSendCommand(String permission,int errorcode) {
                    Log.e(TAG,"触发蓝牙权限回调");
                    mResultObject = new JSONObject();
                    if(null!=mBluetoothPermissionCallback){
                        mResultObject.put("errorCode", errorcode);
                        switch (errorcode){
                            case 0:
                                mResultObject.put("errorMsg","权限获取成功");
                                break;
                            case 1:
                                mResultObject.put("errorMsg","权限获取失败");
                                break;
                            case 2:
                                mResultObject.put("errorMsg", "权限获取失败，并不再询问");
                                break;
                        }

                        mBluetoothPermissionCallback.invoke(mResultObject);
                        Log.e(TAG,"蓝牙权限获取结果" + mResultObject.toString());
                        mResultObject=null;
                    }else {
                        Log.e(TAG, "异常,蓝牙callback 为空");
                    }
                }
            });


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = true)
    public void obtainAlertwindowpermission(JSCallback callback){
        mAlertwindowPermissionCallback=callback;
        // SYSTEM_ALERT_WINDOW goes through the same getPermission path as the runtime permissions,
        // and its result is mapped with the same 0/1/2 table.
        permissionControl.getPermission((Activity) mWXSDKInstance.getContext(), new String[]{"android.permission.SYSTEM_ALERT_WINDOW"}, new permissionControl.CommandCallback() {
            @Override
            public void onSendCommand(String permission,int errorcode) {
                mResultObject = new JSONObject();

                if(null!=mAlertwindowPermissionCallback){
                    mResultObject.put("errorCode", errorcode);
                    switch (errorcode) {
                        case 0:
                            mResultObject.put("errorMsg", "权限获取成功");
                            break;
                        case 1:
                            mResultObject.put("errorMsg", "权限获取失败");
                            break;
                        case 2:
                            mResultObject.put("errorMsg", "权限获取失败，并不再询问");
                            break;
                    }
                    mAlertwindowPermissionCallback.invoke(mResultObject);
                    Log.e("悬浮窗权限获取结果", mResultObject.toString());
                    mResultObject = null;
                }else {
                    Log.e(TAG, "异常,悬浮窗callback 为空");
                }
            }
        });
    }

    @JSMethod(uiThread = true)
    public void obtainStoragepermission(JSCallback callback){
        mStoragePermissionCallback=callback;
        // Only MANAGE_EXTERNAL_STORAGE is in the array; no read or write storage permission is
        // requested here.
        permissionControl.getPermission((Activity) mWXSDKInstance.getContext(), new String[]{"android.permission.MANAGE_EXTERNAL_STORAGE"},
                new permissionControl.CommandCallback() {
                    @Override
                    public void onSendCommand(String permission,int errorcode) {
                        mResultObject = new JSONObject();

                        if(null!=mStoragePermissionCallback){
                            mResultObject.put("errorCode", errorcode);
                            switch (errorcode) {
                                case 0:
                                    mResultObject.put("errorMsg", "权限获取成功");
                                    break;
                                case 1:
                                    mResultObject.put("errorMsg", "权限获取失败");
                                    break;
                                case 2:
                                    mResultObject.put("errorMsg", "权限获取失败，并不再询问");
                                    break;
                            }

                            mStoragePermissionCallback.invoke(mResultObject);
                            Log.e("存储权限获取结果", mResultObject.toString());
                            mResultObject = null;
                        }else {
                            Log.e(TAG, "异常,存储callback 为空");
                        }
                    }
                });
    }

    @JSMethod(uiThread = true)
    public void obtainLocationpermission(JSCallback callback){
        mLocationPermissionCallback=callback;
        // Fine and coarse location are requested in one call and answered through one callback
        // field.
        permissionControl.getPermission((Activity) mWXSDKInstance.getContext(), new String[]{"android.permission.ACCESS_FINE_LOCATION","android.permission.ACCESS_COARSE_LOCATION"}, new permissionControl.CommandCallback() {
            @Override
            public void onSendCommand(String permission,int errorcode) {
                mResultObject = new JSONObject();

                if(null!=mLocationPermissionCallback){
                    mResultObject.put("errorCode", errorcode);
                    switch (errorcode) {
                        case 0:
                            mResultObject.put("errorMsg", "权限获取成功");
                            break;
                        case 1:
                            mResultObject.put("errorMsg", "权限获取失败");
                            break;
                        case 2:
                            mResultObject.put("errorMsg", "权限获取失败，并不再询问");
                            break;
                    }
                    mLocationPermissionCallback.invoke(mResultObject);
                    Log.e("定位权限获取结果", mResultObject.toString());
                    mResultObject = null;
                }else {
                    Log.e(TAG, "异常,定位callback 为空");
                }
            }
        });
    }

    @JSMethod(uiThread = true)
    public void obtainAllpermission( String[] permissions,JSCallback callback){
        // permissions is passed to permissionControl exactly as the script supplied it; this
        // method adds no check for an empty or null array.
        mPermissionCallback=callback;
        permissionControl.getPermission((Activity) mWXSDKInstance.getContext(), permissions, new permissionControl.CommandCallback() {
            @Override
            public void onSendCommand(String permission,int errorcode) {
                mResultObject = new JSONObject();

                // There is no else branch here, so a null callback drops the result without the
                // log line the other requests write.
                if(null!=mPermissionCallback){
                    mResultObject.put("errorCode", errorcode);
                    switch (errorcode) {
                        case 0:
                            // The permission string reported by the callback is prefixed to each
                            // message. If that string is "android.permission.CAMERA" and the code
                            // is 1, the message becomes "android.permission.CAMERA权限获取失败".
                            mResultObject.put("errorMsg", permission+"权限全部获取成功");
                            break;
                        case 1:
                            mResultObject.put("errorMsg", permission+"权限获取失败");
                            break;
                        case 2:
                            mResultObject.put("errorMsg", permission+"权限获取失败，并不再询问");
                            break;
                    }
                    mPermissionCallback.invoke(mResultObject);
                    Log.e("权限获取结果", mResultObject.toString());
                    mResultObject = null;
                }
            }
        });
    }
    //判断权限是否打开
    @JSMethod(uiThread = true)
    public void getPermissionstatus( String[] permissions,JSCallback callback){
        // This is distinct from getPermissionStatus below, whose name differs only in one letter's
        // case and which reports manufacturer settings instead. The status object from
        // permissionControl is passed to the script unchanged, synchronously, and the field is
        // cleared right after.
        mCheckCallback=callback;
        JSONObject status=permissionControl.getPermissionstatus((Activity) mWXSDKInstance.getContext(), permissions);
        mCheckCallback.invoke(status);
        mCheckCallback=null;
    }

    @JSMethod(uiThread = true)
    public void startPermissionActivity() {
        // Delegates entirely to permissionControl with the host Activity.
        permissionControl.startPermissionActivity((Activity) mWXSDKInstance.getContext());
    }

    @JSMethod(uiThread = true)
    public void openPermission(String param) {
        // param selects the screen. "auto_start" is handled in every listed manufacturer branch,
        // while "lock_screen_display" is handled only in the branch that calls
        // requestLockscreendisplayPermission. Any other param, or an unlisted manufacturer, does
        // nothing.
        Intent intent = new Intent();
        // Matching is by exact, case-sensitive string, so a manufacturer value with different
        // capitalisation falls to default.
        String manufacturer = android.os.Build.MANUFACTURER;
        try {
            switch (manufacturer) {
                case "vivo":
                    if ("auto_start".equals(param)) {
                        // unflattenFromString reads "package/.Class" and expands the leading dot
                        // with the package name, giving a fully qualified component.
                        intent.setComponent(ComponentName.unflattenFromString("com.iqoo.secure/.safeguard.PurviewTabActivity"));
                        // startActivity throws if that component does not exist on the device, and
                        // the catch below then opens the general settings screen.
                        mWXSDKInstance.getContext().startActivity(intent);
                    }
                    break;

                case "OPPO":
                    if ("auto_start".equals(param)) {
                        intent.setComponent(ComponentName.unflattenFromString("com.oppo.safe/.permission.startup.StartupAppListActivity"));
                        mWXSDKInstance.getContext().startActivity(intent);
                    }
                    break;

                case "Meizu":
                    if ("auto_start".equals(param)) {
                        intent.setComponent(ComponentName.unflattenFromString("com.meizu.safe/.permission.SmartBGActivity"));
                        mWXSDKInstance.getContext().startActivity(intent);
                    }
                    break;

                case "Xiaomi":
                    if ("auto_start".equals(param)) {
                        intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                        mWXSDKInstance.getContext().startActivity(intent);
                    } else if ("lock_screen_display".equals(param)) {
                        requestLockscreendisplayPermission(mWXSDKInstance.getContext());
                    }
                    break;

                case "HUAWEI":
                    if ("auto_start".equals(param)) {
                        //跳转自启动界面
                        intent.setComponent(ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity"));
                        mWXSDKInstance.getContext().startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any failure in a branch, such as a missing component, lands here and falls back to
            // the system settings screen through the android.settings.SETTINGS action.
            Log.e("permission error", e.getLocalizedMessage());
            Intent settingsIntent = new Intent("android.settings.SETTINGS");
            mWXSDKInstance.getContext().startActivity(settingsIntent);
        }
    }

    @JSMethod(uiThread = true)
    public void getPermissionStatus(JSCallback callback) {
        // The result holds one object per feature, each with status and availble, plus brand. For
        // an unlisted manufacturer nothing in the switch matches, all three objects stay empty,
        // and the result is just {brand: <manufacturer>}.
        jsCallback = callback;
        String manufacturer = android.os.Build.MANUFACTURER;
        JSONObject resultJson = new JSONObject();
        JSONObject autoStartObj = new JSONObject();
        JSONObject bgStartObj = new JSONObject();
        JSONObject showLockScreenObj = new JSONObject();
        try {
            switch (manufacturer) {
                case "vivo":
                case "OPPO":
                case "Meizu":
                case "Xiaomi":
                case "HUAWEI":
                    // Lock-screen status is actually queried for only one manufacturer; the other
                    // four are reported as authorized without a check.
                    if ("Xiaomi".equals(manufacturer)) {
                        if (XiaomicanShowLockView(mWXSDKInstance.getContext())) {
                            showLockScreenObj.put("status", "authorized");
                        } else {
                            showLockScreenObj.put("status", "unauthorized");
                        }
                        showLockScreenObj.put("availble", true);
                    } else {
                        showLockScreenObj.put("status", "authorized");
                        showLockScreenObj.put("availble", true);
                    }

                    // Auto-start is never probed, so its status is always unknown for the listed
                    // manufacturers.
                    autoStartObj.put("status", "unknown");
                    autoStartObj.put("availble", true);
                    // These two manufacturers are reported as authorized directly, so
                    // canBackgroundStart is called only for the other three, and its false answer
                    // for these two never reaches this result.
                    if ("HUAWEI".equals(manufacturer) || "Meizu".equals(manufacturer)) {
                        bgStartObj.put("status", "authorized");
                    } else {
                        if (canBackgroundStart(manufacturer, mWXSDKInstance.getContext())) {
                            bgStartObj.put("status", "authorized");
                        } else {
                            bgStartObj.put("status", "unauthorized");
                        }
                    }
                    // availble is false for background_open and true for the other two features in
                    // every listed case.
                    bgStartObj.put("availble", false);
                    break;

            }
            // The size checks skip features whose object was never filled, which happens only when
            // the switch matched no case.
            if (autoStartObj.size() != 0) {
                resultJson.put("auto_start", autoStartObj);
            }
            if (bgStartObj.size() != 0) {
                resultJson.put("background_open", bgStartObj);
            }
            if (showLockScreenObj.size() != 0) {
                resultJson.put("lock_screen_display", showLockScreenObj);
            }
            resultJson.put("brand", manufacturer);

            // An exception thrown earlier in the try block skips this call, so the script then
            // gets no answer.
            jsCallback.invoke(resultJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up Settings.canDrawOverlays by reflection and returns its value. result starts as
     * true, so a failed lookup or invocation reports the overlay permission as granted.
     */
    private boolean FloatPermissionCheck(Context context) {
        Boolean result = true;
        try {
            Class clazz = Settings.class;
            Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
            result = (Boolean) canDrawOverlays.invoke(null, context);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return result;
    }

    /**
     * @desc 锁屏显示权限,跳转到应用详情设置
     */
    public void requestLockscreendisplayPermission(Context context) {
        // Opens this app's system details page. The data URI is "package:" plus the package name,
        // which is how that settings action identifies the app.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    /**
     * Calls a static getApplicationAutoStart(Context, String) on a class loaded by name, using
     * reflection. A return of 0 means allowed, and any failure, such as the class being absent or
     * the result not being an Integer, also yields true.
     */
    public static boolean isAllowAutoStart(Context context, String pkgName) {
        try {
            Class<?> appOpsUtilsClazz = Class.forName("android.miui.AppOpsUtils");
            Method method = appOpsUtilsClazz.getMethod("getApplicationAutoStart", new Class<?>[]{Context.class, String.class});
            Object resObj = method.invoke(null, context, pkgName);
            int res = (Integer) resObj;
            return res == 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    private boolean canBackgroundStart(String manufacturer, Context context) {
        // Dispatches to a per-manufacturer probe. The first probe returns a provider state in
        // which only 0 counts as allowed. Any manufacturer without a probe, including the two
        // named cases, returns false.
        switch (manufacturer) {
            case "vivo":
                return getVivoBgStartPermissionStatus(context) == 0;
            case "OPPO":
                return getOppoBgStartPermissionStatus(context);
            case "Xiaomi":
                return getXiaomiBgStartPermissionStatus(context);
            case "HUAWEI":
            case "Meizu":
            default:
                return false;
        }
    }

    /**
     * Queries a content provider for the row whose pkgname is this app and returns its
     * currentstate column. bgStartStatus starts at 1, so no matching row, a null cursor or a query
     * failure all reach the caller as not allowed, since the caller accepts only 0.
     */
    private int getVivoBgStartPermissionStatus(Context context) {
        Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity");
        int bgStartStatus = 1;
        String selection = "pkgname = ?";
        String[] selectionArgs = new String[]{context.getPackageName()};
        try {
            Cursor cursor = context.getContentResolver().query(uri, null,
                    selection, selectionArgs, null);
            // Entered only when the query returned rows; the first row's value is read and the
            // loop exits.
            while (cursor.getCount() > 0) {
                boolean moveToFirst = cursor.moveToFirst();
                if (moveToFirst) {
                    bgStartStatus = cursor.getInt(cursor.getColumnIndex("currentstate"));
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bgStartStatus;
    }

    /**
     * 判断悬浮窗口权限是否打开
     */
    private boolean getOppoBgStartPermissionStatus(Context context) {
        // Answers the background-start question with the overlay permission state. Granting the
        // overlay permission therefore turns background_open to authorized for this manufacturer.
        return Settings.canDrawOverlays(context);
    }

    /**
     * 查询后台弹出权限
     */
    private boolean getXiaomiBgStartPermissionStatus(Context context) {
        // The checkOpNoThrow overload taking an int op is looked up by reflection and called with
        // the op number, this app's uid and its package.
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            Class<?> clazz = ops.getClass();
            Method method = clazz.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            int op = 10021;
            Object result = method.invoke(ops, op, Process.myUid(), context.getPackageName());
            int status = (Integer) result;
            // Only MODE_ALLOWED counts as granted. Modes such as MODE_IGNORED or MODE_ERRORED
            // yield false, as does any reflection failure caught below.
            return status == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 查询锁屏显示权限
     */
    public static boolean XiaomicanShowLockView(Context context) {
        // Same reflective check as the background-start probe but with a different op number. It
        // is static, so it needs no module state, and any failure reports the lock-screen
        // permission as unauthorized.
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            Class<?> clazz = ops.getClass();
            Method method = clazz.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            int op = 10020;
            Object result = method.invoke(ops, op, Process.myUid(), context.getPackageName());
            int status = (Integer) result;
            return status == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
