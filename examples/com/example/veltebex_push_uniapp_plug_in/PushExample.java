/*
 * Drives the push plug-in the way a uni-app page calls it, under Robolectric. The manufacturer and
 * the app's metadata are set before the module runs, and the module gets a WXSDKInstance over a
 * live Activity before its first JS method. Init, channel setup and registration run in that
 * order, then the main looper is advanced so posted work can finish before the JS callback is
 * attached. Last, a deep-link Intent starts MessageActivity, and the Activity it launches is
 * printed.
 */
package com.example.veltebex_push_uniapp_plug_in;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;

/** The uni-app host's part: a page calls the push plug-in's JS methods; then a notification is tapped. */
@RunWith(RobolectricTestRunner.class)
public class PushExample {

    @Test
    public void run() {
        // a HUAWEI phone; the app's manifest configures HMS push
        ShadowBuild.setManufacturer("HUAWEI");
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("com.ixnotia.toppush.HUAWEI_APP_ID", "toppush10001");
        // The Bundle is written straight into the shadow package manager's stored PackageInfo, so
        // later metadata lookups for this package return the app-ID key.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        Veltebex_Push_Uniapp_Plug_in module = new Veltebex_Push_Uniapp_Plug_in();
        // Assigned directly, before any module call, so the module has the page Activity behind
        // its instance.
        module.mWXSDKInstance = new WXSDKInstance(page);

        module.initPushSDK();
        module.setChannel("door", "Door calls", "Calls from the door", 4);
        module.registerPushSDK("ann@door.example");
        // idleFor moves Robolectric's clock two seconds ahead and runs every task that becomes
        // due, including delayed ones posted by registration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        module.addPushListener(new JSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println("JS received: " + data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                System.out.println("JS received: " + data);
            }
        });

        // The query values are percent-encoded: Uri's query getters return "Visitor at gate" for
        // content and "door/1" for url.
        Intent tap = new Intent(Intent.ACTION_VIEW, Uri.parse("veltebexpush://push/message?title=Door&content=Visitor%20at%20gate&url=door%2F1"));
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, tap).setup().get();
        // Prints the class of the explicit Intent that MessageActivity started while being set up.
        System.out.println("tap started: " + shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
