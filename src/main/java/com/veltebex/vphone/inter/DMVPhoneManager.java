/*
 * Runs a SIP video-intercom client on top of Linphone. It starts the core service in the app's
 * main process and logs the user in over HTTP to get SIP credentials, which it then registers with
 * the core. It places and answers calls, and trades colon-separated "ControlDevice" text messages
 * with door devices to open doors, learn display names and forward calls. All state sits in one
 * singleton whose fields are shared by the UI thread, Linphone listener callbacks, HTTP callbacks
 * and background threads. Timeouts, heartbeats and call-forward retries run through a main-looper
 * Handler keyed by the MSG_ codes. Results reach apps through one-shot DMCallback fields or
 * listener lists, and settings persist through DMSPUtils keys.
 */
package com.veltebex.vphone.inter;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import com.veltebex.vphone.R;
import com.veltebex.vphone.activity.YiChuangCallActivity;
import com.veltebex.vphone.config.DMCallState;
import com.veltebex.vphone.utils.AppUtils;
import com.veltebex.vphone.utils.DMLogUtils;
import com.veltebex.vphone.utils.DMFileUtils;
import com.veltebex.vphone.http.HttpHelper;
import com.veltebex.vphone.utils.DMSPUtils;
import com.veltebex.vphone.http.PushTask;
import com.veltebex.vphone.http.SdkInitializer;
import com.veltebex.vphone.utils.DMUtils;
import com.veltebex.vphone.http.ToastUtil;
import com.veltebex.vphone.notification.DMNotificationCenter;
import com.veltebex.vphone.entity.VideoDeviceEntity;
import com.veltebex.vphone.entity.network.ApiCallback;
import com.veltebex.vphone.entity.network.Response;
import com.veltebex.vphone.entity.network.SimpleResponse;
import com.veltebex.vphone.entity.network.WhiteUserEntity;
import com.veltebex.vphone.exception.DMException;
import com.veltebex.vphone.handler.Run;
import com.veltebex.vphone.handler.runable.Action;
import com.veltebex.vphone.inter.DMModelCallBack.DMCallStateListener;
import com.veltebex.vphone.inter.DMModelCallBack.DMCallback;
import com.veltebex.vphone.inter.DMModelCallBack.DMEcCalibrationListener;
import com.veltebex.vphone.inter.DMModelCallBack.DMGetDisplayNameListener;
import com.veltebex.vphone.inter.DMModelCallBack.DMHandleListener;
import com.veltebex.vphone.inter.DMModelCallBack.DMMsgListener;
import com.veltebex.vphone.inter.DMModelCallBack.DMOperationCallback;
import com.ixnotia.httplib.IHttpListener;
import com.ixnotia.utils.ChangeServerUtil;
import com.ixnotia.utils.ServerContainer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.linphone.BluetoothManager;
import org.linphone.LinphoneManager;
import org.linphone.LinphonePreference;
import org.linphone.LinphonePreferences;
import org.linphone.LinphoneService;
import org.linphone.LinphoneUtils;
import org.linphone.core.DMVPhoneCoreListenerBase;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.PayloadType;
import org.linphone.core.Reason;
import org.linphone.mediastream.video.AndroidVideoWindowImpl;
import org.linphone.tools.H264Helper;
import org.linphone.tools.OpenH264DownloadHelper;

public final class DMVPhoneManager {


    /**
     * Holder idiom: the JVM builds the single instance the first time getInstance touches this
     * class, under class-initialisation locking, so no explicit synchronisation is needed.
     */
    private static final class InstanceHolder {
        private static final DMVPhoneManager instance = new DMVPhoneManager();
    }

    public static DMVPhoneManager getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * Filled by setupAppContext in the main process, or lazily by getContext from AppUtils when
     * init has not run yet.
     */
    private Context appContext = null;

    /**
     * Static fallback label. The init overloads replace it with the caller's label or the package
     * label, and getAppLabel returns it when the package lookup fails.
     */
    private static String appLabel = "MVDPDemo";

    private String loginAccount = null;

    private String loginCode = null;

    private String appId = null;

    private String appSecret = null;

    private String accessToken = null;

    /**
     * Account type sent with code and appId logins, and persisted as "dm_login_account_type" after
     * a successful HTTP login.
     */
    private int loginAccountType = 1;

    private String voipAccount = null;

    private String voipPassword = null;

    private String displayName = null;

    /**
     * Listener lists are plain ArrayLists. The add methods skip duplicates, and the notify methods
     * iterate them, mostly from a task posted to the UI thread.
     */
    private List<DMCallStateListener> callStateListeners = new ArrayList<DMCallStateListener>();

    private List<DMHandleListener> handleListeners = new ArrayList<DMHandleListener>();

    private List<DMCallback> callbacks = new ArrayList<DMCallback>();

    /**
     * One-shot login result target. It is cleared after a success, or after a failure delivered
     * through MSG_LOGIN_FAIL, so later registration events do not reach it.
     */
    private DMCallback loginCallback = null;

    /**
     * Set true by the registration listener on RegistrationOk, and cleared by failures in
     * notifyLoginResult and before a forced re-login in dialAccount. Background waits poll it.
     */
    private boolean loggedIn = false;

    private List<DMMsgListener> msgListeners = new ArrayList<DMMsgListener>();

    /**
     * One-shot outcome of dialAccount; notifyCallResult fires it once and nulls it.
     */
    private DMCallback callResultCallback = null;

    /**
     * One-shot outcome of openDoorWithCallback. It is resolved either by a device OpenDoorCallback
     * message or by the 10 s MSG_OPENDOOR_OUTOFTIME timeout, whichever comes first.
     */
    private DMCallback openDoorCallback = null;

    /**
     * Internal one-shot callback installed by openDoor when remoteOpenEnabled is set. A failure
     * result starts the HTTP remote-open fallback.
     */
    private DMCallback remoteOpenCallback = null;

    /**
     * True from IncomingReceived or OutgoingInit until CallEnd or CallReleased. It blocks
     * login-expiry checks and live video-setting changes during a call.
     */
    private boolean callInProgress = false;

    /**
     * The outgoing call found by callStateListener, or the incoming call picked by
     * handleIncomingCall. Per-call fields are reset only when this exact call reaches CallEnd.
     */
    private LinphoneCall currentCall;

    private LinphoneChatRoom currentChatRoom;
    private String callRecordName;
    private String callTargetSn;
    /**
     * Caller details taken from SendDevInfo and RequestDevInfo messages: fields 2, 3 and 4 of the
     * split message. clearPendingCall drops them.
     */
    class CallInfo {
        String sipId;
        String deviceSn;
        String displayName;
    }
    private CallInfo currentCallInfo;

    /**
     * A no-argument Handler binds to the looper of the thread that first calls getInstance. It is
     * used only for the delayed Bluetooth re-route.
     */
    private Handler uiHandler = new Handler();

    /**
     * Main-looper handler for all MSG_ codes. It stays null until the action posted in the
     * constructor has run on the UI thread.
     */
    private Handler handler;

    /**
     * Message codes only need to be distinct within this handler; each is posted and removed by
     * what it names.
     */
    private static final int MSG_GET_WHITELIST = 0;

    private static final int MSG_OPENDOOR_OUTOFTIME = 31;

    private final static int MSG_CHECK_CUR_CALL = 30;

    private final static int MSG_PURGE_RECENT_DEVICES = 27;

    private final static int MSG_CALL_FORWARD_TIMEOUT = 32;

    private final static int MSG_CALL_TO_VOIPACCOUNT = 33;

    private final static int MSG_UPLOAD_PUSHTOKEN = 26;

    private final static int MSG_LOGIN_FAIL = 29;

    private final static int MSG_INNERNAL_OPENDOOR_OUTTIME = 34;

    private final static int MSG_CLOSE_REMOTECONTROL = 35;

    private final static int MSG_SHOW_INCOMING = 36;
    private final static int MSG_HEARTBEAT_TIMER = 39;

    private final static int MSG_CALL_FAIL_TIME = 38;

    private final static int MSG_CALL_WAIT_TIMEOUT = 37;

    private int callForwardCount = 0;

    /**
     * 1 sends control text through the SIP server via chat rooms. 2 sends it straight to the peer
     * IP on port 5060. callDeviceByRoute and "local" display-name messages set 2; call end resets
     * it to 1.
     */
    private int networkMode = 1;

    /**
     * IP of the peer reached in local mode. It is taken from the dialled SIP address or from a
     * "|local" display-name message, and cleared at call end and by clearPendingCall.
     */
    private String curPeerIp = null;

    /**
     * 2 after loginWithCode, 3 after loginWithAppId. With 3, uploadPushToken re-uploads even an
     * unchanged token, but only once an access token exists.
     */
    private int loginType = 0;

    /**
     * When true, openDoor always addresses the device by SIP id or domain, even in local network
     * mode.
     */
    private boolean forceRemoteOpen = false;

    /**
     * Set when a call is requested while the core is missing and auto-start is off, so
     * startService still starts the Linphone service.
     */
    private boolean autoStartPending = false;

    private LoginThread loginThread;

    /**
     * Count of created but not destroyed activities. The first creation, at count 0, triggers
     * startLogin.
     */
    private int activityCount = 0;

    private boolean lifeCallBacksRegistered = false;

    /**
     * Count of started but not stopped activities. It is kept in step with lifecycle callbacks and
     * seeded by the five-argument init.
     */
    private int startedActivityCount = 0;

    /**
     * Time of the last startLogin. It gates re-login in the network callback (5 min),
     * checkLoginExpiry (loginValidMs) and setVideoEnabled (10 s).
     */
    private long loginTime = 0;


    /**
     * When true, openDoor first waits up to 3 s for the device's own confirmation before falling
     * back to the HTTP remote open.
     */
    private boolean remoteOpenEnabled = false;

    private int timeoutMs = 5000;

    private boolean keepAliveFlag = false;

    private int remoteOpenType = 2;

    /**
     * Loaded as false from "dm_auto_login" = "0" in the constructor. When false, logins report
     * success without registering with the SIP server.
     */
    private boolean autoLogin = true;

    /**
     * Guards dialAccount against overlapping calls. It is released by callDeviceDirectAfterLogin
     * or by MSG_CALL_WAIT_TIMEOUT 20 s later.
     */
    private boolean callPending = false;

    /**
     * TreeMap keyed by capture time in ms, so iteration runs oldest to newest. Entries older than
     * 19500 ms are dropped by purgeRecentDevices and getOrCreateVideoDevice.
     */
    private Map<Long, VideoDeviceEntity> recentDevices = new TreeMap<Long, VideoDeviceEntity>();

    /**
     * When true, sendTextToSip sends messages for a server address to chatTarget even while logged
     * in.
     */
    private boolean forceServerMsg = false;

    /**
     * SIP address of the last locally routed call. sendTextToSip uses it in place of a server
     * address while not logged in.
     */
    private String chatTarget = null;

    /**
     * Makes applyVideoSettings run once per login cycle. logout resets it so the next registration
     * reapplies the settings.
     */
    private boolean preferencesReady = false;

    private boolean ipv6Enabled = false;

    private Class<? extends Activity> launchActivityClass;

    private String deviceName;
    private boolean recording;

    private String pendingOpenDoorSn;
    private String callVoipAccount;
    private String pendingBrands;
    private String pendingToken;
    private String recordPath;
    private String snapshotPath;

    DMEcCalibrationListener ecCalibrationListener;

    private DMGetDisplayNameListener displayNameListener;

    private DMOperationCallback operationCallback;

    private DMVPhoneManager() {
        // The handler is built inside a UI-thread action, so it is always bound to the main looper
        // no matter which thread first reaches the singleton.
        Run.onUiAsync(new Action() {
            @Override
            public void call() {

                handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            // The token is saved as "dm_push_token" only when the server replies
                            // ret 0. uploadPushToken's unchanged-token check therefore compares
                            // against the last accepted token.
                            case MSG_UPLOAD_PUSHTOKEN: {
                                Log.e("tttt", "setPushToken5");
                                Bundle b = (Bundle) msg.obj;
                                String account = b.getString("loginAccount");
                                String brands = b.getString("brands");
                                final String token = b.getString("token");
                                DMLogUtils.w(TAG, "向服务器注册信息:" + account + brands);
                                HttpHelper.uploadPushToken(account, DMSPUtils.getString("dm_access_token", getContext()), brands, token, new ApiCallback() {

                                    @Override
                                    public void onResult(JSONObject response) {
                                        if (response != null) {
                                            DMLogUtils.d(TAG, response.toString());
                                            if (response.has("ret") && response.optInt("ret") == 0) {
                                                DMSPUtils.put("dm_push_token", token, getContext());
                                            }
                                        }
                                    }
                                });
                            }
                            break;
                            case MSG_LOGIN_FAIL: {
                                // Delivered 1 s after a failing registration by notifyLoginResult.
                                // The callback is nulled so a later state change cannot fire it
                                // twice.
                                if (loginCallback != null) {
                                    DMException exception = (DMException) msg.obj;
                                    loginCallback.setResult(exception.getErrorCode(), exception);
                                    loginCallback = null;
                                }
                            }
                            break;
                            case MSG_SHOW_INCOMING: {
                                LinphoneService service = LinphoneService.getInstance();
                                if (service != null) {
                                    service.onIncomingReceived();
                                }
                            }
                            break;
                            // Sends a heartbeat now and reschedules itself every 120000 ms (2 min)
                            // until removed. notifyLoginResult restarts this loop 2 s after each
                            // successful UI-type-1 login.
                            case MSG_HEARTBEAT_TIMER: {
                                sendHeartbeat();
                                sendEmptyMessageDelayed(MSG_HEARTBEAT_TIMER, 120000);
                            }
                            break;
                            case MSG_CALL_FAIL_TIME: {
                                // Scheduled 60 s after device info arrives. It forgets the
                                // caller's info and peer IP, just as CallEnd or CallReleased does.
                                clearPendingCall();
                            }
                            break;
                            case MSG_CALL_WAIT_TIMEOUT: {
                                // Releases the dialAccount guard 20 s after a dial attempt when no
                                // result has cleared it earlier.
                                callPending = false;
                            }
                            break;
                            case MSG_CHECK_CUR_CALL: {
                                DMLogUtils.d(TAG, "Check current call");
                                // Posted 10 s after answering. If the core then holds no calls, a
                                // CallReleased state is pushed so listeners do not wait on a call
                                // that never came up.
                                if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                                    List<LinphoneCall> calls = LinphoneUtils.getLinphoneCalls(LinphoneManager.getLc());
                                    if (calls == null || calls.size() == 0) {
                                        DMLogUtils.d(TAG, "No current call detected");
                                        DMVPhoneHelper.change(LinphoneCall.State.CallReleased, "No current call detected");
                                    } else {
                                        DMLogUtils.d(TAG, calls.size() + " calls detected first:" + calls.get(0).getRemoteAddress().getUserName());
                                    }
                                }
                            }
                            break;
                            case MSG_GET_WHITELIST:
                            {
                                // The whitelist is fetched only when no access token is stored;
                                // after an appId login the token is present and this case does
                                // nothing.
                                String access_token = DMSPUtils.getString("dm_access_token", getContext());
                                if (access_token == null || access_token.length() <= 0) {
                                    HttpHelper.getWhiteList(getLoginAccount(), loginCode, loginAccountType, new IHttpListener() {

                                        @Override
                                        public void onSuccess(Object obj) {
                                            Response<WhiteUserEntity> res = (Response<WhiteUserEntity>) obj;
                                            handleWhiteList(res);
                                        }

                                        @Override
                                        public void onFail(int failCode, String obj) {

                                        }

                                        // For each entry, the device name and serial are stored
                                        // under its voip account, but only when both that value
                                        // and the account are non-empty. A ret other than 0, empty
                                        // data or a thrown exception stores nothing.
                                        void handleWhiteList(Response<WhiteUserEntity> res) {
                                            try {
                                                if (res == null) {
                                                    return;
                                                }
                                                if (res.ret == 0) {
                                                    List<WhiteUserEntity> aryData = res.data;
                                                    if (aryData == null || aryData.size() == 0) {
                                                        return;
                                                    }
                                                    for (int i = 0; i < aryData.size(); i++) {
                                                        WhiteUserEntity whiteUser = aryData.get(i);
                                                        String device_name = whiteUser.dev_name;
                                                        String virtual_phone_or_mac_address = whiteUser.dev_voip_account;
                                                        String dev_sn = whiteUser.dev_sn;

                                                        if (!TextUtils.isEmpty(device_name)
                                                                && !TextUtils.isEmpty(virtual_phone_or_mac_address)) {
                                                            DMSPUtils.putDisplayName(virtual_phone_or_mac_address, device_name,
                                                                    getContext());
                                                        }
                                                        if (!TextUtils.isEmpty(dev_sn)
                                                                && !TextUtils.isEmpty(virtual_phone_or_mac_address)) {
                                                            DMSPUtils.putDevSn(virtual_phone_or_mac_address, dev_sn,
                                                                    getContext());
                                                        }
                                                    }

                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    });
                                }
                            }

                            break;
                            case MSG_PURGE_RECENT_DEVICES: {
                                purgeRecentDevices();
                            }
                            break;
                            case MSG_OPENDOOR_OUTOFTIME: {
                                // Fires 10 s after openDoorWithCallback. It fails openDoorCallback
                                // with 826, unless an OpenDoorCallback message already resolved
                                // and nulled it.
                                DMLogUtils.d(TAG, "Opendoor time out");
                                notifyOpenDoorResult(826,
                                        new DMException(826, "Open door time out"));
                            }
                            break;
                            case MSG_INNERNAL_OPENDOOR_OUTTIME: {
                                // Fires 3 s after openDoor when remoteOpenEnabled is set. The 826
                                // failure makes remoteOpenCallback run remoteOpenAuto.
                                DMLogUtils.d(TAG, "internal Opendoor time out");
                                notifyRemoteOpenResult(826,
                                        new DMException(826, "Open door time out"));
                            }
                            break;
                            case MSG_CALL_FORWARD_TIMEOUT: {
                                // The device did not answer the call-forward request within 4 s. A
                                // type-5 refuse is sent for that account, and the direct call is
                                // placed 3 s later.
                                DMLogUtils.d(TAG, "Callforward timeout voipaccount:" + DMCurCallData.getCurCallVoipAccount());
                                if (DMCurCallData.getCurCallVoipAccount() != null) {
                                    DMLogUtils.d(TAG, "Callforward timeout to refuse call :");
                                    sendMessageToDevice("ControlDevice:5:" + DMCurCallData.getCurCallVoipAccount() + ":38B86E8C58EA5F1A", DMCurCallData.getCurCallVoipAccount());
                                    sendEmptyMessageDelayed(MSG_CALL_TO_VOIPACCOUNT, 3000);
                                }
                            }
                            break;
                            case MSG_CALL_TO_VOIPACCOUNT: {
                                // Puts the service into call-forward mode, cleared 2 s later by
                                // MSG_CLOSE_REMOTECONTROL. It then dials the device's voip account
                                // with the login account, or "", as the device name.
                                DMLogUtils.d(TAG, "Call to voipaccount:" + DMCurCallData.getCurCallVoipAccount() + "   " + loginAccount);
                                if (DMCurCallData.getCurCallVoipAccount() != null) {
                                    LinphoneService service = LinphoneService.getInstance();
                                    if (service != null) {
                                        service.setCallForward(true);
                                        sendEmptyMessageDelayed(MSG_CLOSE_REMOTECONTROL, 2000);
                                    }
                                    callDeviceDirect(DMCurCallData.getCurCallVoipAccount(), loginAccount == null ? "" : loginAccount);
                                }
                            }
                            break;
                            case MSG_CLOSE_REMOTECONTROL: {
                                clearCallForward();
                            }
                            break;

                        }
                    }
                };

            }
        });

        // Only the stored string "0" disables auto login; a missing value or any other value
        // leaves it enabled.
        String savedAutoLogin = DMSPUtils.getString("dm_auto_login", getContext());
        if ("0".equals(savedAutoLogin)) {
            autoLogin = false;
        }
    }


    /**
     * Keeps the per-call fields in step with Linphone call states. Every callback runs the block
     * at 438, the outgoing-call scan at 442, the CallEnd and CallReleased resets at 457 and 469,
     * and the Bluetooth routing at 482.
     */
    private DMVPhoneCoreListenerBase callStateListener = new DMVPhoneCoreListenerBase() {

        @Override
        public void callState(LinphoneCore lc, final LinphoneCall call, LinphoneCall.State state, final String message) {
            if (state == LinphoneCall.State.IncomingReceived || state == LinphoneCall.State.OutgoingInit) {
                callInProgress = true;
            }

            // Each callback rescans the core and takes the first call in an outgoing state as
            // currentCall. The CallEnd check below can therefore match the call being tracked.
            if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                List<LinphoneCall> calls = LinphoneUtils
                        .getLinphoneCalls(LinphoneManager.getLc());
                for (LinphoneCall c : calls) {
                    if (LinphoneCall.State.OutgoingInit == c.getState()
                            || LinphoneCall.State.OutgoingProgress == c.getState()
                            || LinphoneCall.State.OutgoingRinging == c.getState()
                            || LinphoneCall.State.OutgoingEarlyMedia == c.getState()) {
                        currentCall = c;
                        DMLogUtils.d("-----------cal=" + c.toString());
                        break;
                    }
                }
            }

            // Clears peer and caller data only when the ending call is the tracked one. An
            // unrelated call ending leaves the local route and caller data in place.
            if (call == currentCall && LinphoneCall.State.CallEnd == state) {
                callInProgress = false;
                currentCall = null;
                networkMode = 1;
                callTargetSn = null;
                curPeerIp = null;
                DMCurCallData.clearData();
                chatTarget = null;
                displayNameListener = null;
            }


            // Runs for any call ending, tracked or not. It stops a recording started by
            // startRecord and drops caller info through clearPendingCall.
            if (LinphoneCall.State.CallEnd == state
                    || LinphoneCall.State.CallReleased == state) {
                callInProgress = false;
                networkMode = 1;
                callTargetSn = null;
                displayNameListener = null;
                chatTarget = null;
                if (recording) {
                    call.stopRecording();
                }
                recording = false;
                clearPendingCall();
            }
            // Routes audio to a Bluetooth headset when media starts, and again 500 ms later.
            if (state == LinphoneCall.State.StreamsRunning
                    && BluetoothManager.getInstance().isBluetoothHeadsetAvailable()) {
                BluetoothManager.getInstance().routeAudioToBluetooth();
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BluetoothManager.getInstance().routeAudioToBluetooth();
                    }
                }, 500);
            }
        }
    };

    private boolean networkLost = false;
    /**
     * Session validity for checkLoginExpiry, 2 h by default. A value of 0 or below falls back to
     * 7200000 ms, which is also 2 h.
     */
    private long loginValidMs = 2 * 60 * 60 * 1000;

    /**
     * Maps core registration states to login results. RegistrationOk gives 0. Failures give 9 for
     * BadCredentials, Unauthorized or IOError and 1 otherwise. Progress, None and Cleared give 6,
     * 7 and 8, and any other state gives 5.
     */
    private DMVPhoneCoreListenerBase registrationListener = new DMVPhoneCoreListenerBase() {

        @Override
        public void registrationState(final LinphoneCore lc, LinphoneProxyConfig cfg,
                                      LinphoneCore.RegistrationState state, String smessage) {
            DMLogUtils.d("registrationState", "---------登录监听回调,state=" + state + ",smessage=" + smessage);
            DMLogUtils.w("DMVPhoneManager", smessage);

            if (state == LinphoneCore.RegistrationState.RegistrationOk) {
                DMGlobalValue.setLoginSuccess(true, getContext());
                loggedIn = true;

                // Video settings are applied on the first registration result, success or failure,
                // because applyVideoSettings itself skips repeat calls.
                applyVideoSettings();
                notifyLoginResult(0, null);

            } else if (state == LinphoneCore.RegistrationState.RegistrationFailed) {

                applyVideoSettings();
                loggedIn = false;
                DMGlobalValue.setLoginSuccess(false, getContext());
                if (cfg.getError() == Reason.BadCredentials) {
                    DMException ex = new DMException(9,
                            "onFailure: Bad Credentials");
                    notifyLoginResult(9, ex);
                } else if (cfg.getError() == Reason.Unauthorized) {
                    DMException ex = new DMException(9,
                            "onFailure: Unauthorized");
                    notifyLoginResult(9, ex);
                } else if (cfg.getError() == Reason.IOError) {
                    DMException ex = new DMException(9,
                            "onFailure: IOError");
                    notifyLoginResult(9, ex);
                } else {
                    DMException ex = new DMException(1,
                            "login: onFailure");
                    notifyLoginResult(1, ex);

                }

            } else if (state == LinphoneCore.RegistrationState.RegistrationProgress) {
                // Progress carries an exception but code 6, which notifyLoginResult excludes when
                // clearing loggedIn. An ongoing refresh therefore does not count as a logout.
                DMException ex = new DMException(6,
                        "login: In the registration process");
                notifyLoginResult(6, ex);

            } else if (state == LinphoneCore.RegistrationState.RegistrationNone) {
                DMException ex = new DMException(7,
                        "login: none registration");
                notifyLoginResult(7, ex);

            } else if (state == LinphoneCore.RegistrationState.RegistrationCleared) {
                DMException ex = new DMException(8,
                        "login: registration cleared");
                notifyLoginResult(8, ex);

            } else {
                DMException ex = new DMException(5,
                        "login: unknow Error");
                notifyLoginResult(5, ex);

            }

        }
    };


    /**
     * Serialises setVideoWindow calls from resumeVideo and pauseVideo; other setVideoWindow
     * callers do not take it.
     */
    private final Object callbackLock = new Object();

    private long lastEventTime = 0L;


    private static final String TAG = "DMVPhoneManager";


    private SurfaceView previewSurface;

    private SurfaceView renderSurface;

    private AndroidVideoWindowImpl videoWindow;


    private LinphonePreferences preferences;

    public Handler getHandler() {
        return handler;
    }

    /**
     * Returns 823 when the device CPU ABI is not in DMUtils' supported list. A null context falls
     * back to getContext. In a non-main process it returns 0 without initialising anything.
     */
    int init(Context context) {
        if (!DMUtils.getSupportedCpuAbis().contains(Build.CPU_ABI)) {
            return 823;
        }
        if (context == null) {
            context = getContext();
        }
        if (!setupAppContext(context)) {
            Log.e("DMVPhoneManager", "enter the service process!");
            return 0;
        }
        appLabel = getAppLabel(context, context.getPackageName());
        // Default surface and auto-accept flags, later read by other parts of the SDK; the
        // overloads below let the caller choose them.
        DMSPUtils.put("dm_hasSurface", true, context);
        DMSPUtils.put("dm_autoAccept", false, context);
        initSdkCore(context);
        return 0;
    }

    int init(Context context, String label) {
        if (!DMUtils.getSupportedCpuAbis().contains(Build.CPU_ABI)) {
            return 823;
        }
        if (context == null) {
            context = getContext();
        }
        if (!setupAppContext(context)) {
            Log.e("DMVPhoneManager", "enter the service process!");
            return 0;
        }
        appLabel = label;
        DMSPUtils.put("dm_hasSurface", true, context);
        DMSPUtils.put("dm_autoAccept", false, context);
        initSdkCore(context);
        return 0;
    }

    int init(Context context, String label, boolean hasSurface, boolean autoAccept) {
        if (!DMUtils.getSupportedCpuAbis().contains(Build.CPU_ABI)) {
            return 823;
        }
        if (context == null) {
            context = getContext();
        }
        if (!setupAppContext(context)) {
            Log.e("DMVPhoneManager", "enter the service process!");
            return 0;
        }
        appLabel = label;
        DMSPUtils.put("dm_hasSurface", hasSurface, context);
        DMSPUtils.put("dm_autoAccept", autoAccept, context);
        initSdkCore(context);
        return 0;
    }

    /**
     * Seeding both activity counters lets an app that calls init after its first activity exists
     * avoid a second startLogin at the next onActivityCreated, because that only logs in at count
     * 0.
     */
    int init(Context context, String label, boolean hasSurface, boolean autoAccept, int activityCount) {
        Log.e("bensontest", "android.os.Build.CPU_ABI：" + Build.CPU_ABI);
        if (!DMUtils.getSupportedCpuAbis().contains(Build.CPU_ABI)) {
            return 823;
        }
        if (context == null) {
            context = getContext();
        }
        if (!setupAppContext(context)) {
            Log.e("DMVPhoneManager", "enter the service process!");
            return 0;
        }
        appLabel = label;
        DMSPUtils.put("dm_hasSurface", hasSurface, context);
        DMSPUtils.put("dm_autoAccept", autoAccept, context);
        this.activityCount = activityCount;
        this.startedActivityCount = activityCount;
        initSdkCore(context);
        return 0;
    }

    /**
     * Stores the context and marks the SDK initialised only in the main process. The login methods
     * return 805 until this flag is set.
     */
    private boolean setupAppContext(Context context) {
        if (!isMainProcess(context)) {
            Log.e("DMVPhoneManager", "enter the service process!");
            return false;
        }
        this.appContext = context;
        DMGlobalValue.setInitialization(true, getContext());
        return true;
    }

    /** Returns true when running in the app's main process. */
    private boolean isMainProcess(Context context) {
        // The name is compared with the package name, ignoring case. A process with no matching
        // entry yields null and counts as not main.
        String processName = getProcessName(context, android.os.Process.myPid());
        Log.d("DMVPhoneManager", "process app name : " + processName);
        return processName != null && processName.equalsIgnoreCase(context.getPackageName());
    }

    /**
     * Walks the running processes for the given pid and returns that entry's process name. An
     * exception on one entry skips it, and null comes back when no entry matches.
     */
    private String getProcessName(Context context, int pid) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = activityManager.getRunningAppProcesses().iterator();
            PackageManager packageManager = context.getPackageManager();
            while (iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo info = iterator.next();
                try {
                    if (info.pid == pid) {
                        packageManager.getApplicationLabel(packageManager.getApplicationInfo(info.processName, 128));
                        return info.processName;
                    }
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    /**
     * Order: install the OpenH264 library, load config, set core log collection, start the
     * Linphone service, register the network and activity callbacks once, then hand the context to
     * SdkInitializer.
     */
    public void initSdkCore(Context context) {

        installOpenH264();
        ConfigManager.getInstance().init(context);

        if (LinphoneCoreFactory.instance() != null) {
            if (DMLogUtils.getLogSwitch()) {
                LinphoneCoreFactory.instance().enableLogCollection(true);
            } else {
                LinphoneCoreFactory.instance().enableLogCollection(false);
            }
        }

        getContext();

        startService(context);

        // The flag keeps repeated initSdkCore calls, for example from onPushReceived or checkInit,
        // from stacking duplicate network and lifecycle callbacks.
        if (!lifeCallBacksRegistered) {
            lifeCallBacksRegistered = true;
            registerNetworkCallback();
            registerActivityLifecycleCallback();
        }

        SdkInitializer.getInstance().init(context);
    }

    /**
     * Re-logs in when a network becomes available after a loss or a stale login. A missing
     * permission or missing class is caught, and only a log line is written.
     */
    private void registerNetworkCallback() {
        String pr = "not granted the permissions: android.permission.CHANGE_NETWORK_STATE";
        try {
            ConnectivityManager con = (ConnectivityManager) getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (con != null) {
                con.requestNetwork(new NetworkRequest.Builder().build(),
                        new ConnectivityManager.NetworkCallback() {

                            @Override
                            public void onAvailable(Network network) {
                                super.onAvailable(network);

                                DMLogUtils.d("NetworkCallback", "NetworkCallback startService...");
                                if (DMGlobalValue.isLoginSuccess(getContext())) {
                                    // Re-login needs a previous success plus more than 300000 ms
                                    // since the last startLogin, or a recorded loss. Example: 6
                                    // min since login gives 360000 > 300000, so it re-logs in. 2
                                    // min with no loss skips it.
                                    if ((System.currentTimeMillis() > loginTime && System.currentTimeMillis() - loginTime > 300000)
                                            || networkLost) {
                                        startLogin();
                                        networkLost = false;
                                    } else {
                                        DMLogUtils.d("NetworkCallback", "NetworkCallback do not startService...");
                                    }
                                }

                            }

                            @Override
                            public void onLosing(Network network, int maxMsToLive) {
                                DMLogUtils.d("NetworkCallback", "NetworkCallback onLosing");
                                networkLost = true;
                                super.onLosing(network, maxMsToLive);
                            }

                            @Override
                            public void onLost(Network network) {
                                DMLogUtils.d("NetworkCallback", "NetworkCallback onLost");
                                networkLost = true;
                                super.onLost(network);
                            }

                            @Override
                            public void onUnavailable() {
                                DMLogUtils.d("NetworkCallback", "NetworkCallback onUnavailable");
                                networkLost = true;
                                super.onUnavailable();
                            }
                        });
            }
            return;
        } catch (NoClassDefFoundError ew) {
            pr = "registNetWordCallBack NoClassDefFoundError";

        } catch (SecurityException es) {

        }
        DMLogUtils.d("DMVPhoneManager", pr);
    }

    /**
     * The cast requires getContext to return the Application object.
     */
    private void registerActivityLifecycleCallback() {
        ((Application) getContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                DMLogUtils.w(TAG, "ApplicationLife onActivityCreated count=" + activityCount);
                // The first activity created while the count is 0 starts a login. Later activities
                // only increment the count.
                if (activityCount == 0) {
                    startLogin();
                }
                activityCount++;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                DMLogUtils.w(TAG, "ApplicationLife onActivityStarted count2=" + startedActivityCount);
                startedActivityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                DMLogUtils.w(TAG, "ApplicationLife onActivityStopped count2=" + startedActivityCount);
                startedActivityCount--;

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                DMLogUtils.w(TAG, "ApplicationLife onActivityDestroyed count=" + activityCount);
                activityCount--;

            }
        });
    }

    /**
     * Re-logs in when the stored login is older than loginValidMs, default 2 h, but never while
     * callInProgress is set. setKeepAlivePeriod also triggers this check.
     */
    public void checkLoginExpiry() {
        Log.e("DMVPhoneManager", "appLifeStartDMVPhone cur:" + System.currentTimeMillis() + "  loginT:" + loginTime);
        if (!callInProgress) {
            if (DMGlobalValue.isLoginSuccess(getContext())
                    && System.currentTimeMillis() - loginTime > (loginValidMs <= 0 ? 7200000 : loginValidMs)) {
                startLogin();
            }
        }

    }

    public void setLoginValidMs(long loginValidMs) {
        this.loginValidMs = loginValidMs;
    }

    public void startLogin() {
        Log.e("DMVPhoneManager", "startDMVPhone " + autoLogin);
        // With auto login off and local account deletion on, it only clears SIP accounts through a
        // clear-only LoginThread and does not register.
        if (!autoLogin && deleteLocalSipAccount) {
            restartService();
            DMLogUtils.i("auto login is disable");
            return;
        }
        loginTime = System.currentTimeMillis();

        // loginTime is stamped and the service started before the loginOnStart check, so even a
        // skipped login resets the network-callback and expiry timers.
        DMVPhoneModel.startDMService(getContext());
        if (!loginOnStart) {
            DMLogUtils.i("startDMVPhone not need login");
            return;
        }

        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        // Re-registering during an active call would clear the accounts the call depends on, so
        // the login is skipped.
        if (lc != null && lc.getCurrentCall() != null) {
            DMLogUtils.i("startDMVPhone, now have call do not try login");
            return;
        }
        loginWithCallback(getContext(), null);
    }

    /**
     * Reloads stored SIP credentials and starts the login thread. If appId, secret and token are
     * all stored, recent call notifications are fetched once per hasReceiveRecentMsg cycle.
     * Returns 805 before init, else 0.
     */
    private int loginWithCallback(Context context, DMCallback callback) {
        if (!DMGlobalValue.isInitialization(getContext())) {
            DMLogUtils.d(TAG, "Please init sdk first!");
            return 805;
        }
        this.loginCallback = callback;
        voipAccount = DMSPUtils.getString("voip_account", getContext());
        voipPassword = DMSPUtils.getString("voip_pwd", getContext());
        startLoginThread();
        String storedAppId = DMSPUtils.getString("dm_appid", getContext());
        String storedSecret = DMSPUtils.getString("dm_appsecret", getContext());
        String storedToken = DMSPUtils.getString("dm_access_token", getContext());
        if (storedAppId != null && storedAppId.length() > 0 && storedSecret != null && storedSecret.length() > 0
                && storedToken != null && storedToken.length() > 0) {
            if (!DMNotificationCenter.hasReceiveRecentMsg) {
                DMNotificationCenter.getRecentCallNotification(storedToken);
            } else {
                DMLogUtils.d(TAG, "has receive recent msg, do not get recent msg again");
            }
        }
        return 0;
    }

    private boolean loginOnStart = true;

    public void setLoginOnStart(boolean loginOnStart) {
        this.loginOnStart = loginOnStart;
    }

    /**
     * Only UI type 1 opens the call screen, with the serial as account; other UI types do nothing.
     * A null context or empty serial logs an error and returns.
     */
    public void enterCallActivity(Context c, String deviceName, String sn) {
        if (c == null || sn == null || sn.length() <= 0) {
            Log.e("DMVPhoneManager", "enterCallActivity err:" + c + " " + deviceName + " " + sn);
            return;
        }

        int uiType = DMSPUtils.getInt("dm_uitype", c).intValue();
        if (uiType == 1) {
            Intent intent = new Intent(c, YiChuangCallActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("account", sn);
            intent.putExtra("name", deviceName);
            c.startActivity(intent);
        }
    }
    public void setUiType(int uiType) {

        DMSPUtils.put("dm_uitype", uiType, getContext());
    }
    public int getUiType() {
        return DMSPUtils.getInt("dm_uitype", getContext());
    }

    /**
     * A clear-only LoginThread removes every SIP account and auth info without registering a new
     * one, leaving the client unregistered.
     */
    public void restartService() {
        startService(getContext());
        synchronized (this) {
            loginThread = new LoginThread(true);
            loginThread.start();
        }
    }

    private boolean deleteLocalSipAccount = true;
    public void setDeleteLocalSipAccount(boolean deleteLocalSipAccount) {
        this.deleteLocalSipAccount = deleteLocalSipAccount;
    }

    /**
     * Background registration worker. It waits for the service, refreshes core listeners, wipes
     * existing accounts and, unless clearOnly, adds one TCP account from the current voip
     * credentials.
     */
    private class LoginThread extends Thread {

        private boolean clearOnly;

        public LoginThread(boolean clearOnly) {
            this.clearOnly = clearOnly;
        }

        @Override
        public void run() {
            // Polls every 300 ms until the service reports ready. An interrupt turns into a
            // RuntimeException that ends the thread.
            while (!LinphoneService.isReady()) {
                try {
                    sleep(300);
                } catch (InterruptedException e) {
                    throw new RuntimeException("waiting thread sleep() has been interrupted");
                }
            }
            // IPv6 is switched off in Linphone preferences only below API 34, outside UI type 1,
            // and when setIpv6Enabled(true) was called.
            if (android.os.Build.VERSION.SDK_INT < 34 && getUiType() != 1 && ipv6Enabled) {
                Log.e("DMVPhoneManager", "isUsing ipv6:" + LinphonePreference.instance().isUsingIpv6());
                LinphonePreference.instance().useIpv6(false);
            }
            if (clearOnly) {
                clearAccounts();
                return;
            }
            setLaunchActivity();
            LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
            if (lc != null) {
                // Removing before adding keeps exactly one registration of each listener on the
                // core across repeated logins.
                lc.removeListener(registrationListener);
                lc.addListener(registrationListener);
                lc.removeListener(callStateListener);
                lc.addListener(callStateListener);
            }
            // Old accounts are deleted first, so after saving exactly one proxy config, the new
            // one, remains.
            clearAccounts();

            // With both credentials empty, the accounts stay cleared and nothing registers.
            if ("".equals(getVoipAccount()) && "".equals(getVoipPassword())) {
                return;
            }
            ConfigManager.getInstance().init(getContext());
            String identity = getVoipAccount();
            String user_password = getVoipPassword();
            String domain = ConfigManager.getInstance().getVideoServerIp() + ":"
                    + ConfigManager.getInstance().getVideoServerPort();
            saveAccountSafely(identity, user_password, domain);
            loginThread = null;
        }
    }

    /**
     * Wraps sendAccountConfig and prints a LinphoneCoreException instead of letting it end the
     * login thread.
     */
    private void saveAccountSafely(String identity, String user_password, String domain) {
        try {
            sendAccountConfig(identity, user_password, domain);
        } catch (LinphoneCoreException e) {
            e.printStackTrace();

        }
    }

    /**
     * Builds the account with username and user id both set to the voip account, the configured
     * expiry, an optional display name and TCP transport. Without a live core it returns silently.
     */
    private void sendAccountConfig(String identity, String password, String domain) throws LinphoneCoreException {
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc == null) {
            return;
        }
        LinphonePreference.AccountBuilder builder = new LinphonePreference.AccountBuilder(lc);
        builder.setUsername(identity);
        builder.setUserId(identity);
        builder.setPassword(password);
        builder.setDomain(domain);
        builder.setExpires(ConfigManager.getInstance().getExpire());
        if (getDisplayName() != null) {
            builder.setDisplayName(getDisplayName());
        }
        builder.setTransport(LinphoneAddress.TransportType.LinphoneTransportTcp)
                .saveNewAccount();
    }

    /**
     * Deletes every preference account, auth info and proxy config, then refreshes registrations.
     * Any exception is printed and the remaining steps are skipped.
     */
    protected void clearAccounts() {
        LinphonePreference prefs = LinphonePreference.instance();
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        try {
            int count = prefs.getAccountCount();
            Log.e(TAG, "delete count before:" + count);
            // Always deletes index 0 and re-reads the count, so the loop ends even though the
            // indices shift after each delete.
            while (count > 0) {
                prefs.deleteAccount(0);
                count = prefs.getAccountCount();
            }
            Log.e(TAG, "delete count after:" + prefs.getAccountCount());
            if (lc != null) {
                Log.e(TAG, "AuthInfos count:" + (lc.getAuthInfosList() == null ? " null" : lc.getAuthInfosList().length));
                lc.clearAuthInfos();
                Log.e(TAG, "clear AuthInfos");
                Log.e(TAG, "AuthInfos count2:" + (lc.getAuthInfosList() == null ? " null" : lc.getAuthInfosList().length));
                LinphoneProxyConfig prxCfg[] = lc.getProxyConfigList();
                for (LinphoneProxyConfig proxyCfg : prxCfg) {
                    LinphoneManager.getLc().removeProxyConfig(proxyCfg);
                }

            }
            prefs.getLc().refreshRegisters();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Returns 809 with no context and 601 with no core. When logged in, it clears the accounts and
     * stored credentials and notifies the server; in every case it resets preferencesReady and
     * returns 0.
     */
    int logout() {
        if (getContext() == null) {
            return 809;
        }
        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() == null) {
            return 601;
        }

        if (DMGlobalValue.isLoginSuccess(getContext())) {


            clearAccounts();

            DMGlobalValue.setLoginSuccess(false, getContext());
            try {
                if (getContext() != null) {
                    // The service is stopped 500 ms later on a separate thread, after
                    // clearAccounts has refreshed the registrations.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                                getContext().stopService(new Intent(Intent.ACTION_MAIN)
                                        .setClass(getContext(), LinphoneService.class));
                            } catch (InterruptedException e) {

                                e.printStackTrace();
                            }

                        }
                    }).start();
                }
            } catch (IllegalArgumentException iae) {
                DMLogUtils.d(TAG, "exit erro");
            }

            // Blanking the stored credentials makes loginWithStoredToken's reuse check fail, so
            // the next login goes to the server.
            DMSPUtils.put("voip_account", "", getContext());
            DMSPUtils.put("voip_pwd", "", getContext());
            voipAccount = null;
            voipPassword = null;
            DMSPUtils.put("dm_loginaccount", "", getContext());
            String access_token = DMSPUtils.getString("dm_access_token", getContext());
            String pushtoken = DMSPUtils.getString("dm_push_token", getContext());
            if (access_token != null && access_token.length() > 0) {
                // The stored push token is cleared on success and on failure, so uploadPushToken
                // sends the token again after the next login.
                HttpHelper.logout(access_token, pushtoken, new IHttpListener() {

                    @Override
                    public void onSuccess(Object obj) {
                        SimpleResponse res = (SimpleResponse) obj;
                        handleLogoutResponse(res);
                    }

                    @Override
                    public void onFail(int failCode, String obj) {
                        DMLogUtils.d(TAG, "logout fail:" + failCode + "  " + obj);
                        DMSPUtils.put("dm_push_token", "", getContext());
                    }

                    void handleLogoutResponse(SimpleResponse res) {
                        DMLogUtils.d(TAG, "logout success:" + res.ret + "  " + res.msg);
                        DMSPUtils.put("dm_push_token", "", getContext());
                    }

                });
            }
        }
        preferencesReady = false;
        return 0;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Reloads from storage whenever the field is null or empty, so an empty stored value is read
     * on every call.
     */
    public String getLoginAccount() {

        if (loginAccount == null || "".equals(loginAccount)) {
            loginAccount = DMSPUtils.getString("dm_loginaccount",
                    getContext());
        }
        return loginAccount;
    }

    public String getVoipAccount() {
        if (voipAccount == null || "".equals(voipAccount)) {
            voipAccount = DMSPUtils.getString("voip_account", getContext());
        }
        return voipAccount;
    }

    public String getVoipPassword() {
        if (voipPassword == null || "".equals(voipPassword)) {
            voipPassword = DMSPUtils.getString("voip_pwd", getContext());
        }
        return voipPassword;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Falls back to AppUtils' application context until init stores one, and caches that value.
     */
    public Context getContext() {
        if (appContext == null) {
            appContext = AppUtils.getApplicationContext();
        }
        return appContext;
    }

    public void reloadConfig(Context context) {
        ConfigManager.getInstance().init(context);
    }


    void addCallStateListener(DMCallStateListener listener) {

        if (!callStateListeners.contains(listener)) {
            callStateListeners.add(listener);
        }
    }

    void removeCallStateListener(DMCallStateListener listener) {

        callStateListeners.remove(listener);
    }

    /**
     * Calibration result handler. It routes audio back to the receiver and saves any delay of 0 or
     * more. The app listener is always called with status 0 and the raw delay, including -1.
     */
    private DMVPhoneCoreListenerBase ecCalibrationCoreListener = new DMVPhoneCoreListenerBase() {


        @Override
        public void ecCalibrationStatus(LinphoneCore lc, LinphoneCore.EcCalibratorStatus status, int delay_ms, Object data) {
            LinphoneManager.getInstance().routeAudioToReceiver();
            if (delay_ms > -1) {
                saveEchoDelay(delay_ms);
            }
            if (ecCalibrationListener != null) ecCalibrationListener.onEcCalibration(0, delay_ms);
        }
    };

    /**
     * Stores the listener before starting, so the core callback can find it; start failures are
     * only logged.
     */
    public void startEcCalibration(DMEcCalibrationListener listener) {

        try {
            ecCalibrationListener = listener;
            LinphoneManager.getInstance().startEcCalibration(ecCalibrationCoreListener);

        } catch (Exception e) {
            Log.e("bensontest", "Unable to calibrate EC:" + e.getLocalizedMessage());

        }

    }

    /**
     * Ignores null and already-registered callbacks. Every registered callback receives each login
     * result from notifyLoginResult.
     */
    void addCallback(DMCallback callback) {

        if (!callbacks.contains(callback) && callback != null) {
            callbacks.add(callback);
        }
    }

    void removeCallback(DMCallback callback) {

        callbacks.remove(callback);
    }

    void addHandleListener(DMHandleListener listener) {

        if (!handleListeners.contains(listener)) {
            handleListeners.add(listener);
        }
    }


    void addMsgListener(DMMsgListener listener) {

        if (!msgListeners.contains(listener)) {
            msgListeners.add(listener);
        }
    }

    void removeMsgListener(DMMsgListener listener) {

        msgListeners.remove(listener);

    }

    public void setOperationCallback(DMOperationCallback callback) {
        operationCallback = callback;
    }


    /**
     * Accepts status 0 or 806. The render surface is placed on top as a media overlay above the
     * preview, and the Linphone video window is built from both surfaces.
     */
    int setVideoSurfaces(SurfaceView previewSurface2, SurfaceView renderSurface2) {

        int code = DMGlobalValue.checkStatus(getContext());
        if (code != 0 && code != 806) {
            return code;
        }

        this.previewSurface = previewSurface2;
        this.renderSurface = renderSurface2;

        previewSurface2.setZOrderOnTop(false);
        this.renderSurface.setZOrderOnTop(true);
        this.renderSurface.setZOrderMediaOverlay(true);

        videoWindow = new AndroidVideoWindowImpl(this.previewSurface, this.renderSurface,
                new AndroidVideoWindowImpl.VideoWindowListener() {


                    @Override
                    public void onVideoRenderingSurfaceReady(
                            AndroidVideoWindowImpl vw, SurfaceView surface) {
                        // The core's video window tracks the rendering surface's lifetime: it is
                        // attached when the surface is ready and detached when it is destroyed.
                        setVideoWindow(vw);
                        Log.d(TAG, "RenderingSurfaceReady");
                    }

                    @Override
                    public void onVideoRenderingSurfaceDestroyed(
                            AndroidVideoWindowImpl vw) {
                        setVideoWindow(null);
                        Log.d(TAG, "RenderingSurfaceDestroyed");
                    }

                    @Override
                    public void onVideoPreviewSurfaceReady(
                            AndroidVideoWindowImpl vw, SurfaceView surface) {
                        Log.d(TAG, "PreviewSurfaceReady");

                        // The surface handed to this callback replaces renderSurface and becomes
                        // the core's preview window.
                        renderSurface = surface;
                        try {
                            setPreviewWindow(renderSurface);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw) {
                        Log.d(TAG, "PreviewSurfaceDestroyed");
                        setPreviewWindow(null);
                    }
                });
        return 0;
    }

    /**
     * Does nothing when the core is gone, so surface callbacks that arrive after teardown are
     * harmless.
     */
    void setPreviewWindow(final SurfaceView sv) {

        LinphoneCore core = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (core != null) {
            core.setPreviewWindow(sv);
        }
    }

    void setVideoWindow(AndroidVideoWindowImpl vWindow) {

        LinphoneCore core = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (core != null) {
            try {
                core.setVideoWindow(vWindow);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The preview surface must be a GLSurfaceView, because of the cast. GL rendering resumes
     * before the video window is reattached to the core.
     */
    void resumeVideo() {
        SurfaceView surface = this.previewSurface;
        if (surface != null) {
            ((GLSurfaceView) surface).onResume();
        }
        if (videoWindow != null) {
            synchronized (callbackLock) {
                setVideoWindow(videoWindow);
            }
        }
    }

    /**
     * Detaches the video window from the core before pausing GL rendering, the reverse of
     * resumeVideo.
     */
    void pauseVideo() {
        if (videoWindow != null) {
            synchronized (callbackLock) {
                setVideoWindow(null);
            }
        }
        SurfaceView surface = this.previewSurface;
        if (surface != null) {
            ((GLSurfaceView) surface).onPause();
        }
    }

    /**
     * Releases the Linphone window and forgets both surfaces. A later setVideoSurfaces call must
     * build a new window.
     */
    void releaseVideo() {
        AndroidVideoWindowImpl window = this.videoWindow;
        if (window != null) {
            window.release();
            this.videoWindow = null;
        }
        SurfaceView surface = this.previewSurface;
        if (surface != null) {
            surface.setOnTouchListener(null);
            this.previewSurface = null;
        }
        renderSurface = null;
    }


    /**
     * Stores the given SIP credentials in memory and in preferences and starts registration
     * directly, without any HTTP login. Returns 805 before init.
     */
    int loginWithVoipAccount(final String account, String password, Context context, DMCallback callback) {

        if (!DMGlobalValue.isInitialization(getContext())) {
            DMLogUtils.d(TAG, "Please init sdk first!");
            return 805;
        }

        this.loginCallback = callback;
        voipAccount = account;
        voipPassword = password;

        DMSPUtils.put("voip_account", account, getContext());
        DMSPUtils.put("voip_pwd", voipPassword, getContext());

        startLoginThread();
        return 0;
    }

    /**
     * Returns 824 on a null account, code or callback. The stored token is blanked and appId and
     * secret are nulled, so the reuse check in loginWithStoredToken fails and a server login
     * always follows.
     */
    int loginWithCode(String account, String code, int accountType, Context context, DMCallback callback) {

        if (!DMGlobalValue.isInitialization(getContext())) {
            DMLogUtils.d(TAG, "Please init sdk first!");
            return 805;
        }

        if (account == null || code == null || callback == null) {
            return 824;
        }

        loginType = 2;
        DMSPUtils.put("dm_access_token", "", getContext());
        appId = null;
        appSecret = null;
        loginAccount = account;
        loginCode = code;
        this.loginAccountType = accountType;
        loginCallback = callback;
        loginWithStoredToken();

        return 0;
    }

    /**
     * Returns 824 on a null argument. The credentials are kept in fields for loginWithStoredToken,
     * which may reuse a stored token for the same account, appId and secret.
     */
    int loginWithAppId(String account, String appId, String appsecret, int accountType, Context context, DMCallback callback) {

        if (!DMGlobalValue.isInitialization(getContext())) {
            DMLogUtils.d(TAG, "Please init sdk first!");
            return 805;
        }


        if (account == null || appId == null || appsecret == null || callback == null) {
            return 824;
        }

        loginType = 3;

        loginAccount = account;
        this.appId = appId;
        this.appSecret = appsecret;
        this.loginAccountType = accountType;

        loginCallback = callback;

        loginCode = "";
        loginWithStoredToken();

        return 0;
    }

    /**
     * Skips the HTTP login when a token, voip credentials, login account, appId and secret are all
     * stored and match the current fields; it then registers straight away. Otherwise it asks the
     * server for SIP credentials.
     */
    private void loginWithStoredToken() {
        String storedVoip = DMSPUtils.getString("voip_account", getContext());
        String storedPwd = DMSPUtils.getString("voip_pwd", getContext());
        String storedAccount = DMSPUtils.getString("dm_loginaccount", getContext());
        String storedAppId = DMSPUtils.getString("dm_appid", getContext());
        String storedSecret = DMSPUtils.getString("dm_appsecret", getContext());
        String storedToken = DMSPUtils.getString("dm_access_token", getContext());
        // Reuse needs every stored value non-empty and equal to the fields. A null appId, as in
        // code logins, never equals a stored string.
        if (storedToken != null && storedToken.length() > 0 && storedVoip != null && storedVoip.length() > 0
                && storedPwd != null && storedPwd.length() > 0 && storedAccount != null
                && storedAccount.equals(loginAccount) && storedAppId != null && storedAppId.equals(appId)
                && storedSecret != null && storedSecret.equals(appSecret)) {
            DMLogUtils.i(TAG, "have accessToken, do not need to login again,login vphone directly");
            if (autoLogin) {
                startLoginThread();
            } else {
                DMLogUtils.i("auto login is disable");
                notifyLoginResult(0, null);
            }
            if (!DMNotificationCenter.hasReceiveRecentMsg) {
                DMNotificationCenter.getRecentCallNotification(storedToken);
            } else {
                DMLogUtils.d(TAG, "has receive recent msg, do not get recent msg again");
            }
            // A push token cached earlier by uploadPushToken, while no account was known, is
            // uploaded once login data is in place.
            if (pendingBrands != null && pendingToken != null) {
                uploadPushToken(pendingBrands, pendingToken);
            }
            return;
        }
        HttpHelper.login(loginAccount, loginCode, appId, appSecret, loginAccountType, new ApiCallback() {
            @Override
            public void onResult(JSONObject response) {
                DMLogUtils.i(TAG, "登陆获取的账号信息：ret=" + response.optInt("ret", -1));
                try {
                    String account = response.optString("voip_account");
                    String password = response.optString("voip_pwd");
                    if (account != null && password != null) {
                        int ret = response.optInt("ret", -1);
                        // For appId logins, a ret other than 0 fails with 822 and the server's ret
                        // and msg. Code logins skip this check and depend on the credential test
                        // below.
                        if (appId != null && appSecret != null && ret != 0) {
                            notifyLoginResult(822, new DMException(ret, response.optString("msg")));
                            return;
                        }
                        if (account.length() != 0 && password.length() != 0) {
                            accessToken = response.optString("access_token");
                            if (appId != null && appSecret != null) {
                                // An appId login without an access token fails with 825. Otherwise
                                // appId, secret and token are persisted, and that enables token
                                // reuse next time.
                                if (accessToken == null || accessToken.length() == 0) {
                                    notifyLoginResult(825, new DMException(825, "AccessToken is null"));
                                    return;
                                }
                                DMSPUtils.put("dm_appid", appId, getContext());
                                DMSPUtils.put("dm_appsecret", appSecret, getContext());
                                DMSPUtils.put("dm_access_token", accessToken, getContext());
                            }
                            saveSipServer(response.optString("sip_server"));
                            // Without an "auto_login" field the flag is saved as 1, which enables
                            // registration.
                            if (response.has("auto_login")) {
                                setAutoLogin(response.optInt("auto_login"));
                            } else {
                                setAutoLogin(1);
                            }
                            voipAccount = account;
                            voipPassword = password;
                            DMSPUtils.put("voip_account", voipAccount, getContext());
                            DMSPUtils.put("voip_pwd", voipPassword, getContext());
                            DMSPUtils.put("dm_loginaccount", loginAccount, getContext());
                            DMSPUtils.put("dm_login_account_type", loginAccountType, getContext());
                            // With auto login disabled, success is reported at once and the client
                            // never registers with the SIP server.
                            if (autoLogin) {
                                startLoginThread();
                            } else {
                                DMLogUtils.i("auto login is disable");
                                notifyLoginResult(0, null);
                            }
                            if (pendingBrands != null && pendingToken != null) {
                                uploadPushToken(pendingBrands, pendingToken);
                            }
                            // Requests the whitelist, which the handler fetches only when no
                            // access token is stored.
                            handler.sendEmptyMessage(MSG_GET_WHITELIST);
                            if (response.has("data")) {
                                DMNotificationCenter.processNotificationData(response.getJSONObject("data"));
                            }
                            return;
                        }
                        // A reply with ret accepted but an empty voip account or password fails
                        // with 822.
                        notifyLoginResult(822, new DMException(822, "Without video account or password"));
                        return;
                    }
                    String msg = response.optString("msg");
                    notifyLoginResult(response.optInt("ret"), new DMException(response.optInt("ret"), msg == null ? "" : msg));
                } catch (Exception e) {
                    DMLogUtils.d(TAG, "catch exception: " + e.getLocalizedMessage());
                    notifyLoginResult(3, new DMException(e));
                }
            }
        });
    }

    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public int getTimeout() {
        return timeoutMs;
    }


    /**
     * Opens via the HTTP API using the caller's cached device serial. Without one, the serial is
     * first looked up by the caller's SIP id.
     */
    private void remoteOpenAuto() {
        String sn = getDeviceSnForCaller();
        if (sn == null || sn.length() == 0) {
            remoteOpenBySipId();
        } else {
            remoteOpenDoor(sn);
        }
    }
    /**
     * Needs a stored access token. The reply's device serial and name are cached under the
     * caller's SIP id before the door is opened by serial.
     */
    private void remoteOpenBySipId() {
        String access_token = DMSPUtils.getString("dm_access_token", AppUtils.getApplicationContext());
        if (access_token != null && access_token.length() > 0) {
            final String sipId = resolveCallerSipId();
            HttpHelper.queryDeviceBySipId(access_token, sipId,
                    new ApiCallback() {


                        @Override
                        public void onResult(JSONObject response) {
                            if (null != response) {

                                String dev_sn = response.optString("dev_sn");
                                if (dev_sn != null && !"".equals(dev_sn)) {
                                    DMSPUtils.putDevSn(resolveCallerSipId(),
                                            dev_sn, AppUtils.getApplicationContext());

                                    remoteOpenDoor(dev_sn);
                                }

                                String dev_name = response.optString("dev_name");
                                if (dev_name != null && !"".equals(dev_name)) {
                                    DMSPUtils.putDisplayName(
                                            sipId,
                                            dev_name, AppUtils.getApplicationContext());
                                }
                            }

                        }
                    });
        }

    }

    /**
     * Local-network call: sets mode 2, sends the type-4 and type-13 pre-call messages straight to
     * the address, remembers it as chatTarget and dials over TCP. Returns 820 without a core.
     */
    int callDeviceByRoute(String sipAddress, String dev) {

        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
            networkMode = 2;
            sendTextToSip(
                    "ControlDevice:4:" + getVoipAccount() + ":" + dev + ":38B86E8C58EA5F1A",
                    sipAddress);

            sendTextToSip(
                    "ControlDevice:13:" + getVoipAccount() + ":" + (deviceName == null ? "" : deviceName) + ":" + dev + ":38B86E8C58EA5F1A",
                    sipAddress);

            chatTarget = sipAddress;
            if (sipAddress != null && sipAddress.length() > 0) {
                String ips[] = sipAddress.split(":");
                if (ips != null && ips.length >= 3) {
                    curPeerIp = ips[1];
                }
            }
            LinphoneManager.getInstance().newOutgoingCall(sipAddress + ";transport=tcp", dev);
            return 0;
        } else {
            return 820;
        }
    }

    /**
     * Requires status exactly 0; unlike the other entry points, 806 is not accepted here. Type-4
     * and type-13 messages go to the account before dialling through the configured server.
     */
    int callDeviceDirect(String account, String dev) {

        int code = DMGlobalValue.checkStatus(getContext());
        if (code != 0) {
            return code;
        }

        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {

            sendMessageToDevice(
                    "ControlDevice:4:" + getVoipAccount() + ":" + dev + ":38B86E8C58EA5F1A",
                    account);

            sendMessageToDevice(
                    "ControlDevice:13:" + getVoipAccount() + ":" + (deviceName == null ? "" : deviceName) + ":" + dev + ":38B86E8C58EA5F1A",
                    account);

            String curToSipAccount = "sip:" + account + "@" + ConfigManager.getInstance().getVideoServerIp() + ":" + ConfigManager.getInstance().getVideoServerPort();
            LinphoneManager
                    .getInstance()
                    .newOutgoingCall(curToSipAccount, dev);
            return 0;
        } else {
            return 820;
        }
    }

    /**
     * UI type 1 only launches the call activity in a new task and returns 0. Otherwise status 0 or
     * 806 is needed. With no core, it returns 820 if auto-start is on, else it marks the service
     * to start and continues to dialAccount.
     */
    int startCallWithName(String account, int accountType, Context context, final String name) {

        if (getUiType() == 1) {
            if (context == null) {
                context = getContext();
            }
            Intent intent = new Intent(context == null ? getContext() : context, YiChuangCallActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("account", account);
            intent.putExtra("accountType", accountType);
            intent.putExtra("name", name);
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return 0;
        } else {
            int code = DMGlobalValue.checkStatus(getContext());
            if (code != 0 && code != 806) {
                return code;
            }

            if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() == null) {
                if (isAutoStart()) {
                    return 820;
                } else {
                    autoStartPending = true;
                }
            }

            dialAccount(account, accountType, name);
        }

        return 0;
    }

    /**
     * The callback is stored only when the call was accepted. Because dialAccount reports
     * asynchronously, the later result still reaches it.
     */
    int startCallWithName(String account, int accountType, Context context, String name, DMCallback callback) {
        int code = startCallWithName(account, accountType, context, name);
        if (code == 0) {
            this.callResultCallback = callback;
        }
        return code;
    }

    /**
     * Also records the target serial, which callStateListener clears when the call ends.
     */
    int startCallWithName(String account, int accountType, Context context, String name, String targetSn, DMCallback callback) {
        int code = startCallWithName(account, accountType, context, name);
        if (code == 0) {
            this.callTargetSn = targetSn;
            this.callResultCallback = callback;
        }
        return code;
    }

    /**
     * Same checks as the non-UI branch of startCallWithName, without a name; the result arrives
     * through callResultCallback.
     */
    int startCall(String account, int accountType) {

        int code = DMGlobalValue.checkStatus(getContext());
        if (code != 0 && code != 806) {
            return code;
        }

        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() == null) {
            if (isAutoStart()) {
                return 820;
            } else {
                autoStartPending = true;
            }
        }

        dialAccount(account, accountType, null);
        return 0;
    }

    /**
     * Unlike the startCallWithName variants, the callback is stored before the checks. An early
     * error return leaves it set for a later result.
     */
    int startCall(String account, int accountType, DMCallback callback) {
        this.callResultCallback = callback;
        return startCall(account, accountType);
    }

    /**
     * Resolves the target's voip account over HTTP, updates the stored SIP credentials if the
     * server sent different ones, re-logs in when needed, then dials. It is ignored while a
     * previous dial is pending.
     */
    private void dialAccount(final String account, int accountType, final String name) {

        if (callPending) {
            DMLogUtils.d(TAG, "now is trying to call");
            return;
        }
        callPending = true;
        // The 20 s MSG_CALL_WAIT_TIMEOUT releases callPending if no result path runs.
        handler.sendEmptyMessageDelayed(MSG_CALL_WAIT_TIMEOUT, 20000);

        // Account type 32 is queried as type 2; every other type is sent as is.
        int queryType = accountType == 32 ? 2 : accountType;

        HttpHelper.queryDeviceAccount(account, DMSPUtils.getString("dm_access_token", getContext()), queryType, new ApiCallback() {


            @Override
            public void onResult(JSONObject response) {

                DMLogUtils.d("DMHttpHelper", "ret=" + response.optInt("ret"));
                try {
                    int ret = response.optInt("ret");
                    String msg = response.optString("msg");
                    // A reply fails only when msg is not "ok" and ret is non-zero. For example ret
                    // 0 with msg "" passes, and ret 5 with msg "ok" also passes.
                    if (!"ok".equals(msg) && ret != 0) {
                        DMLogUtils.i(TAG, "呼叫失败,ret=" + ret);
                        notifyCallResult(ret, new DMException(ret, msg));
                        return;
                    }
                    callVoipAccount = response.optString("voip_account");
                    String new_sip_account = response
                            .optString("sip_account");
                    String new_sip_password = response
                            .optString("sip_pwd");
                    String new_sip_server = response
                            .optString("sip_server");
                    if (!"".equals(callVoipAccount)) {
                        int needLoginByvoipAccount = 0;
                        // When the reply lacks any SIP field, the current registration is kept and
                        // no re-login is forced.
                        if (null == new_sip_account
                                || new_sip_account.length() <= 0
                                || null == new_sip_password
                                || new_sip_password.length() <= 0
                                || null == new_sip_server
                                || new_sip_server.length() <= 0) {
                        } else {

                            String cur_account = DMVPhoneManager
                                    .getInstance().getVoipAccount();
                            String cur_password = DMVPhoneManager
                                    .getInstance().getVoipPassword();
                            String cur_sip_server = ConfigManager.getInstance()
                                    .getVideoServerIp()
                                    + ":"
                                    + ConfigManager.getInstance().getVideoServerPort();
                            if (new_sip_account.equals(cur_account)
                                    && new_sip_password.equals(cur_password)
                                    && new_sip_server
                                    .contains(cur_sip_server)) {
                            } else {
                                DMLogUtils.d(TAG, "need to login");
                                needLoginByvoipAccount = 1;
                            }

                            DMSPUtils.put("voip_account",
                                    new_sip_account, DMVPhoneManager
                                            .getInstance().getContext());
                            DMSPUtils.put("voip_pwd",
                                    new_sip_password, DMVPhoneManager
                                            .getInstance().getContext());
                            DMVPhoneManager.getInstance().saveSipServer(new_sip_server);
                        }
                        if (loggedIn && needLoginByvoipAccount == 0) {
                            callDeviceDirectAfterLogin(callVoipAccount, name);
                            return;
                        }
                        // Setting hasReceiveRecentMsg first stops loginWithCallback from fetching
                        // recent notifications again. Auto login is forced on in memory so the
                        // login thread registers.
                        loggedIn = false;
                        DMNotificationCenter.hasReceiveRecentMsg = true;
                        setAutoLoginEnabled(true);
                        Run.onBackground(new Action() {
                            @Override
                            public void call() {

                                loginWithCallback(getContext(), null);
                                boolean needWait = true;
                                int waitTime = 0;
                                // Polls loggedIn once a second and gives up after the sixteenth
                                // sleep, about 16 s. It then dials anyway;
                                // callDeviceDirectAfterLogin reports 4 if still logged out.
                                while (needWait) {
                                    if (loggedIn) {
                                        needWait = false;
                                    } else {
                                        DMLogUtils.d(TAG, "Current is not login success, wait");
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {

                                            e.printStackTrace();
                                        }
                                        if (++waitTime > 15) {
                                            DMLogUtils.d(TAG, "Wait to login timeout, call end");
                                            break;
                                        }
                                    }
                                }
                                callDeviceDirectAfterLogin(callVoipAccount, name);
                            }
                        });
                        return;
                    }
                    notifyCallResult(821,
                            new DMException(
                                    821,
                                    "Unbound VPhone Account"));
                    DMLogUtils.i(TAG, "Unbound VPhone Account,呼叫失败:821");

                } catch (Exception e) {
                    notifyCallResult(3,
                            new DMException(e));
                    DMLogUtils.d("呼叫出错了：" + e.toString());
                }

            }

        });

    }

    /**
     * Clears the dial guard and its timeout first, so a new call can start even when this one ends
     * with "not logged in".
     */
    private void callDeviceDirectAfterLogin(String account, String name) {
        callPending = false;
        handler.removeMessages(MSG_CALL_WAIT_TIMEOUT);
        if (loggedIn) {
            String sipUrl = "sip:" + account + "@" + ConfigManager.getInstance().getVideoServerIp() + ":"
                    + ConfigManager.getInstance().getVideoServerPort();
            // The name falls back to the login account, then to "". It is used in both pre-call
            // messages and as the call's display name.
            if (name == null || "".equals(name)) {
                if (getLoginAccount() != null && !"".equals(getLoginAccount())) {
                    name = getLoginAccount();
                } else {
                    name = "";
                }
            }
            sendMessageToDevice(
                    "ControlDevice:4:" + getVoipAccount() + ":" + name + ":38B86E8C58EA5F1A",
                    account);

            sendMessageToDevice(
                    "ControlDevice:13:" + getVoipAccount() + ":" + (deviceName != null ? deviceName : "") + ":" + name + ":38B86E8C58EA5F1A",
                    account);

            LinphoneManager.getInstance().newOutgoingCall(sipUrl, name);
            notifyCallResult(0, new DMException(0, "Success"));
            return;
        }
        notifyCallResult(4, new DMException(4, "User not logged in"));
        DMLogUtils.i(TAG, "User not login");
    }

    /**
     * Delivers at most once, since the callback is nulled after use; results with no callback set
     * are dropped.
     */
    private void notifyCallResult(int ret, DMException exception) {
        if (callResultCallback != null) {
            callResultCallback.setResult(ret, exception);
            callResultCallback = null;
        }
    }

    private void notifyOpenDoorResult(int ret, DMException exception) {
        if (openDoorCallback != null) {
            openDoorCallback.setResult(ret, exception);
            openDoorCallback = null;
        }
    }

    /**
     * Stops ringing, then ends in order: the current core call, a connected DMCurCallData call
     * (refused), a conference, or every call. RuntimeExceptions while stopping the ringing are
     * printed and do not block the hang-up.
     */
    private void hangUpCall() {

        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
            try {
                LinphoneService.instance().resetCallIncomingTime();
                LinphoneManager.getInstance().stopRinging();
            } catch (RuntimeException re) {
                re.printStackTrace();
            }

            LinphoneCore lc = LinphoneManager.getLc();
            LinphoneCall currentCall = lc.getCurrentCall();
            if (currentCall != null) {

                lc.terminateCall(currentCall);
            } else if (DMCurCallData.isConnected()) {
                DMCurCallData.refusecall();
            } else if (lc.isInConference()) {
                lc.terminateConference();
            } else {
                lc.terminateAllCalls();
            }
        }
    }


    /**
     * Returns 1 outside the main process. The flag is always persisted, but the live core changes
     * only when no call is up.
     */
    int setVideoEnabled(Context context, boolean enabled) {

        if (!isMainProcess(context)) {
            return 1;
        }

        if (preferences == null) {
            preferences = LinphonePreferences.instance();
        }
        DMSPUtils.put("dm_pref_enablevideo", enabled, context);

        // && binds tighter than ||. So it applies when not in a call and either a login succeeded
        // more than 10000 ms ago or the UI type is 1.
        if (!callInProgress && (DMGlobalValue.isLoginSuccess(getContext()) && System.currentTimeMillis() - loginTime > 10000
                || getUiType() == 1)) {
            DMLogUtils.d(TAG, "设置视频开关：" + enabled);
            if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {

                preferences.setInitiateVideoCall(enabled);
                preferences.enableVideo(enabled);
            }
        }

        return 0;
    }

    /**
     * Pushes stored media settings into Linphone preferences and the core once per login cycle:
     * video on or off, echo delay, keepalive, echo cancellation, camera, rotation, size, fps,
     * codecs, H.264 mode and gains.
     */
    void applyVideoSettings() {
        if (preferencesReady) {
            return;
        }
        preferencesReady = true;
        DMLogUtils.i(TAG, "初始化视频参数");

        if (preferences == null) {
            preferences = LinphonePreferences.instance();
        }

        if (android.os.Build.VERSION.SDK_INT < 34 && getUiType() != 1 && ipv6Enabled) {
            Log.e("DMVPhoneManager", "isUsing ipv6:" + LinphonePreference.instance().isUsingIpv6());
        }
        preferences.setAutomaticallyAcceptVideoRequests(true);

        // Video defaults to enabled when no preference was saved.
        boolean enableVideo = DMSPUtils.getBoolean("dm_pref_enablevideo", true, appContext);
        DMLogUtils.i(TAG, "初始化视频参数:enableVideo=" + enableVideo);

        preferences.setInitiateVideoCall(enableVideo);
        preferences.enableVideo(enableVideo);

        preferences.setDebugEnabled(DMLogUtils.getLogSwitch());
        preferences.disableProvisioningLoginView();


        String valec = DMSPUtils.getString("dm_ec_delay", getContext());
        // A stored echo delay is applied only when positive; a parse failure is printed and
        // skipped.
        if (valec != null && valec.length() > 0) {
            try {
                int ecd = Integer.parseInt(valec);
                if (ecd > 0) {
                    preferences.setEchoCalibration(ecd);
                }
                DMLogUtils.i("设置的ecdelay：" + ecd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            if (!lc.isKeepAliveEnabled()) {
                lc.enableKeepAlive(true);
            }
            // Echo cancellation stays on unless setEchoCancellation stored "false".
            if ("false".equals(DMSPUtils.getString("dm_echoCancellation", getContext()))) {
                lc.enableEchoCancellation(false);
            } else {
                lc.enableEchoCancellation(true);
            }
            DMLogUtils.i("读取回音消除功能是否开启：" + lc.isEchoCancellationEnabled());


            String cameraid = DMSPUtils.getString(
                    "dm_set_cameraid",
                    getContext());
            // The camera index comes from setCameraId, which accepts only 0 to 10.
            if (!"".equals(cameraid)) {
                int cameraindex = Integer.valueOf(cameraid);
                lc.setVideoDevice(cameraindex);

            }

            String rotation = DMSPUtils.getString(
                    "dm_set_videoRotation",
                    getContext());
            if (!"".equals(rotation)) {
                int rotationindex = Integer.valueOf(rotation);
                // Only 0 to 359 reaches the core; a stored 360, which setVideoRotation accepts, is
                // skipped.
                if (rotationindex >= 0 && rotationindex < 360) {
                    lc.setDeviceRotation(rotationindex);
                }

            }

            String videosize = DMSPUtils.getString("dm_videosize", getContext());
            // An empty stored size selects the "default" preset instead of a preferred size.
            if (!"".equals(videosize)) {
                preferences.setPreferredVideoSize(videosize);
            } else {
                preferences.setVideoPreset("default");
            }
            int videoFrameRate = DMSPUtils.getInt("dm_videoFrameRate", getContext());
            DMLogUtils.i(TAG, "videofps:" + videoFrameRate);
            if (videoFrameRate > 0) {
                preferences.setPreferredVideoFps(videoFrameRate);
            }
            String videocodec = DMSPUtils.getString("dm_videocodec", getContext());
            applyVideoCodecs(lc, videocodec);

            String audiocodec = DMSPUtils.getString("dm_audiocodec", getContext());
            applyAudioCodecs(lc, audiocodec);

            DMLogUtils.i("设置OpenH264");
            // Mode 1 forces MediaCodec H.264. Otherwise OpenH264 is tried, and if its encoder
            // filter is not enabled and copying the library fails, it falls back to MediaCodec.
            if (DMSPUtils.getInt("dm_h264_mode", getContext()).intValue() == 1) {
                DMLogUtils.i("直接使用MSH264");
                H264Helper.setH264Mode(H264Helper.MODE_MEDIA_CODEC, lc);
            } else {
                H264Helper.setH264Mode(H264Helper.MODE_OPENH264, lc);
                if (!lc.getMSFactory().filterFromNameEnabled("MSOpenH264Enc")) {
                    DMLogUtils.i("设置失败，需要拷贝openH264库 3.8.2");
                    if (!installOpenH264()) {
                        DMLogUtils.i("拷贝失败，改回使用MSH264");
                        H264Helper.setH264Mode(H264Helper.MODE_MEDIA_CODEC, lc);
                    }
                }
            }
            setPlaybackGain(lc, DMSPUtils.getFloat("dm_ply_gain", getContext()));

            setMicrophoneGain(lc, DMSPUtils.getFloat("dm_mic_gain", getContext()));
            lc.getVersion();
        }
    }
    /**
     * An empty codec name enables every video payload. Otherwise only the payload whose MIME
     * equals it stays on. For example "H264" disables VP8. A core exception stops the loop and is
     * logged.
     */
    private void applyVideoCodecs(LinphoneCore lc, String videocodec) {
        try {
            for (PayloadType pt : lc.getVideoCodecs()) {
                if ("".equals(videocodec)) {
                    DMLogUtils.i(TAG, "enable codec " + pt.getMime());
                    lc.enablePayloadType(pt, true);
                } else if (pt.getMime().equals(videocodec)) {
                    DMLogUtils.i(TAG, "enable codec " + pt.getMime());
                    lc.enablePayloadType(pt, true);
                } else {
                    DMLogUtils.i(TAG, "disable codec " + pt.getMime());
                    lc.enablePayloadType(pt, false);
                }
            }

        } catch (LinphoneCoreException e) {
            DMLogUtils.d(TAG, "Set CodecMime Error");
        }
    }

    /**
     * Same rule as applyVideoCodecs for audio payloads; a name matching no MIME disables them all.
     */
    private void applyAudioCodecs(LinphoneCore lc, String audiocodec) {
        try {
            for (PayloadType pt : lc.getAudioCodecs()) {
                if ("".equals(audiocodec)) {
                    DMLogUtils.i(TAG, "enable codec " + pt.getMime());
                    lc.enablePayloadType(pt, true);
                } else if (pt.getMime().equals(audiocodec)) {
                    DMLogUtils.i(TAG, "enable codec " + pt.getMime());
                    lc.enablePayloadType(pt, true);
                } else {
                    DMLogUtils.i(TAG, "disable codec " + pt.getMime());
                    lc.enablePayloadType(pt, false);
                }
            }

        } catch (LinphoneCoreException e) {
            DMLogUtils.d(TAG, "Set CodecMime Error");
        }
    }
    /**
     * Copies libmsopenh264.so from the app's native library dir to the path Linphone's helper
     * expects. It returns true without copying when that file exists and the stored ABI matches
     * the device's.
     */
    boolean installOpenH264() {
        boolean install = true;
        try {
            Log.e("bensontest", "openH264地址：" + appContext.getApplicationInfo().nativeLibraryDir);
            OpenH264DownloadHelper helper = new OpenH264DownloadHelper(appContext);
            Log.e("bensontest", "检测OpenH264:" + helper.getFullPathLib());
            File file = new File(helper.getFullPathLib());
            String abi = DMSPUtils.getString("dm_cpu_api", appContext);
            if (abi != null && file.exists() && abi.equals(Build.CPU_ABI)) {
                return true;
            }
            Log.e("bensontest", "进行拷贝openH264库");
            // Any existing copy is deleted first, so a library built for another ABI is never
            // reused.
            if (file.exists()) {
                Log.e("bensontest", "目录存在,强制删除");
                file.delete();
            }
            File dl = new File(appContext.getApplicationInfo().nativeLibraryDir + "/libmsopenh264.so");
            if (dl.exists()) {
                DMFileUtils.copyFile(appContext.getApplicationInfo().nativeLibraryDir + "/libmsopenh264.so", helper.getFullPathLib());
            } else {
                Log.e("bensontest", "libmsopenh264.so 不存在");
                install = false;
            }
            // The ABI is recorded even when the source library is missing. The next call still
            // retries, because the target file does not exist.
            DMSPUtils.put("dm_cpu_api", Build.CPU_ABI, appContext);
            return install;
        } catch (Exception e) {
            e.printStackTrace();
            install = false;
        }
        return install;
    }

    public void setReloginIv(int iv) {
        DMSPUtils.put("dm_relogin_iv", iv, getContext());
    }

    /**
     * Listeners are called on the UI thread, each with the Linphone state mapped to a DMCallState.
     */
    void notifyCallState(final LinphoneCall.State newstate, final String reason) {

        Run.onUiAsync(new Action() {

            @Override
            public void call() {

                if (callStateListeners != null && callStateListeners.size() > 0) {
                    for (DMCallStateListener listener : callStateListeners) {
                        dispatchCallState(listener, newstate, reason);
                    }
                }
            }
        });
    }

    /**
     * Unmapped states fall through to CallEnd. A CallEnd whose reason is exactly "OtherInCalling"
     * is reported as OtherInCalling.
     */
    private void dispatchCallState(DMCallStateListener listener, LinphoneCall.State newstate, String reason) {
        if (listener == null) return;
        DMCallState state = DMCallState.CallEnd;

        if (newstate == LinphoneCall.State.IncomingReceived) {
            state = DMCallState.IncomingReceived;
        } else if (newstate == LinphoneCall.State.OutgoingInit) {
            state = DMCallState.OutgoingInit;
        } else if (newstate == LinphoneCall.State.OutgoingProgress) {
            state = DMCallState.OutgoingProgress;
        } else if (newstate == LinphoneCall.State.OutgoingRinging) {
            state = DMCallState.OutgoingRinging;
        } else if (newstate == LinphoneCall.State.OutgoingEarlyMedia) {
            state = DMCallState.OutgoingEarlyMedia;
        } else if (newstate == LinphoneCall.State.Connected) {
            state = DMCallState.Connected;
        } else if (newstate == LinphoneCall.State.StreamsRunning) {
            state = DMCallState.StreamsRunning;
        } else if (newstate == LinphoneCall.State.Pausing) {
            state = DMCallState.Pausing;
        } else if (newstate == LinphoneCall.State.Paused) {
            state = DMCallState.Paused;
        } else if (newstate == LinphoneCall.State.Resuming) {
            state = DMCallState.Resuming;
        } else if (newstate == LinphoneCall.State.Refered) {
            state = DMCallState.Refered;
        } else if (newstate == LinphoneCall.State.Error) {
            state = DMCallState.Error;
        } else if (newstate == LinphoneCall.State.CallEnd) {
            if ("OtherInCalling".equals(reason)) {
                state = DMCallState.OtherInCalling;
            } else {
                state = DMCallState.CallEnd;
            }
        } else if (newstate == LinphoneCall.State.CallReleased) {
            state = DMCallState.CallReleased;
        }
        listener.callState(state, reason);
    }

    /**
     * One-shot like the other notify helpers; a result arriving after the 3 s timeout already
     * fired finds the callback null and is dropped.
     */
    private void notifyRemoteOpenResult(int ret, DMException exception) {
        if (remoteOpenCallback != null) {
            remoteOpenCallback.setResult(ret, exception);
            remoteOpenCallback = null;
        }

    }

    /**
     * Runs on the UI thread. Every registered callback gets each result. loginCallback gets
     * success at once, and codes 9, 1, 4, 3, 2 and 822 one second later through MSG_LOGIN_FAIL.
     * Codes 5 to 8 leave it waiting.
     */
    private void notifyLoginResult(final int ret, final DMException exception) {

        Run.onUiAsync(new Action() {
            @Override
            public void call() {
                if (callbacks != null && callbacks.size() > 0) {
                    for (DMCallback listener : callbacks) {
                        listener.setResult(ret, exception);
                    }
                }
                // Any result that carries an exception, except progress code 6, marks the client
                // logged out.
                if (exception != null && ret != 6) {
                    loggedIn = false;
                }
                if (loginCallback != null) {
                    if (ret == 0 || ret == 9 || ret == 1
                            || ret == 4 || ret == 3 || ret == 2 || ret == 822) {
                        if (ret == 0) {
                            loginCallback.setResult(ret, exception);
                            loginCallback = null;
                        } else {
                            Message msg = handler.obtainMessage(MSG_LOGIN_FAIL);
                            msg.obj = exception;
                            handler.sendMessageDelayed(msg, 1000);
                        }
                    }

                }

                // In UI type 1 each successful login restarts the heartbeat loop 2 s later;
                // removing first prevents two loops running.
                if (getUiType() == 1 && ret == 0) {
                    handler.removeMessages(MSG_HEARTBEAT_TIMER);
                    handler.sendEmptyMessageDelayed(MSG_HEARTBEAT_TIMER, 2000);
                }

            }
        });

    }

    /**
     * Delivers the operation code to each handle listener on the UI thread.
     */
    void notifyHandleState(final int operation) {

        Run.onUiAsync(new Action() {
            @Override
            public void call() {

                if (handleListeners != null && handleListeners.size() > 0) {
                    for (DMHandleListener listener : handleListeners) {
                        listener.onHandleStateReceived(operation);
                    }

                }

            }
        });
    }


    /**
     * Unlike the other notifiers, runs on the caller's thread.
     */
    void notifyDtmf(final int dtmf) {

        if (msgListeners != null && msgListeners.size() > 0) {
            for (DMMsgListener listener : msgListeners) {
                listener.dtmfMsgReceived(dtmf);
            }
        }
    }


    /**
     * Returns 802 outside 0 to 10; the id is stored as a string and read by applyVideoSettings.
     */
    int setCameraId(int cameraid, Context context) {

        if (cameraid < 0 || cameraid > 10) {
            return 802;
        }
        DMSPUtils.put("dm_set_cameraid", String.valueOf(cameraid),
                context);

        return 0;
    }

    /**
     * Persists the gain for later logins and applies it at once when a core exists.
     */
    public void setPlaybackGain(float gain) {

        DMSPUtils.put("dm_ply_gain", gain, getContext());
        setPlaybackGain(LinphoneManager.getLcIfManagerNotDestroyedOrNull(), gain);
    }

    void setEchoCancellation(Context context, boolean cancellation) {
        DMSPUtils.put("dm_echoCancellation", cancellation ? "true" : "false", context);
    }

    /**
     * Returns 803 outside 0 to 360; the value takes effect through applyVideoSettings.
     */
    int setVideoRotation(int rotation, Context context) {

        if (rotation < 0 || rotation > 360) {
            return 803;
        }
        DMSPUtils.put("dm_set_videoRotation",
                String.valueOf(rotation), context);

        return 0;
    }

    /**
     * Accepts named presets, the empty string or any value containing "_", such as "480_640";
     * anything else returns 804.
     */
    int setVideoSize(String videosize, Context context) {

        if ("custom".equalsIgnoreCase(videosize)
                || "720p".equalsIgnoreCase(videosize)
                || "vga".equalsIgnoreCase(videosize)
                || "qvga".equalsIgnoreCase(videosize)
                || "qcif".equalsIgnoreCase(videosize)
                || "".equalsIgnoreCase(videosize)
                || "240_320".equalsIgnoreCase(videosize)
                || videosize.contains("_")) {
        } else {
            return 804;
        }
        DMSPUtils.put("dm_videosize", videosize, context);

        return 0;

    }

    /**
     * Accepts 0 to 60; applyVideoSettings ignores 0, so 0 leaves the frame rate unset.
     */
    int setVideoFrameRate(int videoFrameRate, Context context) {

        if (videoFrameRate < 0 || videoFrameRate > 60) {
            return 804;
        }
        DMSPUtils.put("dm_videoFrameRate", videoFrameRate, context);

        return 0;

    }

    /**
     * Only "VP8", "H264" or "" (all codecs) are stored; other names return 808.
     */
    int setVideoCodec(String videoCodec, Context context) {

        if ("VP8".equals(videoCodec) || "H264".equals(videoCodec) || "".equals(videoCodec)) {

            DMSPUtils.put("dm_videocodec", videoCodec, context);

        } else {
            return 808;
        }

        return 0;

    }

    /**
     * Any non-null name is stored; null returns 808.
     */
    int setAudioCodec(String audioCodec, Context context) {

        if (null != audioCodec) {
            DMSPUtils.put("dm_audiocodec",
                    audioCodec, context);
        } else {
            return 808;
        }

        return 0;

    }

    int setLocalPort(int port, Context context) {
        if (port < 0) {
            return 812;
        } else {
            DMSPUtils.put("dm_pref_localport", String.valueOf(port), context);
        }
        return 0;

    }

    /**
     * Returns -1 when no numeric port has been stored.
     */
    public int getLocalPort() {
        try {
            return Integer.parseInt(DMSPUtils.getString("dm_pref_localport", getContext()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    int setCallReminder(boolean reminder, Context context) {

        DMSPUtils.put("dm_call_reminder", reminder,
                context);
        return 0;

    }

    /**
     * Periods under 30 return 811. Otherwise the value is saved to config and a login-expiry check
     * runs.
     */
    int setKeepAlivePeriod(int keepAlive) {
        if (keepAlive < 30) {
            return 811;
        }
        ConfigManager.getInstance().saveProperty("keepalive_period", String.valueOf(keepAlive));
        checkLoginExpiry();

        return 0;
    }

    /**
     * Captures a frame of the first core call into filePath/fileName: the cache dir and a
     * "capture" timestamp name by default. It returns the file path, or "" when storage is
     * unmounted, no call exists or no file appeared.
     */
    String takeSnapshot(Context context, String filePath, String fileName) {

        try {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {

                if (filePath == null || "".equals(filePath)) {
                    filePath = String.valueOf(context.getCacheDir());
                }

                if (fileName == null || "".equals(fileName)) {


                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HHmmss", Locale.getDefault());
                    String date = sdf.format(new Date());
                    fileName = "capture" + date
                            + ".jpg";
                }

                File picFile = new File(filePath);

                if (!picFile.isFile()) {
                    picFile.mkdir();
                }

                // With no calls, index 0 throws ArrayIndexOutOfBoundsException, which is caught
                // and gives "".
                LinphoneManager.getLc().getCalls()[0].takeSnapshot(filePath
                        + File.separator + fileName);

                // Blocks the caller for 500 ms before checking the file.
                Thread.sleep(500);

                picFile = new File(filePath
                        + File.separator + fileName);

                if (picFile.exists()) {
                    DMLogUtils.w(TAG, "takeSnapshot SUCCESS");
                    return picFile.toString();
                } else {
                    DMLogUtils.w(TAG, "takeSnapshot failure");
                    return "";
                }
            } else {
                return "";
            }

        } catch (InterruptedException | ArrayIndexOutOfBoundsException e) {

            e.printStackTrace();
        }
        return "";
    }

    /**
     * Initialises Bluetooth only when no headset is available yet, returning 0; with a headset
     * already present it returns 999.
     */
    public int initBluetooth() {

        if (!BluetoothManager.getInstance().isBluetoothHeadsetAvailable()) {
            BluetoothManager.getInstance().initBluetooth();
            return 0;
        } else {
            return 999;
        }
    }

    /**
     * Polls up to 10 times at 200 ms, at most 2 s, for a headset before routing, blocking the
     * calling thread meanwhile.
     */
    public void routeAudioToBluetooth() {

        int count = 0;
        while (!BluetoothManager.getInstance()
                .isBluetoothHeadsetAvailable()
                && count < 10) {
            count++;
            try {
                Thread.sleep(200);
            } catch (InterruptedException ie) {
            }
        }
        if (BluetoothManager.getInstance().isBluetoothHeadsetAvailable()) {
            BluetoothManager.getInstance().routeAudioToBluetooth();
        }
    }


    void setSpeakerEnabled(boolean enabled) {
        Log.e("bensontest", "enableSpeaker " + enabled);
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.enableSpeaker(enabled);
        }
    }

    boolean isSpeakerEnabled() {

        return LinphoneManager.getLc().isSpeakerEnabled();
    }

    void setMicMuted(boolean muted) {
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.muteMic(muted);
        }
    }

    boolean isMicMuted() {

        return LinphoneManager.getLc().isMicMuted();
    }

    /**
     * Zooms the current call's video around the given centre; without a call it only logs.
     */
    void zoomVideo(float factor, float cx, float cy) {
        if (LinphoneManager.getLc().getCurrentCall() != null) {
            LinphoneManager.getLc().getCurrentCall().zoomVideo(factor, cx, cy);
            return;
        }
        DMLogUtils.i("ZoomVideo erro ,Not on the phone");
    }


    /**
     * Stores the name under the login account's key and does nothing when no login account is
     * known.
     */
    void saveDisplayName(Context context, String remoteDisplayName) {
        if (!TextUtils.isEmpty(getLoginAccount())) {
            DMSPUtils.putDisplayName(getLoginAccount(), remoteDisplayName, context);
        }
    }

    List<String> getBlackList(Context context) {
        return DMSPUtils.getBlackAccountList(context, getLoginAccount());
    }


    /**
     * Prefers the name from device info, then the name stored under the caller's SIP id.
     */
    String getDisplayNameFor(Context context) {
        String name = (currentCallInfo != null) ? currentCallInfo.displayName : "";
        if (name != null && name.length() != 0) {

            return name;
        }

        String sipId = resolveCallerSipId();
        return DMSPUtils.getDisplayName(sipId, context);
    }

    /**
     * Answers at once when a name is known. Otherwise it keeps the listener and asks the device
     * with a type-14 message. The listener fires once when a SendDevInfo or RequestDevInfo reply
     * arrives.
     */
    void requestDisplayName(Context context, DMGetDisplayNameListener listener) {
        if (listener == null) {
            return;
        }
        String name = getDisplayNameFor(context);
        if (name != null && name.length() > 0) {
            listener.onGetDisplayName(name);
            return;
        }
        this.displayNameListener = listener;
        try {
            if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
                if (call != null && call.getRemoteAddress() != null) {
                    String destIp;
                    // In local mode the request goes straight to the peer IP on port 5060.
                    // Otherwise it goes to the caller's SIP id, or to the caller's domain when the
                    // user name is null.
                    if (networkMode == 2 && curPeerIp != null && curPeerIp.length() > 0) {
                        destIp = "sip:" + curPeerIp + ":5060";
                    } else {
                        String sipId = call.getRemoteAddress().getUserName();
                        String sipDomain = call.getRemoteAddress().getDomain();
                        Log.e("bensontest", "端口为：" + call.getRemoteAddress().getPort() + "  sipdomain:" + sipDomain + "  sipid:" + sipId);
                        if (sipId != null) {
                            sendMessageToDevice("ControlDevice:14:0:38B86E8C58EA5F1A", sipId);
                            return;
                        }
                        if (sipDomain == null || sipDomain.length() <= 0) {
                            return;
                        }
                        destIp = "sip:" + sipDomain + ":5060";
                    }
                    sendTextToSip("ControlDevice:14:0:38B86E8C58EA5F1A", destIp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order: device-info SIP id, then the current core call's user name (or its domain when that
     * is null), then DMCurCallData's account when connected. It may return "" or null.
     */
    String resolveCallerSipId() {
        String sipId = (currentCallInfo != null) ? currentCallInfo.sipId : "";

        if (sipId == null || sipId.length() == 0) {
            LinphoneCore lc = LinphoneManager
                    .getLcIfManagerNotDestroyedOrNull();
            if (lc == null || lc.getCurrentCall() == null) {

                DMLogUtils.d(TAG, "get curtosipaccount by curcalldata :" + DMCurCallData.getCurCallVoipAccount());
                if (DMCurCallData.isConnected() && DMCurCallData.getCurCallVoipAccount() != null)
                    sipId = DMCurCallData.getCurCallVoipAccount();
            } else {
                LinphoneAddress addr = lc.getCurrentCall().getRemoteAddress();
                lc.getCurrentCall().getRemoteContact();

                sipId = addr.getUserName();
                if (sipId == null && addr.getDomain() != null) {
                    return addr.getDomain();
                }
            }
        }

        return sipId;
    }

    /**
     * Looks up the serial cached under the caller's SIP id, filled by the whitelist, remote open
     * or device messages.
     */
    String getDeviceSnForCaller() {
        String sipId = resolveCallerSipId();
        return DMSPUtils.getDevSn(sipId, getContext());
    }

    String getCallDeviceSn() {
        return (currentCallInfo != null) ? currentCallInfo.deviceSn : null;
    }


    /**
     * True when a call is in IncomingReceived or OutgoingInit, or when DMCurCallData holds a
     * connected, unrefused call.
     */
    boolean hasIncomingCall() {

        LinphoneCall call = null;
        try {
            if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                List<LinphoneCall> calls = LinphoneUtils
                        .getLinphoneCalls(LinphoneManager.getLc());
                for (LinphoneCall c : calls) {
                    if (LinphoneCall.State.OutgoingInit == c.getState()
                            || LinphoneCall.State.IncomingReceived == c.getState()) {
                        call = c;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        if (call == null) {
            DMLogUtils.d("Couldn't find incoming call");
        }
        return (call != null) || (DMCurCallData.isConnected() && !DMCurCallData.isRefused());
    }

    /**
     * Answers the pending incoming call with recording to a per-call file. When the core has no
     * call but DMCurCallData is connected, it asks the device to forward the call instead.
     */
    void handleIncomingCall() {
        callTargetSn = null;
        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
            List<LinphoneCall> calls = LinphoneUtils
                    .getLinphoneCalls(LinphoneManager.getLc());
            for (LinphoneCall c : calls) {
                if (LinphoneCall.State.IncomingReceived == c.getState()) {
                    currentCall = c;
                    break;
                }
            }
        }
        // Cancelling DMCurCallData's pending call-end message and the ringtone comes before any
        // branch, so both stop even on the forward path.
        DMCurCallData.cancelCallEndMsg();

        LinphoneManager.getInstance().stopRinging();

        if (currentCall == null) {
            if (DMCurCallData.isConnected()) {
                try {
                    if (!LinphoneService.isReady()) {
                        Log.e(TAG, "Re-init DMVPhoneSDK");
                        DMVPhoneManager.getInstance().initSdkCore(AppUtils.getApplicationContext());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Run.onBackground(new Action() {
                    @Override
                    public void call() {
                        int waitTime = 0;
                        // Waits for login with the same roughly 16 s limit as dialAccount. On
                        // timeout it ends the call through DMVPhoneHelper.
                        while (!DMGlobalValue.isLoginSuccess(getContext())) {
                            DMLogUtils.d(TAG, "Current is not login success, wait");
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {

                                e.printStackTrace();
                            }
                            if (++waitTime > 15) {
                                DMLogUtils.d(TAG, "Wait to login timeout, call end");
                                DMVPhoneHelper.change(LinphoneCall.State.CallEnd, "Call end by login timeout!");
                                return;
                            }
                        }
                        String voipaccount = DMCurCallData.getCurCallVoipAccount();
                        if (voipaccount != null && voipaccount.length() > 0) {
                            DMLogUtils.d(TAG, "send callforwarding message");
                            sendMessageToDevice(
                                    "ControlDevice:9:0:38B86E8C58EA5F1A",
                                    voipaccount);
                            // A type-9 request goes to the device. Its CallForward reply cancels
                            // this 4 s timeout; otherwise MSG_CALL_FORWARD_TIMEOUT refuses and
                            // dials directly.
                            handler.sendEmptyMessageDelayed(MSG_CALL_FORWARD_TIMEOUT, 4000);
                        } else {
                            DMLogUtils.d(TAG, "Curcalldata voipaccount is null");
                        }
                    }
                });
            }
            return;
        }
        if (handler.hasMessages(MSG_CHECK_CUR_CALL)) {
            handler.removeMessages(MSG_CHECK_CUR_CALL);
        }
        // Restarts the 10 s check rather than queueing a second one.
        handler.sendEmptyMessageDelayed(MSG_CHECK_CUR_CALL, 10000);


        LinphoneCallParams cp = LinphoneManager.getLc().createCallParams(
                currentCall);
        String recordPath = DMFileUtils.getCallRecordingFilename(getContext(),
                currentCall.getRemoteAddress());
        // The record path is published through getRecordPath only while a call still counts as
        // incoming.
        if (hasIncomingCall()) {
            setRecordPath(recordPath);
        }
        DMLogUtils.d("record path:" + recordPath);

        cp.setRecordFile(recordPath);

        if (!LinphoneManager.getInstance()
                .acceptCallWithParams(currentCall, cp)) {
            ToastUtil.show(getContext(),
                    getContext().getString(R.string.dm_callin_wrong));
        }

        DMCurCallData.answerCall();
    }

    /**
     * Returns 805 before init and 820 without a core. Otherwise it marks an incoming call
     * rejected, sends the caller a type-5 refuse, clears call-forward mode and hangs up.
     */
    int refuseIncomingCall() {
        if (!DMGlobalValue.isInitialization(getContext())) {
            DMLogUtils.d(TAG, "Please init sdk first!");
            return 805;
        }


        // Prints the current stack trace for diagnostics
        try {
            new ArrayList<String>().get(8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            LinphoneCall call = lc.getCurrentCall();
            if (call != null
                    && call.getState() == LinphoneCall.State.IncomingReceived) {
                DMCurCallData.rejectCall();
            }
            try {
                if (call != null) {
                    String sipId = call.getRemoteAddress().getUserName();
                    sendMessageToDevice(
                            "ControlDevice:5:" + sipId + ":38B86E8C58EA5F1A",
                            sipId);
                }
                clearCallForward();
            } catch (Exception ex) {
                DMLogUtils.d(TAG, "send refuse msg accurs an unexpected exception: " + ex.getMessage());
            }
            hangUpCall();
            return 0;
        }


        return 820;
    }

    /**
     * Passed to the core only when it exists; it is not persisted.
     */
    public void setIncomingTimeout(int timeout) {
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.setIncomingTimeout(timeout);
        }

    }


    /**
     * Sends DTMF '#' and a type-1 control message to the device over the local or server route,
     * then arranges the HTTP remote-open path. Accepts status 0 or 806 and returns 820 when there
     * is neither a core nor a connected DMCurCallData call.
     */
    int openDoor() {

        int code = DMGlobalValue.checkStatus(getContext());
        if (code != 0 && code != 806) {
            Log.e(TAG, "开门失败：" + code);
            return code;
        }

        try {
            if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                LinphoneCall currentCall = LinphoneManager.getLc()
                        .getCurrentCall();
                if (currentCall != null
                        && null != currentCall.getRemoteAddress()) {
                    Log.e(TAG, "发送dtmf #");
                    LinphoneManager.getLc().sendDtmf('#');
                    Log.e(TAG, "networkState:" + networkMode + " curpprIP:" + curPeerIp + " sipId:" + currentCall.getRemoteAddress().getUserName() + " sipDomain:" + currentCall.getRemoteAddress().getDomain());
                    // The local route is used only in mode 2 with a known peer IP, and not when
                    // forceRemoteOpen is set.
                    if (!forceRemoteOpen && networkMode == 2 &&
                            curPeerIp != null && curPeerIp.length() > 0) {
                        String destIp = "sip:" + curPeerIp + ":5060";
                        sendTextToSip("ControlDevice:1:5:38B86E8C58EA5F1A", destIp);
                    } else {
                        String sipId = currentCall.getRemoteAddress().getUserName();
                        String sipDomain = currentCall.getRemoteAddress().getDomain();
                        Log.e("bensontest", "端口为：" + currentCall.getRemoteAddress().getPort() + "  sipdomain:" + sipDomain + "  sipid:" + sipId);
                        if (sipId != null) {
                            sendMessageToDevice(
                                    "ControlDevice:1:5:38B86E8C58EA5F1A",
                                    sipId);
                        } else if (sipDomain != null && sipDomain.length() > 0) {
                            String destIp = "sip:" + sipDomain + ":5060";
                            sendTextToSip("ControlDevice:1:5:38B86E8C58EA5F1A", destIp);
                        }
                    }

                }

                DMLogUtils.d(TAG,
                        getContext().getResources().getString(R.string.dm_open_succeed));
                // With remoteOpenEnabled the HTTP open runs only if the device does not confirm
                // within 3 s. Otherwise it runs at once alongside the SIP request.
                if (remoteOpenEnabled) {
                    remoteOpenCallback = new DMCallback() {

                        @Override
                        public void setResult(int ret, DMException e) {
                            if (ret != 0) {
                                DMLogUtils.d(TAG, "sip open fail，try remote open");
                                remoteOpenAuto();
                            } else {
                                DMLogUtils.d(TAG, "sip open success，do not remote open");
                            }
                        }

                    };
                    if (handler.hasMessages(MSG_INNERNAL_OPENDOOR_OUTTIME)) {
                        handler.removeMessages(MSG_INNERNAL_OPENDOOR_OUTTIME);
                    }
                    handler.sendEmptyMessageDelayed(MSG_INNERNAL_OPENDOOR_OUTTIME, 3000);
                } else {
                    remoteOpenAuto();
                }
                return code;
            } else if (DMCurCallData.isConnected()
                    && DMCurCallData.getCurCallVoipAccount() != null) {
                DMLogUtils.d(TAG, "remoteControlBySipAccount");
                remoteOpenBySipId();
                return code;
            } else {
                DMLogUtils.d(TAG,
                        getContext().getResources().getString(R.string.dm_open_fail)
                                + "ret:820");
                return 820;
            }
        } catch (Resources.NotFoundException e) {
            DMLogUtils.d(TAG, "Resource ERROR!");
            return 999;
        } catch (ArrayIndexOutOfBoundsException e) {
            DMLogUtils.d(TAG, "Don't open the door when it's not on the phone!");
            return 807;
        }
    }

    /**
     * Arms a 10 s timeout only when openDoor returned 0; a rearm replaces an earlier pending
     * timeout.
     */
    int openDoorWithCallback(DMCallback callback) {
        int code = openDoor();
        if (code == 0) {
            this.openDoorCallback = callback;
            if (handler.hasMessages(MSG_OPENDOOR_OUTOFTIME)) {
                handler.removeMessages(MSG_OPENDOOR_OUTOFTIME);
            }
            handler.sendEmptyMessageDelayed(MSG_OPENDOOR_OUTOFTIME, 10000);
        }
        return code;
    }

    /**
     * Posts an HTTP open for the serial with type 5 and the login and voip accounts; the reply is
     * only logged. An empty serial does nothing.
     */
    public void remoteOpenDoor(String sn) {

        DMLogUtils.d(TAG, "Remote open door sn:" + sn + "  app:" + loginAccount + "   voip:" + voipAccount);

        if (sn == null || sn.length() <= 0) {
            return;
        }
        HttpHelper.remoteOpenDoor(DMSPUtils.getString(
                "dm_access_token", getContext()),
                sn, 5, loginAccount, voipAccount, new ApiCallback() {


                    @Override
                    public void onResult(JSONObject response) {


                        if (response.optInt("ret", -1) == 0) {
                            DMLogUtils.d(TAG,
                                    getContext().getResources().getString(R.string.dm_open_succeed)
                                            + ":" + response.optString("msg"));
                        } else {
                            DMLogUtils.d(TAG,
                                    getContext().getResources().getString(R.string.dm_open_fail) + ":"
                                            + response.optString("msg"));
                        }
                    }
                });
    }

    /**
     * Uses the given SIP id or else the caller's, and returns without a request when neither is
     * known.
     */
    public void deviceRemoteOpen(String sn, String platform, String sipId) {

        String ref = sipId;
        if (ref == null || ref.length() == 0) {
            ref = resolveCallerSipId();
        }

        if (ref == null || ref.length() <= 0) {
            DMLogUtils.d(TAG, "device remote opendoor fail sipid is null");
            return;
        }

        HttpHelper.openDoorBySipId(sn, platform, ref, new ApiCallback() {


            @Override
            public void onResult(JSONObject response) {

            }
        });

    }

    /**
     * Sends the message to the current call's SIP id through the chat path, or to its domain on
     * port 5060 when the user name is null. Without a call nothing is sent.
     */
    void sendControlMsg(String msg) {

        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
            LinphoneCall call = LinphoneManager.getLc()
                    .getCurrentCall();
            if (call != null
                    && null != call.getRemoteAddress()) {
                String sipId = call.getRemoteAddress().getUserName();
                String sipDomain = call.getRemoteAddress().getDomain();
                if (sipId != null) {
                    sendMessageToDevice(msg, sipId);
                } else if (sipDomain != null && sipDomain.length() > 0) {
                    String destIp = "sip:" + sipDomain + ":5060";

                    sendTextToSip(msg, destIp);
                }
            }
        }
    }

    /**
     * Routes an incoming text. Plain text goes to messageReceived. "ControlDevice:type:...:marker"
     * messages are parsed by type, checked for field count and marker, and dispatched.
     */
    void handleReceivedMessage(String message, String from, Context context) {
        String msg = message;
        DMLogUtils.i(TAG, "getMsg:" + message);
        // Everything after the first marker is dropped, so extra data appended to a control
        // message does not change its field count.
        if (message != null && message.length() > 0 && message.contains("38B86E8C58EA5F1A")) {
            String[] parts = message.split("38B86E8C58EA5F1A");
            if (parts != null && parts.length > 1) {
                msg = parts[0] + "38B86E8C58EA5F1A";
                DMLogUtils.i(TAG, "getMsg2:" + msg);
            }
        }
        // Any text not both starting with "ControlDevice" and ending with the marker reaches
        // listeners unchanged and is not parsed.
        if (!(msg.startsWith("ControlDevice") && msg.endsWith("38B86E8C58EA5F1A"))) {
            if (msgListeners != null && msgListeners.size() > 0) {
                for (DMMsgListener listener : msgListeners) {
                    listener.messageReceived(msg);
                }
            }
            return;
        }
        String[] ss = msg.split(":");
        DMLogUtils.i(TAG, "ControlDevice");
        if (!ss[0].equals("ControlDevice") || ss.length < 3) {
            return;
        }
        int type;
        try {
            type = Integer.parseInt(ss[1]);
        } catch (Exception e) {
            return;
        }
        // Fallback port for IP-info messages that carry no port or "-1".
        String port = "5060";
        String logText;
        switch (type) {
            case DMPhoneMsgListener.OpenDoor:
                // Needs exactly 4 fields ending in the marker. The type-7 reply is sent only when
                // at least one listener exists.
                if (ss.length != 4 || !ss[3].equals("38B86E8C58EA5F1A")) {
                    return;
                }
                if (msgListeners != null && msgListeners.size() > 0) {
                    for (DMMsgListener listener : msgListeners) {
                        listener.controlMsgReceived(DMPhoneMsgListener.OpenDoor, "Open Door!");
                    }
                    sendControlMsg("ControlDevice:7:5:38B86E8C58EA5F1A");
                }
                logText = "open door";
                break;
            case DMPhoneMsgListener.CancelAlarm:
                if (ss.length != 3 || !ss[2].equals("38B86E8C58EA5F1A")) {
                    return;
                }
                if (msgListeners != null && msgListeners.size() > 0) {
                    for (DMMsgListener listener : msgListeners) {
                        listener.controlMsgReceived(DMPhoneMsgListener.CancelAlarm, "Cancel Alarm!");
                    }
                }
                logText = "Cancel Alarm";
                break;
            case DMPhoneMsgListener.DisplayName: {
                // Needs at least 5 fields. The name is everything between the SIP id field and the
                // final ":" plus the marker, the last 17 characters, so names may contain colons.
                if (ss.length < 5 || !ss[ss.length - 1].equals("38B86E8C58EA5F1A")) {
                    return;
                }
                String sipId = ss[2];
                String name = msg.substring(sipId.length() + 17, msg.length() - 17);
                if (!"".equals(name) && !"null".equals(name)) {
                    // A SIP id of the form "id|local" switches to local mode and keeps the first
                    // peer IP seen. Any other mode resets to server mode and clears the peer IP.
                    if (sipId != null && sipId.split("\\|").length >= 2) {
                        String mode = sipId.split("\\|")[1];
                        sipId = sipId.split("\\|")[0];
                        if (mode != null && mode.equals("local")) {
                            networkMode = 2;
                            if (curPeerIp == null) {
                                curPeerIp = sipId;
                            }
                        } else {
                            networkMode = 1;
                            curPeerIp = null;
                        }
                        DMSPUtils.putDisplayName(sipId, name, context);
                    } else if (sipId != null) {
                        DMSPUtils.putDisplayName(sipId, name, context);
                    }
                }
                logText = "sipId=" + sipId + ",displayName=" + name + " curPeerIP:" + curPeerIp;
                break;
            }
            case DMPhoneMsgListener.RefuseCall:
                // A device refusal needs exactly 4 fields; the call is hung up before listeners
                // are told.
                if (ss.length != 4 || !ss[ss.length - 1].equals("38B86E8C58EA5F1A")) {
                    return;
                }
                hangUpCall();
                if (msgListeners != null && msgListeners.size() > 0) {
                    for (DMMsgListener listener : msgListeners) {
                        listener.controlMsgReceived(DMPhoneMsgListener.RefuseCall, "Refuse Call!");
                    }
                }
                logText = "Refuse Call";
                break;
            case DMPhoneMsgListener.OpenDoorCallback:
                // A well-formed confirmation resolves both the app's and the internal open-door
                // callbacks with success, which stops both timeout paths.
                if (ss.length == 4 && ss[3].equals("38B86E8C58EA5F1A")) {
                    notifyOpenDoorResult(0, new DMException(0, "Success"));
                    notifyRemoteOpenResult(0, new DMException(0, "Success"));
                }
                return;
            case DMPhoneMsgListener.CallForward: {
                // Field 2 is the forward state. 1 only logs. 2 ends the call as OtherInCalling
                // when no core call exists. 3 dials the device after 1 s. 0, also used for
                // unparsable values, goes to listeners. Any other value is ignored.
                int forwardState;
                try {
                    forwardState = Integer.parseInt(ss[2]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    forwardState = 0;
                }
                if (forwardState == 1) {
                    DMLogUtils.d(TAG, "Device will calling forward");
                    return;
                }
                if (forwardState == 2) {
                    List<LinphoneCall> calls = LinphoneUtils.getLinphoneCalls(LinphoneManager.getLc());
                    if (calls == null || calls.size() <= 0) {
                        DMLogUtils.d(TAG, "Device is in calling");
                        if (handler.hasMessages(MSG_CALL_FORWARD_TIMEOUT)) {
                            handler.removeMessages(MSG_CALL_FORWARD_TIMEOUT);
                        }
                        if (handler.hasMessages(MSG_CALL_TO_VOIPACCOUNT)) {
                            handler.removeMessages(MSG_CALL_TO_VOIPACCOUNT);
                        }
                        DMVPhoneHelper.change(LinphoneCall.State.CallEnd, "OtherInCalling");
                        DMVPhoneHelper.change(LinphoneCall.State.CallEnd, "Call End!");
                        DMVPhoneHelper.change(LinphoneCall.State.CallReleased, "Call release!");
                        return;
                    }
                    DMLogUtils.d(TAG, "Device is in calling, but now has call");
                    return;
                }
                if (forwardState == 3) {
                    DMLogUtils.d(TAG, "Device is call end and ready to call");
                    if (handler.hasMessages(MSG_CALL_FORWARD_TIMEOUT)) {
                        handler.removeMessages(MSG_CALL_FORWARD_TIMEOUT);
                    }
                    if (handler.hasMessages(MSG_CALL_TO_VOIPACCOUNT)) {
                        handler.removeMessages(MSG_CALL_TO_VOIPACCOUNT);
                    }
                    handler.sendEmptyMessageDelayed(MSG_CALL_TO_VOIPACCOUNT, 1000);
                    return;
                }
                if (forwardState != 0) {
                    return;
                }
                if (msgListeners != null && msgListeners.size() > 0) {
                    for (DMMsgListener listener : msgListeners) {
                        listener.controlMsgReceived(DMPhoneMsgListener.CallForward, from);
                    }
                }
                logText = "Receive callforward message";
                break;
            }
            case DMPhoneMsgListener.AnswerCall: {
                int videoSize;
                // Field 2 is a video size. 0 reports PreAnswerCall, positive values report
                // AnswerCall, and a malformed message or field gives -1, which reports nothing.
                if (ss.length == 4 && ss[ss.length - 1].equals("38B86E8C58EA5F1A")) {
                    try {
                        videoSize = Integer.parseInt(ss[2]);
                    } catch (Exception e) {
                        DMLogUtils.i(TAG, "parse videoSize error:" + ss[2]);
                        videoSize = -1;
                    }
                } else {
                    videoSize = -1;
                }
                if (videoSize > -1) {
                    if (msgListeners != null && msgListeners.size() > 0) {
                        for (DMMsgListener listener : msgListeners) {
                            listener.controlMsgReceived(videoSize == 0 ? DMPhoneMsgListener.PreAnswerCall : DMPhoneMsgListener.AnswerCall, from);
                        }
                    }
                }
                logText = "Receive AnswerCall message";
                break;
            }
            case DMPhoneMsgListener.SendDevInfo:
                // Needs at least 6 fields. It stores SIP id, serial and name and starts the 60 s
                // expiry, then hands the name to a waiting requestDisplayName listener once. If
                // that listener throws, it is kept.
                if (ss.length >= 6) {
                    if (currentCallInfo == null) {
                        currentCallInfo = new CallInfo();
                    }
                    currentCallInfo.sipId = ss[2];
                    currentCallInfo.deviceSn = ss[3];
                    currentCallInfo.displayName = ss[4];
                    handler.sendEmptyMessageDelayed(MSG_CALL_FAIL_TIME, 60000);
                    DMGetDisplayNameListener listener = this.displayNameListener;
                    if (listener != null) {
                        try {
                            listener.onGetDisplayName(ss[4]);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        this.displayNameListener = null;
                    }
                }
                return;
            case DMPhoneMsgListener.RequestDevInfo:
                // Same handling as SendDevInfo when 6 or more fields arrive; shorter messages
                // change nothing.
                if (ss.length >= 6) {
                    if (currentCallInfo == null) {
                        currentCallInfo = new CallInfo();
                    }
                    currentCallInfo.sipId = ss[2];
                    currentCallInfo.deviceSn = ss[3];
                    currentCallInfo.displayName = ss[4];
                    handler.sendEmptyMessageDelayed(MSG_CALL_FAIL_TIME, 60000);
                    DMGetDisplayNameListener listener = this.displayNameListener;
                    if (listener != null) {
                        try {
                            listener.onGetDisplayName(ss[4]);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        this.displayNameListener = null;
                    }
                    return;
                }
                if (ss.length >= 4) {
                    "0".equals(ss[2]);
                }
                return;
            case DMPhoneMsgListener.SendIPInfo:
                if (ss.length > 6) {
                    String key = ss[2];
                    String ip = ss[4];
                    String remotePort = ss[5];
                    if (remotePort != null && remotePort.length() != 0 && !"-1".equals(remotePort)) {
                        port = remotePort;
                    }
                    if (key != null && key.length() > 0 && !isSdkPrefKey(key)) {
                        DMSPUtils.put(key, ip + ":" + port, getContext());
                    }
                }
                sendMessageToDevice(buildHeartbeatMessage(true), from);
                return;
            case DMPhoneMsgListener.replyIPInfo:
                // Stores peer address data like SendIPInfo but sends no reply.
                if (ss.length > 6) {
                    String key = ss[2];
                    String ip = ss[4];
                    String remotePort = ss[5];
                    if (remotePort != null && remotePort.length() != 0 && !"-1".equals(remotePort)) {
                        port = remotePort;
                    }
                    if (key != null && key.length() > 0 && !isSdkPrefKey(key)) {
                        DMSPUtils.put(key, ip + ":" + port, getContext());
                    }
                }
                return;
            default:
                return;
        }
        DMLogUtils.i(TAG, logText);
    }

    /**
     * Keys starting with "dm_", and the two voip keys, cannot be overwritten by IP-info messages.
     */
    private static boolean isSdkPrefKey(String key) {
        return key.startsWith("dm_") || "voip_account".equals(key) || "voip_pwd".equals(key);
    }

    private String buildHeartbeatMessage(boolean reply) {
        return "ControlDevice:" + (reply ? "16:" : "15:") + loginAccount + ":" + loginAccount
                + ":" + DMUtils.getLocalIpAddress() + ":" + getLocalPort() + ":38B86E8C58EA5F1A";
    }

    /**
     * Sends a type-15 heartbeat to the pending open-door serial, looked up as account type 2.
     * Without that serial nothing is sent.
     */
    private void sendHeartbeat() {

        if (pendingOpenDoorSn == null || pendingOpenDoorSn.length() <= 0) {
            return;
        }
        sendMessageTo(getContext(), buildHeartbeatMessage(false), pendingOpenDoorSn, 2);
    }

    private void clearCallForward() {
        LinphoneService service = LinphoneService.getInstance();
        if (service != null) {
            service.setCallForward(false);
        }
    }

    protected void setLaunchActivityClass(Class<? extends Activity> activityClass) {
        this.launchActivityClass = activityClass;
    }

    /**
     * Only takes effect when a launch class was set; the login thread calls it before registering.
     */
    private void setLaunchActivity() {
        if (launchActivityClass != null) {
            LinphoneService.instance()
                    .setActivityToLaunchOnIncomingReceived(launchActivityClass);
        }
    }


    /**
     * Needs a successful login. It resolves the target's voip account over HTTP and sends only
     * when the reply msg is "ok"; type 32 is queried as 2.
     */
    void sendMessageTo(final Context context, final String message, final String account, int accountType) {
        if (DMGlobalValue.isLoginSuccess(getContext())) {

            int queryType = accountType == 32 ? 2 : accountType;
            HttpHelper.queryDeviceAccount(account, DMSPUtils.getString("dm_access_token", getContext()), queryType, new ApiCallback() {


                @Override
                public void onResult(JSONObject response) {

                    DMLogUtils.d("DMHttpHelper", "ret=" + response.optInt("ret"));
                    try {
                        int ret = response.optInt("ret");
                        if ("ok".equals(response.optString("msg"))) {
                            callVoipAccount = response.optString("voip_account");
                            sendMessageToDevice(message, callVoipAccount);
                            DMLogUtils.w("---------发送消息中：" + message);
                        } else {
                            DMLogUtils.i(TAG, "消息发送失败：" + ret);
                        }


                    } catch (Exception e) {
                        DMLogUtils.d("消息发送出错了：" + e.toString());
                    }

                }

            });

        } else {
            DMLogUtils.i(TAG, "User not login");
        }
    }

    /**
     * When the token is unchanged (except for appId logins), or no login account or needed access
     * token exists, it only caches the token as pending. Otherwise the upload is handed to the
     * handler.
     */
    public void uploadPushToken(String brands, String token) {

        String oldToken = DMSPUtils.getString("dm_push_token", getContext());
        if (oldToken != null && oldToken.equals(token) && loginType != 3) {
            DMLogUtils.w(TAG, "Do not upload token, because token is not changed");
            pendingToken = token;
            pendingBrands = brands;
            return;
        }

        String access_token = DMSPUtils.getString("dm_access_token", AppUtils.getApplicationContext());
        if (getLoginAccount() == null || "".equals(getLoginAccount()) || (loginType == 3 && (access_token == null || access_token.length() <= 0))) {
            pendingToken = token;
            pendingBrands = brands;
            return;
        }

        Bundle b = new Bundle();
        b.putString("loginAccount", getLoginAccount());
        b.putString("brands", brands);
        b.putString("token", token);
        Message msg = new Message();
        msg.obj = b;
        msg.what = MSG_UPLOAD_PUSHTOKEN;
        handler.sendMessage(msg);
    }

    /**
     * Makes sure the service is started, then launches a fresh registration thread. Each call
     * starts a new thread; the lock only guards the field write.
     */
    private void startLoginThread() {
        if (!autoLogin) {
            // Prints the current stack trace for diagnostics
            try {
                new ArrayList<String>().get(5);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        startService(getContext());


        synchronized (this) {
            loginThread = new LoginThread(false);
            loginThread.start();
        }
    }

    public void setIpv6Enabled(boolean ipv6Enabled) {
        this.ipv6Enabled = ipv6Enabled;
    }


    /**
     * A missing setting counts as "1", so auto-start is on by default.
     */
    public boolean isAutoStart() {
        return "1".equals(DMSPUtils.getString(
                "dm_auto_start", "1", DMVPhoneManager
                        .getInstance().getContext()));
    }

    /**
     * Persists the choice. Turning auto-start on while the service is not ready initialises the
     * SDK at once.
     */
    public void setAutoStart(int autoStart) {
        DMSPUtils.put("dm_auto_start", String.valueOf(autoStart), getContext());
        if (autoStart == 1 && !LinphoneService.isReady()) {
            DMVPhoneModel.initDMVPhoneSDK(getContext());
        }
    }

    /**
     * Starts the Linphone service only when it is not ready and auto-start is on or a call has
     * asked for it. API 26 and above need a foreground-service start.
     */
    void startService(Context context) {

        if (!LinphoneService.isReady()) {

            if ("1".equals(DMSPUtils.getString(
                    "dm_auto_start", "1", DMVPhoneManager.getInstance().getContext())) ||
                    autoStartPending) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(new Intent(context, LinphoneService.class));
                } else {
                    context.startService(new Intent(context, LinphoneService.class));
                }
            } else {
                Log.e(TAG, "自启动服务已关闭");

            }

        }
    }

    private void setPlaybackGain(LinphoneCore lc, float gain) {

        if (lc != null) {

            Log.e("bensontest", "设置播放增益：" + gain);
            lc.setPlaybackGain(gain);
        }

    }
    public void setMicGain(float gain) {

        DMSPUtils.put("dm_mic_gain", gain, getContext());
        setMicrophoneGain(LinphoneManager.getLcIfManagerNotDestroyedOrNull(), gain);
    }
    private void setMicrophoneGain(LinphoneCore lc, float gain) {

        if (lc != null) {

            Log.e("bensontest", "设置麦克风增益：" + gain);
            lc.setMicrophoneGain(gain);
        }

    }

    /**
     * Persists the flag, which the constructor reads back on the next start; only 1 enables auto
     * login.
     */
    public void setAutoLogin(int autoLoginFlag) {

        DMLogUtils.i("save aoto login:" + autoLoginFlag);

        DMSPUtils.put("dm_auto_login", String.valueOf(autoLoginFlag), getContext());

        autoLogin = autoLoginFlag == 1;
    }

    /**
     * Changes the in-memory flag only; the stored "dm_auto_login" value is left as is.
     */
    public void setAutoLoginEnabled(boolean enabled) {
        autoLogin = enabled;
    }

    /**
     * In local mode it sends to the peer IP, or to the current call's domain, on port 5060 and
     * returns. Otherwise it opens a chat room to the account at the configured server and sends
     * only while the core reports the network reachable.
     */
    public void sendMessageToDevice(String message, String voipaccount) {
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();

        Log.e(TAG, "netstat:" + networkMode + "   curPeerIP:" + curPeerIp);

        if (lc != null && networkMode == 2) {

            String destIp;
            if (curPeerIp != null && curPeerIp.length() > 0) {
                destIp = curPeerIp;
            } else if (lc.getCurrentCall() != null) {
                LinphoneAddress addr = lc.getCurrentCall().getRemoteAddress();
                if (addr != null) {
                    destIp = addr.getDomain();
                } else {
                    destIp = "";
                }
            } else {
                destIp = "";
            }
            Log.e(TAG, "sendText ip:" + destIp);
            if (destIp != null && destIp.length() > 0) {
                String sendTxt = "sip:" + destIp + ":5060";
                sendTextToSip(message, sendTxt);
            }
            return;
        }
        boolean hasNet = false;
        if (lc != null && lc.isNetworkReachable()) {
            hasNet = true;
        }
        String domain = ConfigManager.getInstance().getVideoServerIp();
        String port = ConfigManager.getInstance().getVideoServerPort();
        if (lc != null) {
            currentChatRoom = lc.getOrCreateChatRoom((voipaccount.contains("sip") ? voipaccount
                    : "sip:" + voipaccount + "@" + domain) + ":" + port);
        }
        if (currentChatRoom == null || message == null || message.length() <= 0 || !hasNet) {

            return;
        }
        LinphoneChatMessage currentChatMessage = currentChatRoom
                .createLinphoneChatMessage(message);
        currentChatRoom.sendChatMessage(currentChatMessage);
        currentChatMessage.setListener(LinphoneManager.getInstance());
    }

    /**
     * Sends a chat message to a SIP address over TCP. Server addresses are swapped for chatTarget
     * while not logged in, or when forceServerMsg is set. With no network, room or text nothing is
     * sent, and exceptions are printed.
     */
    public void sendTextToSip(String message, String sipaccount) {

        Log.e(TAG, "sendTextMessageToSipAccount msg:" + message + "  target:" + sipaccount);
        try {
            boolean hasNet = false;
            LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
            if (lc != null && lc.isNetworkReachable()) {
                hasNet = true;
            }
            if (lc != null) {
                if (DMUtils.isServerAddress(sipaccount)
                        && (!DMGlobalValue.isLoginSuccess(getContext()) || forceServerMsg)) {
                    if (chatTarget == null || chatTarget.length() <= 0) {
                        currentChatRoom = null;
                        Log.e(TAG, "not login success can not send msg to server");
                    } else {
                        currentChatRoom = lc
                                .getOrCreateChatRoom(chatTarget + ";transport=tcp");
                    }
                } else {
                    currentChatRoom = lc
                            .getOrCreateChatRoom(sipaccount + ";transport=tcp");
                }

            }

            if (currentChatRoom == null || message == null || message.length() <= 0 || !hasNet) {

                return;
            }
            LinphoneChatMessage currentChatMessage = currentChatRoom
                    .createLinphoneChatMessage(message);

            currentChatRoom.sendChatMessage(currentChatMessage);
            currentChatMessage.setListener(LinphoneManager.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when any core call is in an outgoing state; a failure while reading calls counts as
     * none.
     */
    boolean hasOutgoingCall() {

        LinphoneCall call = null;

        try {
            if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                List<LinphoneCall> calls = LinphoneUtils
                        .getLinphoneCalls(LinphoneManager.getLc());
                for (LinphoneCall c : calls) {
                    if (LinphoneCall.State.OutgoingInit == c.getState()
                            || LinphoneCall.State.OutgoingProgress == c.getState() || LinphoneCall.State.OutgoingRinging == c.getState()
                            || LinphoneCall.State.OutgoingEarlyMedia == c.getState()) {
                        call = c;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        if (call == null) {
            DMLogUtils.d("Couldn't find outgoing call");
        }
        return (call != null);
    }

    /**
     * Shows the incoming-call UI through the service 400 ms later on the main looper.
     */
    void scheduleIncomingActivity() {
        handler.sendEmptyMessageDelayed(MSG_SHOW_INCOMING, 400);
    }

    void checkToStartIncomingActivity() {
        if (hasIncomingCall()) {

            scheduleIncomingActivity();
        }
    }

    /**
     * True when the core holds at least one call of any state.
     */
    boolean hasActiveCalls() {

        try {
            if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                List<LinphoneCall> calls = LinphoneUtils
                        .getLinphoneCalls(LinphoneManager.getLc());
                if (calls != null && calls.size() > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public int getNetworkMode() {

        return networkMode;
    }

    public void setForceRemoteOpen(boolean forceRemoteOpen) {
        this.forceRemoteOpen = forceRemoteOpen;
    }

    /**
     * Forgets the caller's device info and peer IP and cancels the 60 s expiry that would do the
     * same.
     */
    private void clearPendingCall() {
        if (handler.hasMessages(MSG_CALL_FAIL_TIME)) {
            handler.removeMessages(MSG_CALL_FAIL_TIME);
        }
        if (currentCallInfo != null) {
            currentCallInfo = null;
        }
        curPeerIp = null;
    }

    public String getCallRecordName() {
        return callRecordName;
    }

    public void setCallRecordName(String callRecordName) {
        this.callRecordName = callRecordName;
    }

    public String getCallTargetSn() {
        return callTargetSn;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    public String getRecordPath() {
        return recordPath;
    }

    public void setSnapshotPath(String snapshotPath) {
        this.snapshotPath = snapshotPath;
    }

    public String getSnapshotPath() {
        return snapshotPath;
    }

    public void saveSipServer(String serverConfig) {
        try {
            DMLogUtils.i("saveSipServer :" + serverConfig);
            if (serverConfig != null && serverConfig.length() > 0) {
                if (serverConfig.startsWith("http://")) {
                    serverConfig = serverConfig.replace("http://", "");
                }
                if (serverConfig.startsWith("https://")) {
                    serverConfig = serverConfig.replace("https://", "");
                }
                if (serverConfig.contains(":")) {
                    String[] parts = serverConfig.split(":");
                    if (parts != null && parts.length == 2) {
                        ChangeServerUtil.getInstance().setVideoServer(new ServerContainer(parts[0], parts[1], ""));
                        DMVPhoneModel.initConfig(getContext());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }


    /**
     * Persists the mode and switches a live core. Mode 1 means MediaCodec. Other modes try
     * OpenH264, which counts as set once its encoder filter is enabled or the library copy
     * succeeds; otherwise it falls back to MediaCodec.
     */
    public void setH264Mode(int h264Mode) {
        DMSPUtils.put("dm_h264_mode", h264Mode, getContext());
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            if (h264Mode != 1) {
                H264Helper.setH264Mode(H264Helper.MODE_OPENH264, lc);
                if (lc.getMSFactory().filterFromNameEnabled("MSOpenH264Enc")) {
                    return;
                }
                DMLogUtils.i("设置失败，需要拷贝openH264库 3.8.2");
                if (installOpenH264()) {
                    return;
                }
                DMLogUtils.i("拷贝失败，改回使用MSH264");
            }
            H264Helper.setH264Mode(H264Helper.MODE_MEDIA_CODEC, lc);
        }
    }

    public void clearCallLogs() {
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.clearCallLogs();
        }
    }
    /**
     * The recording flag makes callStateListener stop the recording when the call ends or is
     * released.
     */
    public void startRecord() {
        DMLogUtils.d(TAG, "startRecord");
        LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
        if (call != null) {
            DMLogUtils.d(TAG, "startRecord");
            call.startRecording();
            recording = true;
        }
    }
    /**
     * Returns the path set in handleIncomingCall, which is not the recording target chosen by
     * startRecording.
     */
    public String stopRecord() {
        DMLogUtils.d(TAG, "stopRecord");
        LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
        if (call != null) {
            DMLogUtils.d(TAG, "stopRecord");
            call.stopRecording();
        }
        return recordPath;
    }


    public void setPendingOpenDoorSn(String pendingOpenDoorSn) {
        this.pendingOpenDoorSn = pendingOpenDoorSn;
    }

    public String getPendingOpenDoorSn() {
        return pendingOpenDoorSn;
    }

    public int getRemoteOpenType() {
        return remoteOpenType;
    }
    /**
     * Sends {"operation":"volumeControl","data":{"volume":vol}} as text to every message listener
     * on the caller's thread.
     */
    public void notifyVolumeChanged(int vol) {
        if (msgListeners != null && msgListeners.size() > 0) {
            JSONObject content = new JSONObject();
            try {
                content.put("operation", "volumeControl");
                JSONObject dataJson = new JSONObject();
                dataJson.put("volume", vol);
                content.put("data", dataJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (DMMsgListener listener : msgListeners) {
                listener.messageReceived(content.toString());
            }
        }
    }
    /**
     * Returns the "ip:port" stored under the pending serial by IP-info messages, or null when no
     * serial is set.
     */
    public String getOpenDoorTarget() {

        return pendingOpenDoorSn != null ? DMSPUtils.getString(pendingOpenDoorSn, getContext()) : null;
    }

    private String getAppLabel(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getApplicationInfo(packageName, 0).loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return appLabel;
        }
    }


    public void setKeepAliveFlag(boolean keepAliveFlag) {
        this.keepAliveFlag = keepAliveFlag;
    }

    public boolean isForceRemoteOpen() {
        return forceRemoteOpen;
    }

    public void setRemoteOpenType(int remoteOpenType) {
        this.remoteOpenType = remoteOpenType;
    }

    public void setRemoteOpenEnabled(boolean remoteOpenEnabled) {
        this.remoteOpenEnabled = remoteOpenEnabled;
    }

    public void setDisableRealm(boolean disable) {
        DMSPUtils.put("dm_disaset_realm", disable, getContext());
    }

    /**
     * Reads the live preference when preferences are loaded, else the stored string; a missing or
     * unparsable value gives 0.
     */
    public int getEchoDelay() {
        try {
            LinphonePreferences prefs = preferences;
            if (prefs != null) {
                return prefs.getEchoCalibration();
            }
            return Integer.parseInt(DMSPUtils.getString("dm_ec_delay", getContext()));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Persists the delay for applyVideoSettings and applies it at once when preferences are
     * loaded.
     */
    public void saveEchoDelay(int delay) {
        DMSPUtils.put("dm_ec_delay", String.valueOf(delay), getContext());
        LinphonePreferences prefs = preferences;
        if (prefs != null) {
            prefs.setEchoCalibration(delay);
        }
    }

    /**
     * Re-initialises the core when the service is not ready, then runs the push handling with a
     * text that always fetches recent call notifications.
     */
    public void onPushReceived(Context context) {
        if (!LinphoneService.isReady()) {
            Log.e("DMVPhoneManager", "Re-init DMVPhoneSDK " + context);
            getInstance().initSdkCore(context == null ? AppUtils.getApplicationContext() : context);
        }
        handlePushMessage("custom dmvphone_push_type");
    }

    /**
     * Runs a PushTask, and fetches recent notifications only when the text contains
     * "dmvphone_push_type".
     */
    public void handlePushMessage(String message) {
        new PushTask(getContext()).execute();
        if (message != null && message.contains("dmvphone_push_type")) {
            DMNotificationCenter.getRecentCallNotification(DMSPUtils.getString("dm_access_token", getContext()));
        }
    }

    /**
     * Resolves the serial's voip account over HTTP and stores it in the login account's blacklist.
     * It succeeds on ret 0 or msg "ok" and skips the save when no login account is known.
     */
    void addAccountToBlackList(final Context c, final String sn, int accountType) {


        int queryType = accountType == 32 ? 2 : accountType;

        HttpHelper.queryDeviceAccount(sn, DMSPUtils.getString("dm_access_token", getContext()), queryType, new ApiCallback() {


            @Override
            public void onResult(JSONObject response) {

                DMLogUtils.d("DMHttpHelper", "ret=" + response.optInt("ret"));
                try {
                    int ret = response.optInt("ret");
                    String msg = response.optString("msg");
                    if (ret == 0 || "ok".equals(msg)) {
                        callVoipAccount = response.optString("voip_account");
                        if (!TextUtils.isEmpty(getLoginAccount())) {
                            DMSPUtils.addAccountToBlackList(c, getLoginAccount(), sn, callVoipAccount);
                            DMLogUtils.i(TAG, "添加成功：" + ret);
                        } else {
                            DMLogUtils.i(TAG, "添加失败：" + ret);
                        }

                    } else {
                        DMLogUtils.i(TAG, "添加失败：" + ret);
                    }

                } catch (Exception e) {
                    DMLogUtils.d("添加出错了：" + e.toString());
                }
            }

        });
    }
    public String getCallerSipId() {
        return resolveCallerSipId();
    }


    public void setForceServerMsg(boolean forceServer) {
        forceServerMsg = forceServer;
    }

    /**
     * Drops every entry whose timestamp key is more than 19500 ms old.
     */
    private void purgeRecentDevices() {
        long curTime = System.currentTimeMillis();
        if (recentDevices.size() > 0) {
            Iterator<Map.Entry<Long, VideoDeviceEntity>> entries =
                    recentDevices.entrySet().iterator();
            while (entries.hasNext()) {
                Long key = entries.next().getKey();
                if (curTime - key > 19500L) {
                    entries.remove();
                }
            }
        }

    }

    /**
     * Also prunes stale entries. Among fresh ones, the last with the caller's serial wins, which
     * is the newest since keys are ordered by time. Otherwise a new entity with the caller's
     * serial and name is returned and not inserted.
     */
    VideoDeviceEntity getOrCreateVideoDevice() {
        long curTime = System.currentTimeMillis();
        String devsn = getDeviceSnForCaller();
        VideoDeviceEntity device = null;
        if (recentDevices.size() > 0) {
            Iterator<Map.Entry<Long, VideoDeviceEntity>> entries =
                    recentDevices.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<Long, VideoDeviceEntity> entry = entries
                        .next();
                Long key = entry.getKey();
                VideoDeviceEntity currentDevice = entry.getValue();
                if (curTime - key > 19500L) {
                    entries.remove();
                } else {
                    if (null != currentDevice.dev_sn && currentDevice.dev_sn
                            .equals(devsn)) {
                        device = currentDevice;
                    }
                }
            }
        }

        if (device != null) {
            return device;
        }

        VideoDeviceEntity newDevice = new VideoDeviceEntity();
        newDevice.dev_sn = devsn;
        newDevice.dev_name = getDisplayNameFor(getContext());
        return newDevice;
    }

    /**
     * Returns the entry stored under that timestamp, or null.
     */
    public VideoDeviceEntity getVideoDevice(long key) {
        return (recentDevices.size() > 0
                && recentDevices.containsKey(key) ? recentDevices.get(key)
                : null);
    }


    /**
     * These audio tuning setters take effect only after preferences were loaded by
     * applyVideoSettings or setVideoEnabled; before that they do nothing.
     */
    public void setElForce(int elForce) {
        if (preferences != null) {
            preferences.setElForce(elForce);
        }
    }
    public void setNgFloorGain(float ngFloorGain) {
        if (preferences != null) {
            preferences.setNgFloorGain(ngFloorGain);
        }
    }
    public void setAgc(int agc) {
        if (preferences != null) {
            preferences.setAgc(agc);
        }
    }
    public void setNgThreshold(float ngThreshold) {
        if (preferences != null) {
            preferences.setNgThres(ngThreshold);
        }
    }
    public static boolean isInitialized(Context context) {
        return DMGlobalValue.isInitialization(context);

    }

    private boolean enhancedLogin = false;
    private String devSn;

    public void setEnhancedLogin(boolean enhancedLogin) {
        this.enhancedLogin = enhancedLogin;
    }

    /**
     * Re-runs the full core initialisation only when the service is not ready.
     */
    public void checkInit(Context context) {
        if (!LinphoneService.isReady()) {
            initSdkCore(context == null ? getContext() : context);
        }
    }

    public void setRingerStreamType(int streamType) {
        DMSPUtils.put("dm_ringer_stream_type", streamType, getContext());
    }

    public void setMinimumCallIncomingTime(int length) {
        DMSPUtils.put("dm_min_incoming_time", length, getContext());
    }

    public void setDevSn(String devSn) {
        this.devSn = devSn;
    }

    public String getDevSn() {
        return devSn;
    }

    public void setOfflineTips(String offlineTips) {
        DMSPUtils.put("dm_offline_tips", offlineTips, getContext());
    }

    void removeAccountFromBlackList(Context context, String account) {
        DMSPUtils.removeAccountFromBlackList(context, getLoginAccount(), account);
    }

    public void setSleepMode(boolean sleepMode) {
        DMSPUtils.put("dm_sleep_mode", sleepMode, getContext());
    }

}
