/*
 * Robolectric tests drive the uni-app push module, Veltebex_Push_Uniapp_Plug_in, and the push
 * client beneath it as the host and Android would call them. Manifest meta-data decides which
 * vendor managers initPushSDK creates, the manufacturer set through ShadowBuild decides which one
 * registerPushSDK uses, and every token or message handed to JS is collected by one JSCallback.
 * setUp resets the client's static state before each test. Work the module delays, such as setting
 * the alias, runs only when a test advances the main looper's clock.
 */
package com.example.veltebex_push_uniapp_plug_in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.hihonor.push.sdk.HonorPushDataMsg;
import com.huawei.hms.push.HmsMessaging;
import com.huawei.hms.push.RemoteMessage;
import com.ixnotia.dmpushsdk.toppushforeign.DMPushManager;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushClient;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushListener;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushManager;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushMessage;
import com.ixnotia.dmpushsdk.toppushforeign.honor.HonorPushMsgReceiver;
import com.ixnotia.dmpushsdk.toppushforeign.huawei.HuaweiPushMsgReceiver;
import com.ixnotia.dmpushsdk.toppushforeign.meizu.MeizuPushMsgReceiver;
import com.ixnotia.dmpushsdk.toppushforeign.utils.DMPushUtil;
import com.ixnotia.dmpushsdk.toppushforeign.vivo.VivoMessageRecevier;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.dcloud.PandoraEntry;

/** The push plug-in's JS methods and activities as the uni-app host and Android call them. */
@RunWith(RobolectricTestRunner.class)
public class PushPlugInTest {

    /**
     * Prefix of the manifest meta-data keys read at init; the vivo API key is the one key below
     * outside it.
     */
    private static final String P = "com.ixnotia.toppush.";

    private Application app;
    private Veltebex_Push_Uniapp_Plug_in module;
    /**
     * Every object the module hands to JS, in arrival order; last() reads the newest, and size
     * checks count deliveries.
     */
    private final List<JSONObject> js = new ArrayList<>();
    /**
     * Both invoke methods record alike, so the tests hold whichever one the module uses; a payload
     * that is not a fastjson JSONObject fails the cast.
     */
    private final JSCallback callback = new JSCallback() {
        @Override
        public void invoke(Object data) {
            js.add((JSONObject) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            js.add((JSONObject) data);
        }
    };

    @Before
    public void setUp() throws Exception {
        // the push client is static: start each test with no managers, listeners or cache
        for (String name : new String[]{"sPushManagers", "sPushListeners"}) {
            // The fields are private statics reached by reflection and cleared in place rather
            // than replaced, so the client's own references stay valid.
            Field field = TopPushClient.class.getDeclaredField(name);
            field.setAccessible(true);
            Object value = field.get(null);
            // sPushManagers is a Map, as managers() also reads it, and sPushListeners is taken to
            // be a List; any other type would fail the cast.
            if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else {
                ((List<?>) value).clear();
            }
        }
        // Clearing the cached message and token stops an earlier test's push from being replayed
        // to a new listener.
        DMPushUtil.setCacheMessage(null);
        DMPushUtil.setCacheToken(null);
        app = RuntimeEnvironment.getApplication();
        module = new Veltebex_Push_Uniapp_Plug_in();
        // The module's WXSDKInstance wraps a fully set-up activity, as the host would provide.
        module.mWXSDKInstance = new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** The app's manifest meta-data, as key/value pairs. */
    private void metaData(String... pairs) {
        Bundle bundle = new Bundle();
        // Pairs alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on the
        // last key.
        for (int i = 0; i < pairs.length; i += 2) {
            bundle.putString(pairs[i], pairs[i + 1]);
        }
        // The bundle replaces any earlier meta-data, so each call must state every key the test
        // needs.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = bundle;
    }

    private void idle(int seconds) {
        // Robolectric's paused main looper runs nothing delayed until its clock is advanced;
        // idle(2) releases the alias that registerPushSDK schedules two seconds later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static Map<String, String> json(String... pairs) {
        // Values are Strings and Map equality compares entries, so json(...) equals a JS payload
        // whose values are equal strings, whatever the map type.
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private Map<String, Object> last() {
        // Throws IndexOutOfBoundsException when nothing has arrived, so tests assert a delivery
        // happened before relying on it.
        return js.get(js.size() - 1).getInnerMap();
    }

    private static Map<String, TopPushManager> managers() throws Exception {
        Field field = TopPushClient.class.getDeclaredField("sPushManagers");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, TopPushManager> map = (Map<String, TopPushManager>) field.get(null);
        return map;
    }

    @Test
    public void initPushSDK_addsOneManagerPerFullyConfiguredVendor() throws Exception {
        metaData(P + "HUAWEI_APP_ID", "toppush10001", P + "MIPUSH_APP_ID", "2882303761",
                P + "VIVO_APP_ID", "toppush105", "com.vivo.push.api_key", "vk", P + "app_id", "toppush104");
        // Only vendors with every required key get a manager; comparing as lists checks the map's
        // order as well as its contents.
        module.initPushSDK();
        // Xiaomi lacks its key; Meizu and OPPO have nothing
        assertEquals(Arrays.asList("huawei", "vivo", "honor"), new ArrayList<>(managers().keySet()));
    }

    @Test
    public void setChannel_isTheChannelOppoRegistrationCreates() {
        ShadowBuild.setManufacturer("OPPO");
        // OPPO needs both key and secret; with the manufacturer set to OPPO, registration goes to
        // this vendor.
        metaData(P + "OPPO_APP_KEY", "ok", P + "OPPO_APP_SECRET", "os");
        module.initPushSDK();
        // setChannel comes before registerPushSDK because the channel is expected to exist once
        // OPPO registers, which the asserts below read back.
        module.setChannel("door", "Door calls", "Calls from the door", NotificationManager.IMPORTANCE_HIGH);
        module.addPushListener(callback);
        module.registerPushSDK("user");

        NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel("door");
        assertEquals("Door calls", channel.getName().toString());
        assertEquals("Calls from the door", channel.getDescription());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        // OPPO's register callback gives the token
        assertEquals("oppo", last().get("brands"));
    }

    @Test
    public void registerPushSDK_registersTheBrandsVendorThenSetsTheAliasTwoSecondsLater() {
        ShadowBuild.setManufacturer("vivo");
        // Huawei is configured too, yet the vivo manufacturer decides which vendor registers.
        metaData(P + "VIVO_APP_ID", "toppush105", "com.vivo.push.api_key", "vk", P + "HUAWEI_APP_ID", "toppush10001");
        module.initPushSDK();
        module.addPushListener(callback);
        module.registerPushSDK("ann@door.example");

        // The token arrives at once as the single payload; the alias does not exist until the
        // looper advances.
        assertEquals(1, js.size());
        assertEquals("vivo", last().get("brands"));
        assertTrue(((String) last().get("token")).startsWith("vivo-"));
        idle(2);
        // The alias is "dmvphone" plus the account with "@" and "." replaced by "_".
        assertEquals("dmvphoneann_door_example", PushClient.getInstance(app).getAlias());
    }

    @Test
    public void aliasRules_prefixAndEmptyAndMalformedAndPending() {
        ShadowBuild.setManufacturer("vivo");
        metaData(P + "VIVO_APP_ID", "toppush105", "com.vivo.push.api_key", "vk");
        module.initPushSDK();
        // An empty account still sets an alias: the bare prefix.
        module.registerPushSDK("");
        module.registerPushSDK("bob"); // ignored: an alias is pending
        idle(2);
        // The bare prefix shows the empty account won over the call made while it waited.
        assertEquals("dmvphone", PushClient.getInstance(app).getAlias());

        module.registerPushSDK("bad name"); // fails the alias check: never sent
        idle(2);
        // The alias stays at the prefix, so a rejected name leaves the earlier alias in place.
        assertEquals("dmvphone", PushClient.getInstance(app).getAlias());
    }

    @Test
    public void addPushListener_deliversWhatCameBeforeItThenLiveMessages() {
        ShadowBuild.setManufacturer("HUAWEI");
        metaData(P + "HUAWEI_APP_ID", "toppush10001");
        module.initPushSDK();
        module.registerPushSDK("ann");
        // Registration happened with no listener, so its token is held rather than lost.
        assertTrue(js.isEmpty());

        // Adding the listener flushes the held token to it at once.
        module.addPushListener(callback);
        assertEquals("huawei", last().get("brands"));
        assertTrue(((String) last().get("token")).startsWith("hms-"));

        Robolectric.buildService(HuaweiPushMsgReceiver.class).create().get().onMessageReceived(new RemoteMessage("{\"door\":1}"));
        // A pass-through message reaches JS with its raw data as content and with title and url as
        // empty strings.
        assertEquals(json("title", "", "content", "{\"door\":1}", "url", ""), last());
    }

    @Test
    public void notificationTap_throughEitherActivity_reachesJsStartsTheHostAndFinishes() {
        module.addPushListener(callback);
        // The deep link carries title, content and url as query parameters.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("veltebexpush://push/message?title=T&content=C&url=U"));
        // The manifest's intent filter for this link must resolve to MessageActivity.
        assertEquals(MessageActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, view).setup().get();
        assertEquals(json("title", "T", "content", "C", "url", "U"), last());
        // After handing the message to JS each activity starts the host's PandoraEntry.
        assertEquals(PandoraEntry.class.getName(), shadowOf(message).getNextStartedActivity().getComponent().getClassName());
        assertTrue(message.isFinishing()); // back from the host leaves rather than landing here again

        // RepeaterActivity reads the url from the extra "URL" in capitals, while JS still gets the
        // key "url".
        Intent extras = new Intent(app, RepeaterActivity.class).putExtra("title", "T2").putExtra("content", "C2").putExtra("URL", "U2");
        RepeaterActivity repeater = Robolectric.buildActivity(RepeaterActivity.class, extras).setup().get();
        assertEquals(json("title", "T2", "content", "C2", "url", "U2"), last());
        assertEquals(PandoraEntry.class.getName(), shadowOf(repeater).getNextStartedActivity().getComponent().getClassName());
        assertTrue(repeater.isFinishing());
    }

    @Test
    public void notificationTap_extrasMissing_reachJsAsEmpty() {
        module.addPushListener(callback);
        Intent titleOnly = new Intent(app, RepeaterActivity.class).putExtra("title", "T3");
        // Missing extras reach JS as empty strings, never as null or an absent key.
        Robolectric.buildActivity(RepeaterActivity.class, titleOnly).setup();
        assertEquals(json("title", "T3", "content", "", "url", ""), last());

        Robolectric.buildActivity(RepeaterActivity.class, new Intent(app, RepeaterActivity.class)).setup();
        assertEquals(json("title", "", "content", "", "url", ""), last());
        assertEquals(2, js.size());
    }

    @Test
    public void vendorReceivers_tokensAndMessagesReachJs() {
        // the app has not set up push (a vendor service started the process): the receiver does
        metaData(P + "HUAWEI_APP_ID", "toppush10001", P + "app_id", "toppush104",
                P + "MEIZU_APP_ID", "toppush11", P + "MEIZU_APP_KEY", "mk");
        module.addPushListener(callback);
        HuaweiPushMsgReceiver huawei = Robolectric.buildService(HuaweiPushMsgReceiver.class).create().get();
        huawei.onMessageReceived(new RemoteMessage("hw data"));
        assertEquals("hw data", last().get("content"));
        // A new Huawei token reaches JS as {brands, token}, the same shape registration gives.
        huawei.onNewToken("hw-token", new Bundle());
        assertEquals(json("brands", "huawei", "token", "hw-token"), last());

        HonorPushMsgReceiver honor = Robolectric.buildService(HonorPushMsgReceiver.class).create().get();
        honor.onNewToken("honor-token");
        assertEquals(json("brands", "honor", "token", "honor-token"), last());
        honor.onMessageReceived(new HonorPushDataMsg("honor data"));
        assertEquals("honor data", last().get("content"));

        new VivoMessageRecevier().onReceiveRegId(app, "vivo-reg");
        assertEquals(json("brands", "vivo", "token", "vivo-reg"), last());

        MeizuPushMsgReceiver meizu = new MeizuPushMsgReceiver();
        // On arrival the message's first two values become title and content.
        meizu.onNotificationArrived(app, new MzPushMessage("MT", "MC", "MS"));
        assertEquals(json("title", "MT", "content", "MC", "url", ""), last());
        // On a click the third value becomes content and the second becomes url, unlike on
        // arrival.
        meizu.onNotificationClicked(app, new MzPushMessage("MT", "MC", "MS"));
        assertEquals(json("title", "MT", "content", "MS", "url", "MC"), last());
        // An alias status reports the meizu brand with an empty token.
        meizu.onSubAliasStatus(app, new SubAliasStatus());
        assertEquals(json("brands", "meizu", "token", ""), last());
        // Eight payloads: two each from Huawei and Honor, one from vivo and three from Meizu.
        assertEquals(8, js.size());
    }

    @Test
    public void unRegisterPushAndUnsetTag_reachTheManagers() {
        ShadowBuild.setManufacturer("Xiaomi");
        metaData(P + "HUAWEI_APP_ID", "toppush10001", P + "MIPUSH_APP_ID", "toppush28", P + "MIPUSH_APP_KEY", "mk");
        module.initPushSDK();
        module.registerPushSDK("ann");
        // Auto-init is switched on first so the assert below proves unRegisterPush turned it off.
        HmsMessaging.getInstance(app).setAutoInitEnabled(true);
        MiPushClient.subscribe(app, "a", null);
        MiPushClient.subscribe(app, "b", null);

        // unsetTag goes through DMPushManager to the Xiaomi client and removes only the named
        // topic.
        DMPushManager.unsetTag(app, "a");
        assertEquals(Arrays.asList("b"), MiPushClient.getAllTopic(app));
        DMPushManager.unRegisterPush(app);
        assertFalse(HmsMessaging.getInstance(app).isAutoInitEnabled());
        assertNull(MiPushClient.getRegId(app));
    }

    @Test
    public void cacheThenFlush_oneSlotEachHandedToTheFirstListenerOnly() {
        TopPushMessage first = new TopPushMessage();
        first.setContent("first");
        TopPushMessage tap = new TopPushMessage();
        tap.setContent("tap");
        // A message of type 2 is delivered as a click, as the clicked: entry below shows, while
        // the untyped one later arrives as pass-through.
        tap.setMessageType(2);
        DMPushManager.receiveMessage(first);
        DMPushManager.receiveMessage(tap); // replaces the cached one
        // With no listener yet the token is cached too, in a slot separate from the message's.
        TopPushClient.onReceiveCID("vivo", "t1");

        List<String> heard = new ArrayList<>();
        TopPushListener listener = new TopPushListener() {
            @Override
            public void onReceivePassThroughMessage(TopPushMessage message) {
                heard.add("pass:" + message.getContent());
            }

            @Override
            public void onNotificationMessageClicked(TopPushMessage message) {
                heard.add("clicked:" + message.getContent());
            }

            @Override
            public void onNotificationMessageArrived(TopPushMessage message) {
                heard.add("arrived:" + message.getContent());
            }

            @Override
            public void onReceiveCID(String brand, String token) {
                heard.add(brand + ":" + token);
            }
        };
        DMPushManager.addPushListener(listener);
        // The first listener gets the cached message, then the cached token, and both slots are
        // emptied.
        assertEquals(Arrays.asList("clicked:tap", "vivo:t1"), heard);

        module.addPushListener(callback); // the cache was emptied by the first listener
        assertTrue(js.isEmpty());
        // A live message goes to every listener: the Java one and JS both receive it.
        DMPushManager.receiveMessage(first);
        assertEquals("pass:first", heard.get(2));
        assertEquals("first", last().get("content"));
    }

    @Test
    public void brandSelection_picksTheBrandsVendorWhenItIsConfigured() {
        // select returns a vendor name, and null managers are enough for it here.
        TopPushClient.Selector selector = new TopPushClient.Selector();
        Map<String, TopPushManager> all = new HashMap<>();
        for (String name : new String[]{"huawei", "honor", "xiaomi", "meizu", "oppo", "vivo"}) {
            all.put(name, null);
        }
        // Brand to expected vendor; samsung maps to null, so no vendor is chosen for a brand
        // outside the list.
        String[][] brandToVendor = {{"HUAWEI", "huawei"}, {"HONOR", "honor"}, {"Redmi", "xiaomi"}, {"Xiaomi", "xiaomi"},
                {"Meizu", "meizu"}, {"OPPO", "oppo"}, {"realme", "oppo"}, {"OnePlus", "oppo"}, {"vivo", "vivo"},
                {"iQOO", "vivo"}, {"samsung", null}};
        for (String[] pair : brandToVendor) {
            assertEquals(pair[0], pair[1], selector.select(all, pair[0]));
        }
        all.remove("honor");
        assertEquals("huawei", selector.select(all, "HONOR")); // Honor phones without Honor push use HMS
        all.remove("vivo");
        // With the vivo vendor gone a vivo phone gets no vendor at all, even though others remain
        // configured.
        assertTrue(selector.selectList(all, "vivo").isEmpty());
    }
}
