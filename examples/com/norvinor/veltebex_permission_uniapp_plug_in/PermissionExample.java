/*
 * Calls each JS method of the permission plug-in once on one page Activity and prints whatever
 * each callback receives. A request that opens a screen is answered by user(). It reads the Intent
 * the page launched for a result, sets the granted, overlay and rationale state in the shadows,
 * and feeds a result back to the page, so the plug-in's result handling runs as it would after a
 * real answer. Screens are consumed in launch order, so each request that opens one is answered
 * before the next request is made.
 */
package com.norvinor.veltebex_permission_uniapp_plug_in;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;

/**
 * The permission plug-in as the uni-app host calls it: each JS method once on a page Activity.
 * Where a request opens the permission dialog or a settings screen, the user's answer is played
 * through Robolectric's shadows; every callback prints what it got.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionExample {

    /**
     * Set in run() before the first user() call, which reads and answers the screens this Activity
     * launched.
     */
    private Activity page;

    /**
     * Labels output with the JS method name; invokeAndKeepAlive delegates to invoke, so both
     * delivery forms print the same line.
     */
    private static JSCallback print(String method) {
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println(method + " -> " + data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
    }

    /** The user answers the screen the request opened: grants the given permissions; "don't ask again" if asked. */
    private void user(boolean dontAskAgain, String... grant) {
        // Pending main-looper tasks run first, so a request that posts its launch instead of
        // starting at once has opened its screen before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult screen = shadowOf(page).getNextStartedActivityForResult();
        // Permission dialogs carry the requested names in this extra; a settings screen has none,
        // so asked is null and its data URI is printed instead.
        String[] asked = screen.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        System.out.println("  opened " + screen.intent.getAction() + " "
                + (asked == null ? screen.intent.getDataString() : Arrays.toString(asked)));
        // Grants are applied before the result is delivered, so a check made on the result sees
        // them; an empty grant changes nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(grant);
        // Set on every answer from the grant list, so any answer without SYSTEM_ALERT_WINDOW turns
        // the overlay flag back to false.
        ShadowSettings.setCanDrawOverlays(Arrays.asList(grant).contains(Manifest.permission.SYSTEM_ALERT_WINDOW));
        for (String permission : asked == null ? new String[0] : asked) {
            // With dontAskAgain the rationale flag is false for each asked permission, which after
            // a denial is how Android signals "don't ask again"; otherwise it is true. For a
            // settings screen the array is empty and nothing is set.
            shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale(permission, !dontAskAgain);
        }
        // Result code and data are the same for every screen, so the granted state set above is
        // the only answer the plug-in can see.
        shadowOf(page).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        page = Robolectric.buildActivity(Activity.class).setup().get();
        Veltebex_Permission_Uniapp_Plug_in module = new Veltebex_Permission_Uniapp_Plug_in();
        module.mWXSDKInstance = new WXSDKInstance(page);

        // Camera is granted beforehand, so no user() call follows this request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        module.obtainCamerapermission(print("obtainCamerapermission"));

        module.obtainRecordpermission(print("obtainRecordpermission"));
        // Nothing is granted, and the rationale flag stays true.
        user(false);

        module.obtainBluetoothpermission(print("obtainBluetoothpermission"));
        // All three Bluetooth runtime permissions are granted in the answer.
        user(false, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE);

        module.obtainAlertwindowpermission(print("obtainAlertwindowpermission"));
        user(false, Manifest.permission.SYSTEM_ALERT_WINDOW);

        // Robolectric has no shared storage volume until one is added; Android's all-files check looks at it
        ShadowEnvironment.addExternalDir("sdcard");
        // MODE_ERRORED for the all-files op, together with the volume added above, makes Android
        // report all-files access as not held, so the storage request has a screen for user(false)
        // to answer.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        module.obtainStoragepermission(print("obtainStoragepermission"));
        user(false);

        module.obtainLocationpermission(print("obtainLocationpermission"));
        // Denied with the rationale flag false, the state Android reports after "don't ask again".
        user(true);

        module.obtainAllpermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                print("obtainAllpermission"));
        user(false);

        // Queried after the answers above: camera granted, audio denied but askable, fine location
        // denied with the rationale flag false.
        module.getPermissionstatus(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION}, print("getPermissionstatus"));

        module.startPermissionActivity();
        Intent details = shadowOf(page).getNextStartedActivity();
        // Prints the action and data of the next Intent the page started.
        System.out.println("startPermissionActivity -> " + details.getAction() + " " + details.getData());

        // Build.MANUFACTURER is changed only here, so every earlier call ran with Robolectric's
        // default value.
        ShadowBuild.setManufacturer("HUAWEI");
        module.openPermission("auto_start");
        System.out.println("openPermission(auto_start) on HUAWEI -> "
                + shadowOf(page).getNextStartedActivity().getComponent().flattenToShortString());

        module.getPermissionStatus(print("getPermissionStatus"));
    }
}
