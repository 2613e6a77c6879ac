package com.veltebex.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment without a view that runs one request for {@link XXPermissions} inside the Activity:
 * first the settings screen of each special permission still denied, then the permission dialog
 * for the rest, then the answer to the callback. It removes itself when done.
 */
public final class PermissionFragment extends Fragment {

    public static final String TAG = "XXPermissions";

    private static final int REQUEST_CODE = 0x3F1;

    private List<String> mPermissions;
    private OnPermissionCallback mCallback;
    private final List<String> mSettingsScreens = new ArrayList<>();

    static void request(Activity activity, List<String> permissions, OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.mPermissions = permissions;
        fragment.mCallback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mCallback == null) {
            // re-created by the system after its Activity was: nobody waits for this request any more
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return;
        }
        for (String permission : XXPermissions.getDenied(getActivity(), mPermissions)) {
            if (XXPermissions.isSpecial(permission)) {
                mSettingsScreens.add(permission);
            }
        }
        next();
    }

    /** Opens the next special permission's settings screen; after the last, asks for the rest in the dialog. */
    private void next() {
        Activity activity = getActivity();
        if (!mSettingsScreens.isEmpty()) {
            String action = Manifest.permission.SYSTEM_ALERT_WINDOW.equals(mSettingsScreens.remove(0))
                    ? Settings.ACTION_MANAGE_OVERLAY_PERMISSION
                    : Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION;
            startActivityForResult(new Intent(action, Uri.parse("package:" + activity.getPackageName())), REQUEST_CODE);
            return;
        }
        List<String> asked = new ArrayList<>();
        for (String permission : XXPermissions.getDenied(activity, mPermissions)) {
            asked.addAll(XXPermissions.dialogPermissions(permission));
        }
        if (asked.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            answer();
        } else {
            requestPermissions(asked.toArray(new String[0]), REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // the settings screens give no result: what counts is whether the permission is now granted
        if (requestCode == REQUEST_CODE) {
            next();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            answer();
        }
    }

    private void answer() {
        Activity activity = getActivity();
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        List<String> denied = XXPermissions.getDenied(activity, mPermissions);
        List<String> granted = new ArrayList<>(mPermissions);
        granted.removeAll(denied);
        if (denied.isEmpty()) {
            mCallback.onGranted(granted, true);
            return;
        }
        mCallback.onDenied(denied, XXPermissions.isDoNotAskAgainPermissions(activity, denied));
        if (!granted.isEmpty()) {
            mCallback.onGranted(granted, false);
        }
    }
}
