/*
 * Shared by the phone vendors' push SDK stand-ins (com.huawei.hms.push, com.hihonor.push.sdk,
 * com.vivo.push, com.heytap.msp.push, com.meizu.cloud.pushsdk, com.xiaomi.mipush.sdk), which
 * can't be had here: hands out push tokens, and finds the service or receiver this app declares
 * in its manifest for a vendor action, as a vendor SDK does to call the app back.
 */
package com.veltebex.stubs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.UUID;

public final class VendorPush {

    private VendorPush() {
    }

    /** A new token of the vendor's push service for this app install. */
    public static String token(String vendor) {
        return vendor + "-" + UUID.randomUUID().toString().replace("-", "");
    }

    /** The app's component declared for the action, made as Android would, or null. */
    public static <T> T declared(Context context, String action, Class<T> type, boolean service) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> found = service ? pm.queryIntentServices(intent, 0) : pm.queryBroadcastReceivers(intent, 0);
        for (ResolveInfo info : found) {
            ComponentInfo component = service ? info.serviceInfo : info.activityInfo;
            try {
                Object made = Class.forName(component.name).getDeclaredConstructor().newInstance();
                if (type.isInstance(made)) {
                    return type.cast(made);
                }
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
