/*
 * Drives the uni-app permission module inside Robolectric, with a bare activity as its page and a
 * `WXSDKInstance` built over it. Requests go through a `PermissionFragment` that starts the system
 * permission dialog or a settings screen for a result. The tests answer those screens through
 * `ShadowActivity.receiveResult`. Every message the module hands to the JS callback is appended to
 * `js`, which is compared with JSON parsed by fastjson. Other tests check the status report for a
 * list of permissions, the settings screens with their fallback when a screen cannot be resolved,
 * and the per-brand status built from app-op modes.
 */
package com.norvinor.veltebex_permission_uniapp_plug_in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.veltebex.permissions.PermissionFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Veltebex_Permission_Uniapp_Plug_inTest {

    private Application app;
    /**
     * The host whose fragment manager the permission fragment joins and whose started activities
     * the tests read.
     */
    private Activity page;
    private Veltebex_Permission_Uniapp_Plug_in module;
    /** What JS received, in order. */
    private final List<Object> js = new ArrayList<>();
    /**
     * Both invoke variants append, so a test sees every message whether or not the module keeps
     * the callback alive.
     */
    private final JSCallback callback = new JSCallback() {
        @Override
        public void invoke(Object data) {
            js.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            js.add(data);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        page = Robolectric.buildActivity(Activity.class).setup().get();
        module = new Veltebex_Permission_Uniapp_Plug_in();
        // The module reaches its activity through this instance, which is built on `page`, so
        // started screens land on `page`.
        module.mWXSDKInstance = new WXSDKInstance(page);
    }

    /** The screen the request opened, after the fragment has started it. */
    private ShadowActivity.IntentForResult opened() {
        // The fragment starts the screen only after its transaction runs on the main looper;
        // without `idle()` no started activity would be recorded yet.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page).getNextStartedActivityForResult();
    }

    /** The user answers the permission dialog; Android then tells the fragment that asked. */
    private void answerDialog(ShadowActivity.IntentForResult dialog, boolean rationale) {
        // The answer is built from the names in the request itself, so it covers exactly the
        // permissions the module asked for.
        String[] names = dialog.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        for (String name : names) {
            // The rationale flag set here separates the outcomes: true gives errorCode 1, false
            // gives errorCode 2, as the denial test shows.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(name, rationale);
        }
        int[] results = new int[names.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        // The result goes back to `page` with the original request intent, which routes it to the
        // fragment that asked.
        shadowOf(page).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    @Test
    public void overlayIsGrantedOnItsSettingsScreen() {
        module.obtainAlertwindowpermission(callback);

        ShadowActivity.IntentForResult screen = opened();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, screen.intent.getAction());
        assertEquals("package:" + app.getPackageName(), screen.intent.getDataString());
        // Overlay access is granted before the result comes back, and the result code is CANCELED,
        // so success must come from `canDrawOverlays` and not from the result code.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(page).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);

        assertEquals(List.of(JSON.parseObject("{\"errorCode\":0,\"errorMsg\":\"权限获取成功\"}")), js);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the main looper has run, the fragment is gone, so a later request does not find a
        // leftover fragment under the same tag.
        assertNull(page.getFragmentManager().findFragmentByTag(PermissionFragment.TAG));
    }

    @Test
    public void deniedInTheDialogFailsAndFailsForGoodWhenAndroidWillNotAskAgain() {
        module.obtainCamerapermission(callback);
        ShadowActivity.IntentForResult dialog = opened();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, dialog.intent.getAction());
        // Denied with rationale allowed gives errorCode 1.
        answerDialog(dialog, true);
        assertEquals(List.of(JSON.parseObject("{\"errorCode\":1,\"errorMsg\":\"权限获取失败\"}")), js);

        js.clear();
        module.obtainCamerapermission(callback);
        // A fresh request opens a new dialog; denied with no rationale gives errorCode 2.
        answerDialog(opened(), false);
        assertEquals(List.of(JSON.parseObject("{\"errorCode\":2,\"errorMsg\":\"权限获取失败，并不再询问\"}")), js);
    }

    @Test
    public void statusListsRefusedAndNeverAskAgainPermissions() {
        // CAMERA is granted, RECORD_AUDIO is denied but still shows a rationale, and both location
        // permissions are denied with no rationale.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);

        // Only a granted permission is asked about, so the reply is {"Authorization":0}.
        module.getPermissionstatus(new String[]{Manifest.permission.CAMERA}, callback);
        module.getPermissionstatus(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, callback);

        // A denial with rationale goes under "Refuse" and one without it under "RefuseAndDontAsk".
        // The granted CAMERA appears in neither list.
        assertEquals(List.of(JSON.parseObject("{\"Authorization\":0}"),
                JSON.parseObject("{\"RefuseAndDontAsk\":[\"android.permission.ACCESS_FINE_LOCATION\","
                        + "\"android.permission.ACCESS_COARSE_LOCATION\"],"
                        + "\"Refuse\":[\"android.permission.RECORD_AUDIO\"]}")), js);
    }

    @Test
    public void settingsScreensOpenAndFallBackToSettingsWhereTheVendorScreenIsMissing() {
        // With activity checking on, starting an intent that no registered activity resolves
        // throws, which is what drives the fallback paths below.
        shadowOf(app).checkActivities(true);
        ComponentName details = new ComponentName("com.android.settings", "com.android.settings.AppDetails");
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Settings");
        // A vendor screen is registered as a component, so only a manufacturer whose path targets
        // it can open it.
        ComponentName startup = ComponentName.unflattenFromString(
                "com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(startup);
        for (String action : new String[]{Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Settings.ACTION_SETTINGS}) {
            ComponentName screen = action.equals(Settings.ACTION_SETTINGS) ? settings : details;
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // The details intent carries a "package:" URI, so its filter needs that data scheme to
            // resolve.
            if (screen == details) {
                filter.addDataScheme("package");
            }
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(screen);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(screen, filter);
        }

        // Opens the app-details screen for this package.
        module.startPermissionActivity();
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        assertEquals("package:" + app.getPackageName(), opened.getDataString());

        // For this manufacturer the auto_start request opens the registered vendor component
        // directly.
        ShadowBuild.setManufacturer("HUAWEI");
        module.openPermission("auto_start");
        assertEquals(startup, shadowOf(page).getNextStartedActivity().getComponent());

        // This manufacturer's vendor screen is not registered, so the request falls back to the
        // general settings action.
        ShadowBuild.setManufacturer("Xiaomi");
        module.openPermission("auto_start");
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
    }

    @Test
    public void brandStatusIsReportedForAKnownBrand() {
        ShadowBuild.setManufacturer("Xiaomi");
        // The mode is set for this app's uid and package, the pair that the status check reads.
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MIUI's "open screens from the background" op, turned off; "show on lock screen" (10020) stays allowed
        shadowOf(ops).setMode(10021, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);

        module.getPermissionStatus(callback);

        // The brand is echoed back. The op set to IGNORED shows as unauthorized with availble
        // false, the op left allowed shows as authorized, and auto_start reports unknown but
        // available.
        assertEquals(List.of(JSON.parseObject("{\"brand\":\"Xiaomi\","
                + "\"auto_start\":{\"status\":\"unknown\",\"availble\":true},"
                + "\"background_open\":{\"status\":\"unauthorized\",\"availble\":false},"
                + "\"lock_screen_display\":{\"status\":\"authorized\",\"availble\":true}}")), js);
    }
}
