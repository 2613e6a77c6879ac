/*
 * Stand-in for the door SDK's endpoints of the app server (com.synotor.sdk.Network): SDK login,
 * remote door opening, the Bluetooth event log and the scan debug log, registered on an AppServer
 * on 127.0.0.1. Accounts and their devices are set up by the caller and kept in memory; login
 * hands out an access token, the other calls are answered for the account that token belongs to,
 * and what they send is kept for reading back.
 */
package com.veltebex.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DoorServer {

    public static final int OK = 0;
    public static final int BAD_LOGIN = 1001;
    public static final int BAD_TOKEN = 1002;
    public static final int NO_DEVICE = 1003;

    /** One SDK user of one app, with the SIP account the server gives it and its door devices. */
    public static final class Account {
        public final String account;
        public final String appId;
        public final String appSecret;
        public final String voipAccount;
        public final String voipPwd;
        public final List<String> devSns = new ArrayList<>();
        public boolean debugLogUpload;
        /** What the server has received from this account. */
        public final List<String> opened = new ArrayList<>();
        public final List<JsonObject> events = new ArrayList<>();
        public final List<JsonObject> debugLogs = new ArrayList<>();

        Account(String account, String appId, String appSecret, String voipAccount, String voipPwd) {
            this.account = account;
            this.appId = appId;
            this.appSecret = appSecret;
            this.voipAccount = voipAccount;
            this.voipPwd = voipPwd;
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();

    public DoorServer(AppServer server) {
        server.handle("/appUserSdk/login", this::login)
                .handle("/devDevice/app/remotelyOpen", this::remotelyOpen)
                .handle("/appBluetoothSdk/addEventLog", this::addEventLog)
                .handle("/appUserSdk/uploadDebugLog", this::uploadDebugLog);
    }

    public synchronized Account addAccount(String account, String appId, String appSecret,
                                           String voipAccount, String voipPwd, String... devSns) {
        Account a = new Account(account, appId, appSecret, voipAccount, voipPwd);
        for (String sn : devSns) {
            a.devSns.add(sn);
        }
        accounts.put(appId + "/" + account, a);
        return a;
    }

    private synchronized String login(AppServer.Request request) {
        Account a = accounts.get(request.param("appId") + "/" + request.param("account"));
        if (a == null || !a.appSecret.equals(request.param("appSecret"))) {
            return reply(BAD_LOGIN, "account, appId or appSecret is wrong", null);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a);
        JsonObject data = new JsonObject();
        data.addProperty("accSipVoipAccount", a.voipAccount);
        data.addProperty("accSipVoipPwd", a.voipPwd);
        data.addProperty("accessToken", token);
        data.addProperty("isOpenSdkDebugLogUpload", a.debugLogUpload ? 1 : 0);
        return reply(OK, "ok", data);
    }

    private synchronized String remotelyOpen(AppServer.Request request) {
        Account a = tokens.get(request.param("accessToken"));
        if (a == null) {
            return reply(BAD_TOKEN, "accessToken is invalid", null);
        }
        String devSn = request.param("devSn");
        if (!a.devSns.contains(devSn)) {
            return reply(NO_DEVICE, "no device " + devSn, null);
        }
        a.opened.add(devSn);
        return reply(OK, "ok", null);
    }

    private synchronized String addEventLog(AppServer.Request request) {
        Account a = tokens.get(request.param("accessToken"));
        if (a == null) {
            return reply(BAD_TOKEN, "accessToken is invalid", null);
        }
        JsonArray list = JsonParser.parseString(request.body).getAsJsonArray();
        for (JsonElement event : list) {
            String devSn = event.getAsJsonObject().get("devSn").getAsString();
            if (!a.devSns.contains(devSn)) {
                return reply(NO_DEVICE, "no device " + devSn, null);
            }
        }
        for (JsonElement event : list) {
            a.events.add(event.getAsJsonObject());
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", list.size());
        return reply(OK, "ok", data);
    }

    private synchronized String uploadDebugLog(AppServer.Request request) {
        Account a = tokens.get(request.param("accessToken"));
        if (a == null) {
            return reply(BAD_TOKEN, "accessToken is invalid", null);
        }
        JsonObject log = JsonParser.parseString(request.body).getAsJsonObject().getAsJsonObject("data");
        log.addProperty("osType", request.param("osType"));
        a.debugLogs.add(log);
        return reply(OK, "ok", null);
    }

    private static String reply(int code, String msg, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        if (data != null) {
            reply.add("data", data);
        }
        reply.addProperty("time", String.valueOf(System.currentTimeMillis()));
        return reply.toString();
    }
}
