/*
 * Stand-in for the video intercom's app server, which can't be had here: the vphone endpoints that
 * http.HttpHelper and utils.DMHttpHelper call, registered on an AppServer and answered from the
 * accounts and devices the caller adds. Endpoints whose answers the SDK reads through its entities
 * (VoipEntity, CallAccountEntity, CallNotification) answer {code, msg, data}; the others answer
 * {ret, msg, ...} with the keys the SDK reads. Requests carry their values in the query string.
 * As the real server provisions the SIP side, each account and device added here is also known to
 * the linphone stand-in's SIP server (LinphoneStandIn).
 */
package com.veltebex.stubs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.linphone.core.LinphoneStandIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class VPhoneServer {

    public static final int ERR_TOKEN = 1001;
    public static final int ERR_CREDENTIALS = 1002;
    public static final int ERR_NOT_FOUND = 1003;

    /** A user of the app: its login account and code, and the SIP account the server gives it. */
    public static final class Account {
        public final String account;
        public final String code;
        public final String voipAccount;
        public final String voipPwd;
        public int autoLogin = 1;
        public String brands;
        public String pushToken;

        Account(String account, String code, String voipAccount, String voipPwd) {
            this.account = account;
            this.code = code;
            this.voipAccount = voipAccount;
            this.voipPwd = voipPwd;
        }
    }

    /** A door device: serial number, name, its SIP account and room. */
    public static final class Device {
        public final String sn;
        public final String name;
        public final String voipAccount;
        /** The device on the SIP side: it rings, answers, sends texts. */
        public final LinphoneStandIn.Peer peer;
        public String roomId = "";

        Device(String sn, String name, String voipAccount) {
            this.sn = sn;
            this.name = name;
            this.voipAccount = voipAccount;
            this.peer = LinphoneStandIn.addPeer(voipAccount);
        }
    }

    private final String appId;
    private final String appSecret;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final Map<String, Account> tokens = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> recentCalls = new ConcurrentHashMap<>();
    private volatile String sipServer = "127.0.0.1:5060";

    /** Serial numbers of the doors opened remotely, in order. */
    public final List<String> openedDoors = Collections.synchronizedList(new ArrayList<>());
    /** Call events uploaded, as "devSn:toAccount:action". */
    public final List<String> callEvents = Collections.synchronizedList(new ArrayList<>());

    /** Registers the endpoints on server; appId and appSecret are the app's credentials. */
    public VPhoneServer(AppServer server, String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
        server.handle("/appUserSdk/login", this::login)
                .handle("/appUserSdk/logout", this::logout)
                .handle("/appUserSdk/uploadLoginInfo", this::uploadLoginInfo)
                .handle("/appUserSdk/getLateCallingPushMsg", this::lateCallingPush)
                .handle("/appUserSdk/deleteRedisAppUserSdkAccount", this::deleteRecentCall)
                .handle("/appVideoSipSdk/callAccount", this::callAccount)
                .handle("/appVideoSipSdk/getDeviceInfo", this::deviceInfo)
                .handle("/appVideoSipSdk/remoteOpenDoor", this::remoteOpenDoor)
                .handle("/appVideoSipSdk/uploadCallEventLog", this::callEventLog)
                .handle("/veltebex/vphone/login/info", this::uploadLoginInfo)
                .handle("/veltebex/vphone/login", this::loginWithCode)
                .handle("/veltebex/vphone/call", this::callAccountWithoutToken)
                .handle("/veltebex/vphone/whitelist", this::whiteList)
                .handle("/veltebex/vphone/remote_control", this::remoteControl);
    }

    public Account addAccount(String account, String code, String voipAccount, String voipPwd) {
        Account a = new Account(account, code, voipAccount, voipPwd);
        accounts.put(account, a);
        LinphoneStandIn.addAccount(voipAccount, voipPwd);
        return a;
    }

    public Device addDevice(String sn, String name, String voipAccount) {
        Device d = new Device(sn, name, voipAccount);
        devices.put(sn, d);
        return d;
    }

    /** The SIP server ("host:port") handed out with each SIP account. */
    public void setSipServer(String hostPort) {
        sipServer = hostPort;
    }

    /** The device with serial sn calls account: kept as the account's recent calling push. */
    public void ring(String sn, String account) throws Exception {
        Device d = devices.get(sn);
        Account a = accounts.get(account);
        JSONObject alert = new JSONObject().put("dmvphone_push_type", "calling")
                .put("voip_account", d.voipAccount).put("dev_sn", d.sn).put("dev_name", d.name)
                .put("room_id", d.roomId).put("capture_image", "")
                .put("sipServerParam", sipParam(a));
        recentCalls.put(account, alert);
    }

    /** The push token the account uploaded last, or null. */
    public String pushToken(String account) {
        return accounts.get(account).pushToken;
    }

    private JSONObject sipParam(Account a) throws Exception {
        return new JSONObject().put("sipAccount", a.voipAccount).put("sipPwd", a.voipPwd).put("sipServer", sipServer);
    }

    private static String answer(String key, int ret, String msg) throws Exception {
        return new JSONObject().put(key, ret).put("msg", msg).toString();
    }

    private Account byToken(AppServer.Request r) {
        return tokens.get(r.param("accessToken"));
    }

    private Device deviceBySip(String sip) {
        for (Device d : devices.values()) {
            if (d.voipAccount.equals(sip)) {
                return d;
            }
        }
        return null;
    }

    /** The SIP account to call for a device serial, a device SIP account or an app account. */
    private String callTarget(String account) {
        Device d = devices.containsKey(account) ? devices.get(account) : deviceBySip(account);
        if (d != null) {
            return d.voipAccount;
        }
        Account a = accounts.get(account);
        return a == null ? null : a.voipAccount;
    }

    private String login(AppServer.Request r) throws Exception {
        Account a = accounts.get(r.param("account"));
        if (!appId.equals(r.param("appId")) || !appSecret.equals(r.param("appSecret"))) {
            return answer("code", ERR_CREDENTIALS, "appId or appSecret is wrong");
        }
        if (a == null) {
            return answer("code", ERR_NOT_FOUND, "account not found");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, a);
        JSONObject data = new JSONObject().put("accessToken", token).put("accSipVoipAccount", a.voipAccount)
                .put("accSipVoipPwd", a.voipPwd).put("accSipStreamServer", sipServer).put("isSipAutoLogin", a.autoLogin);
        JSONObject alert = recentCalls.get(a.account);
        if (alert != null) {
            data.put("aps", new JSONObject().put("alert", alert));
        }
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", data).toString();
    }

    private String loginWithCode(AppServer.Request r) throws Exception {
        Account a = accounts.get(r.param("account"));
        if (a == null || !r.param("code").equals(a.code)) {
            return answer("ret", ERR_CREDENTIALS, "account or code is wrong");
        }
        return new JSONObject().put("ret", 0).put("msg", "ok").put("voip_account", a.voipAccount)
                .put("voip_pwd", a.voipPwd).put("sip_server", sipServer).put("auto_login", a.autoLogin).toString();
    }

    private String logout(AppServer.Request r) throws Exception {
        Account a = tokens.remove(r.param("accessToken"));
        if (a == null) {
            return answer("ret", ERR_TOKEN, "invalid access token");
        }
        a.pushToken = null;
        return answer("ret", 0, "ok");
    }

    private String uploadLoginInfo(AppServer.Request r) throws Exception {
        Account a = r.path.startsWith("/appUserSdk") ? byToken(r) : accounts.get(r.param("account"));
        if (a == null) {
            return answer("ret", ERR_TOKEN, "invalid access token or account");
        }
        a.brands = r.param("brands");
        a.pushToken = r.param("pushToken");
        return answer("ret", 0, "ok");
    }

    private String lateCallingPush(AppServer.Request r) throws Exception {
        Account a = byToken(r);
        if (a == null) {
            return answer("code", ERR_TOKEN, "invalid access token");
        }
        JSONObject data = new JSONObject();
        JSONObject alert = recentCalls.get(a.account);
        if (alert != null) {
            data.put("alert", alert);
        }
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", data).toString();
    }

    private String deleteRecentCall(AppServer.Request r) throws Exception {
        recentCalls.remove(r.param("account"));
        return answer("ret", 0, "ok");
    }

    private String callAccount(AppServer.Request r) throws Exception {
        Account a = byToken(r);
        if (a == null) {
            return answer("code", ERR_TOKEN, "invalid access token");
        }
        String target = callTarget(r.param("account"));
        if (target == null) {
            return answer("code", ERR_NOT_FOUND, "account not found");
        }
        JSONObject data = new JSONObject().put("accSipVoipAccount", target).put("sipServerParam", sipParam(a));
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", data).toString();
    }

    private String callAccountWithoutToken(AppServer.Request r) throws Exception {
        String target = callTarget(r.param("account"));
        if (target == null) {
            return answer("ret", ERR_NOT_FOUND, "account not found");
        }
        return new JSONObject().put("ret", 0).put("msg", "ok").put("voip_account", target).toString();
    }

    private String deviceInfo(AppServer.Request r) throws Exception {
        if (byToken(r) == null) {
            return answer("ret", ERR_TOKEN, "invalid access token");
        }
        Device d = deviceBySip(r.param("sipAccount"));
        if (d == null) {
            return answer("ret", ERR_NOT_FOUND, "device not found");
        }
        return new JSONObject().put("ret", 0).put("msg", "ok").put("dev_sn", d.sn).put("dev_name", d.name).toString();
    }

    private String remoteOpenDoor(AppServer.Request r) throws Exception {
        if (byToken(r) == null) {
            return answer("ret", ERR_TOKEN, "invalid access token");
        }
        return openDoor(r.param("devSn"));
    }

    private String remoteControl(AppServer.Request r) throws Exception {
        return openDoor(r.param("dev_sn"));
    }

    private String openDoor(String sn) throws Exception {
        if (!devices.containsKey(sn)) {
            return answer("ret", ERR_NOT_FOUND, "device not found");
        }
        openedDoors.add(sn);
        return answer("ret", 0, "ok");
    }

    private String callEventLog(AppServer.Request r) throws Exception {
        if (byToken(r) == null) {
            return answer("ret", ERR_TOKEN, "invalid access token");
        }
        callEvents.add(r.param("devSn") + ":" + r.param("toAccount") + ":" + r.param("callAction"));
        return answer("ret", 0, "ok");
    }

    private String whiteList(AppServer.Request r) throws Exception {
        Account a = accounts.get(r.param("account"));
        if (a == null || !r.param("code").equals(a.code)) {
            return answer("ret", ERR_CREDENTIALS, "account or code is wrong");
        }
        JSONArray list = new JSONArray();
        for (Device d : devices.values()) {
            list.put(new JSONObject().put("dev_sn", d.sn).put("dev_name", d.name).put("dev_voip_account", d.voipAccount));
        }
        return new JSONObject().put("ret", 0).put("msg", "ok").put("data", list).toString();
    }
}
