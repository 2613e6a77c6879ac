package com.veltebex.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Runtime permission requests through an Activity.
 * <p>
 * Ordinary permissions are asked for in Android's permission dialog. The two special ones,
 * {@link Manifest.permission#SYSTEM_ALERT_WINDOW} and {@link Manifest.permission#MANAGE_EXTERNAL_STORAGE},
 * are granted by the user on their own settings screens, which are opened one after the other first.
 */
public final class XXPermissions {

    /** Added in Android 12; before it they are granted with the install-time Bluetooth permissions. */
    private static final List<String> BLUETOOTH_12 = Arrays.asList(
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE);

    private final Activity mActivity;
    private final List<String> mPermissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        mActivity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        for (String permission : permissions) {
            if (!mPermissions.contains(permission)) {
                mPermissions.add(permission);
            }
        }
        return this;
    }

    /**
     * Answers at once when everything is granted; otherwise asks the user and answers when they are done:
     * {@link OnPermissionCallback#onDenied} for what is still denied, then
     * {@link OnPermissionCallback#onGranted} for what is granted.
     */
    public void request(OnPermissionCallback callback) {
        if (getDenied(mActivity, mPermissions).isEmpty()) {
            callback.onGranted(new ArrayList<>(mPermissions), true);
            return;
        }
        PermissionFragment.request(mActivity, new ArrayList<>(mPermissions), callback);
    }

    public static boolean isGranted(Context context, String... permissions) {
        return getDenied(context, Arrays.asList(permissions)).isEmpty();
    }

    public static List<String> getDenied(Context context, String... permissions) {
        return getDenied(context, Arrays.asList(permissions));
    }

    static List<String> getDenied(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGrantedOne(context, permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private static boolean isGrantedOne(Context context, String permission) {
        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
        }
        if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                    ? isGranted(context, Permission.Group.STORAGE)
                    : Environment.isExternalStorageManager();
        }
        if (BLUETOOTH_12.contains(permission) && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true;
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /** A permission the user grants on its own settings screen rather than in the permission dialog. */
    static boolean isSpecial(String permission) {
        return Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)
                || Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /** What the permission dialog asks for in its place: nothing for a special one; storage before Android 11. */
    static List<String> dialogPermissions(String permission) {
        if (isSpecial(permission)) {
            return Collections.emptyList();
        }
        if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            return Arrays.asList(Permission.Group.STORAGE);
        }
        return Collections.singletonList(permission);
    }

    /**
     * True if one of the permissions is denied and Android will not show its dialog again
     * (the user chose "don't ask again"), as {@link Activity#shouldShowRequestPermissionRationale} reports it.
     */
    public static boolean isDoNotAskAgainPermissions(Activity activity, List<String> permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        for (String permission : getDenied(activity, permissions)) {
            for (String asked : dialogPermissions(permission)) {
                if (!isGrantedOne(activity, asked) && !activity.shouldShowRequestPermissionRationale(asked)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isDoNotAskAgainPermissions(Activity activity, String... permissions) {
        return isDoNotAskAgainPermissions(activity, Arrays.asList(permissions));
    }

    /** Opens this app's details screen in the system settings, where the user can change its permissions. */
    public static void startPermissionActivity(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
