/*
 * Exercises the door SDK's network calls, record store and fingerprint cache against in-process
 * servers from the stubs package. The calls read the server address and the access token from the
 * app's default SharedPreferences. So setUp points "base_url" at the server, and tests that need a
 * token log in first and store it. Login and remote open answer through an `IHttpListener` on the
 * main looper, which `Outcome` turns until the answer arrives. The upload calls return a
 * `JSONObject` directly, or null when they send nothing. `account` records what the server
 * received, so the assertions check both the replies and the server's side.
 */
package com.synotor.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.ixnotia.httplib.IHttpListener;
import com.synotor.sdk.Network.AppApi;
import com.synotor.sdk.Network.RequestTool;
import com.synotor.sdk.Network.VoipEntity;
import com.synotor.sdk.RecordDb.OpenDoorRecordDao;
import com.synotor.sdk.RecordDb.OpenDoorRecordDom;
import com.synotor.sdk.record.BluetoothEventRecord;
import com.veltebex.stubs.AppServer;
import com.veltebex.stubs.DoorServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class DoorSdkTest {

    private AppServer server;
    private DoorServer doors;
    /**
     * Its `opened`, `events` and `debugLogs` lists hold what the server received for this account.
     */
    private DoorServer.Account account;

    @Before
    public void setUp() throws Exception {
        server = new AppServer();
        doors = new DoorServer(server);
        // The tests treat "A1" and "B2" as this account's devices: opening B2 succeeds, while "Z9"
        // gets NO_DEVICE.
        account = doors.addAccount("13800000000", "app1", "s3cret", "sip1001", "pw1001", "A1", "B2");
        setPref("base_url", server.getUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void setPref(String key, String value) {
        // `commit()` writes synchronously, so the value is in place before the next SDK call reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    /** Completes with the VoipEntity, or with the code of a failed request. */
    private static final class Outcome implements IHttpListener<VoipEntity> {
        final CompletableFuture<Object> done = new CompletableFuture<>();

        @Override
        public void onSuccess(VoipEntity result) {
            done.complete(result);
        }

        @Override
        public void onFail(int code, String msg) {
            done.complete(code);
        }

        /** Runs the main looper, where the answer is delivered, until it comes. */
        Object get() throws Exception {
            long end = System.currentTimeMillis() + 10_000;
            while (!done.isDone() && System.currentTimeMillis() < end) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // `getNow(null)` returns null after a timeout instead of blocking; the casting callers
            // then fail on the first field access.
            return done.getNow(null);
        }
    }

    private VoipEntity login(String secret) throws Exception {
        return login("13800000000", secret);
    }

    private VoipEntity login(String user, String secret) throws Exception {
        Outcome outcome = new Outcome();
        RequestTool.login(user, "app1", secret, 1, outcome);
        return (VoipEntity) outcome.get();
    }

    private void loginAndKeepToken() throws Exception {
        // The token is stored under the key the later calls read, so they run as this account.
        setPref("veltebex_sdk_accesstoken", login("s3cret").data.accessToken);
    }

    private VoipEntity remoteOpen(String devSn) throws Exception {
        Outcome outcome = new Outcome();
        RequestTool.remoteDooropening(devSn, outcome);
        return (VoipEntity) outcome.get();
    }

    /**
     * Event type is fixed at 2; upload state and the JSON in `expand` vary per test.
     */
    private static OpenDoorRecordDom record(String devSn, String eventTime, int uploadResult, String expand) {
        OpenDoorRecordDom record = new OpenDoorRecordDom();
        record.setDevSn(devSn);
        record.setEventType(2);
        record.setEventTime(eventTime);
        record.setUploadResult(uploadResult);
        record.setExpand(expand);
        return record;
    }

    @Test
    public void loginGivesTheServersAccountOrItsError() throws Exception {
        VoipEntity ok = login("s3cret");
        assertEquals(0, ok.code);
        assertEquals("sip1001", ok.data.voipAccount);
        // A successful login carries a 32-character token, the one `loginAndKeepToken` saves.
        assertEquals(32, ok.data.accessToken.length());

        VoipEntity refused = login("wrong");
        assertEquals(DoorServer.BAD_LOGIN, refused.code);
        // A refusal still arrives through onSuccess, with the server's code and no data.
        assertNull(refused.data);

        // a space, "+", "&" and "=" in the account and secret reach the server as typed
        doors.addAccount("gate one", "app1", "a+b&c=d", "sip1002", "pw1002");
        assertEquals("sip1002", login("gate one", "a+b&c=d").data.voipAccount);
    }

    @Test
    public void remoteOpenOpensOnlyTheAccountsDevices() throws Exception {
        loginAndKeepToken();
        assertEquals(0, remoteOpen("B2").code);
        assertEquals(DoorServer.NO_DEVICE, remoteOpen("Z9").code);
        // Only the owned device was opened; the refused "Z9" leaves no trace.
        assertEquals(Collections.singletonList("B2"), account.opened);
    }

    @Test
    public void uploadSendsTheRecordsToTheEventLog() throws Exception {
        loginAndKeepToken();
        OpenDoorRecordDom second = record("B2", "2024-05-01 09:00:00", 0, "{\"code\":3}");
        // The record says 7, yet the server receives 1, so the upload sets terminalApplyType
        // itself rather than copying it from the record.
        second.setTerminalApplyType(7);
        JSONObject reply = RequestTool.uploadOpenDoorRecord(Arrays.asList(record("A1", "2024-05-01 08:00:00", 0, null), second));
        assertEquals(0, reply.getInt("code"));
        assertEquals(2, account.events.size());
        assertEquals("A1", account.events.get(0).get("devSn").getAsString());
        // A null `expand` adds no fields; the second record's {"code":3} shows up as a top-level
        // "code" of 3 in the sent event.
        assertFalse(account.events.get(0).has("code"));
        JsonObject sent = account.events.get(1);
        assertEquals("2024-05-01 09:00:00", sent.get("eventTime").getAsString());
        assertEquals(3, sent.get("code").getAsInt());
        assertEquals(1, sent.get("terminalApplyType").getAsInt());
    }

    @Test
    public void debugLogUploadSendsTheScanAndFillsDefaults() throws Exception {
        loginAndKeepToken();
        JSONObject scan = new JSONObject().put("A1", -60);
        // scanTime 1.5f arrives as the string "1.5", and the scan map and device list are sent as
        // JSON.
        assertEquals(0, RequestTool.uploadOpenDoorDebugLog(scan, new ArrayList<>(Arrays.asList("A1", "B2")), "A1", 1.5f).getInt("code"));
        // All-null arguments are filled in: openSn becomes "0000000000", with an empty devList and
        // an empty scanResult.
        assertEquals(0, RequestTool.uploadOpenDoorDebugLog(null, null, null, 2f).getInt("code"));
        JsonObject first = account.debugLogs.get(0);
        assertEquals(-60, first.getAsJsonObject("scanResult").get("A1").getAsInt());
        assertEquals("B2", first.getAsJsonArray("devList").get(1).getAsString());
        assertEquals("1.5", first.get("scanTime").getAsString());
        assertEquals("Android", first.get("osType").getAsString());
        JsonObject defaults = account.debugLogs.get(1);
        assertEquals("0000000000", defaults.get("openSn").getAsString());
        assertEquals(0, defaults.getAsJsonArray("devList").size());
        assertEquals(0, defaults.getAsJsonObject("scanResult").size());
    }

    /**
     * `AppApi` reaches the same endpoints as `RequestTool`, checked here through the same
     * `account` records.
     */
    @Test
    public void appApiMakesTheSameFourCalls() throws Exception {
        Outcome login = new Outcome();
        AppApi.login("13800000000", "app1", "s3cret", 1, login);
        setPref("veltebex_sdk_accesstoken", ((VoipEntity) login.get()).data.accessToken);

        Outcome open = new Outcome();
        AppApi.remotelyOpen("A1", open);
        assertEquals(0, ((VoipEntity) open.get()).code);
        assertEquals(Collections.singletonList("A1"), account.opened);

        assertEquals(0, AppApi.addEventLogs(Collections.singletonList(
                new BluetoothEventRecord("A1", 1, "2024-05-01 08:00:00", "{\"code\":5}"))).getInt("code"));
        assertEquals(5, account.events.get(0).get("code").getAsInt());

        assertEquals(0, AppApi.uploadDebugLog(null, new ArrayList<>(Collections.singletonList("A1")), "A1", 0.5f).getInt("code"));
        assertEquals("A1", account.debugLogs.get(0).getAsJsonArray("devList").get(0).getAsString());
    }

    @Test
    public void withoutTokenOrRecordsNothingIsDone() throws Exception {
        List<OpenDoorRecordDom> records = Collections.singletonList(record("A1", "2024-05-01 08:00:00", 0, null));
        // Without a token the record uploads return null and send nothing, while remote open and
        // the debug log still reach the server and come back with BAD_TOKEN.
        assertNull(RequestTool.uploadOpenDoorRecord(records));
        assertNull(AppApi.addEventLogs(Collections.singletonList(new BluetoothEventRecord("A1", 1, "t", null))));
        assertEquals(DoorServer.BAD_TOKEN, remoteOpen("A1").code);
        assertEquals(DoorServer.BAD_TOKEN, RequestTool.uploadOpenDoorDebugLog(null, null, null, 1f).getInt("code"));

        loginAndKeepToken();
        // Even with a token, a null or empty list is not sent and gives null.
        assertNull(RequestTool.uploadOpenDoorRecord(null));
        assertNull(RequestTool.uploadOpenDoorRecord(new ArrayList<>()));
        assertNull(AppApi.addEventLogs(new ArrayList<>()));
        assertTrue(account.events.isEmpty() && account.opened.isEmpty());
    }

    @Test
    public void serverErrorsComeBackAsCodes() throws Exception {
        loginAndKeepToken();
        // Every path now misses on the server. Login reports the HTTP status 404 through onFail,
        // and the uploads return code -6003 instead.
        setPref("base_url", server.getUrl() + "/gone");
        Outcome login = new Outcome();
        RequestTool.login("13800000000", "app1", "s3cret", 1, login);
        assertEquals(404, login.get());
        JSONObject reply = RequestTool.uploadOpenDoorRecord(Collections.singletonList(record("A1", "t", 0, null)));
        assertEquals(-6003, reply.getInt("code"));
        assertEquals(-6003, AppApi.uploadDebugLog(null, null, null, 1f).getInt("code"));
    }

    @Test
    public void recordStoreUpdatesReadsAndDeletes() {
        OpenDoorRecordDao dao = new OpenDoorRecordDao(RuntimeEnvironment.getApplication());
        // Clears the table first, so counts below start from zero.
        dao.deleteAllRecord();
        dao.saveRecord(record("A1", "2024-05-01 08:00:00", 0, null));
        dao.saveRecord(record("B2", "2024-05-01 09:00:00", 0, null));
        // The same devSn and eventTime as the first record: the row is updated, not added, so
        // there are two rows, and A1 now has upload state 1 and the new expand.
        dao.saveRecord(record("A1", "2024-05-01 08:00:00", 1, "{\"code\":3}"));

        List<OpenDoorRecordDom> all = dao.getAllRecord(false, 10);
        assertEquals(2, all.size());
        assertEquals("{\"code\":3}", all.get(0).getExpand());
        // The second argument caps the number of rows returned.
        assertEquals(1, dao.getAllRecord(false, 1).size());
        // With true, only rows whose upload state is still 0 come back, which leaves B2.
        List<OpenDoorRecordDom> pending = dao.getAllRecord(true, 10);
        assertEquals(1, pending.size());
        assertEquals("B2", pending.get(0).getDevSn());

        // Deletes by devSn and eventTime and returns the number of rows removed.
        assertEquals(1, dao.deleteTemplateByUserID("B2", "2024-05-01 09:00:00"));
        assertEquals(0, dao.getAllRecord(true, 10).size());
        // Only the A1 row remains, so 1 is removed.
        assertEquals(1, dao.deleteAllRecord());
        assertTrue(dao.getAllRecord(false, 10).isEmpty());
    }

    @Test
    public void fingerprintRecordsRebuildTheModelAndGoOutAsTheyCame() {
        // identity 200 (high bit set in its last byte), valid 2024-05-06 to 2025-12-31, 12 template bytes
        byte[] record = {0, 0, 0, (byte) 200, 24, 5, 6, 25, 12, 31, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        byte[] template = Arrays.copyOfRange(record, 10, record.length);
        // The manager's data is static, so it is cleared before and after the test to keep models
        // from leaking between tests.
        DMFingerprintManager.clearData();
        try {
            // A clone is passed, so `record` stays as written for the final comparison whatever
            // the manager does with the array it gets.
            DMFingerprintManager.setBytesCache(record.clone());
            DMFingerprintManager.setupFingerprintModelFromCache();
            // The same record a second time adds a second template to the existing model instead
            // of a second model.
            DMFingerprintManager.setBytesCache(record.clone());
            DMFingerprintManager.setupFingerprintModelFromCache();

            DMFingerprintModel model = DMFingerprintManager.getFingerprints().get(0);
            assertEquals(1, DMFingerprintManager.getFingerprints().size());
            // The last identity byte is -56 as a signed Java byte, so "200" shows the four bytes
            // are read as unsigned.
            assertEquals("200", model.identity);
            // Each of the three bytes is written as two zero-padded digits, so 24, 5, 6 gives
            // "240506".
            assertEquals("240506", model.startDate);
            assertEquals("251231", model.endDate);
            assertArrayEquals(template, model.fingerprintdatas.get(0));
            assertArrayEquals(template, model.fingerprintdatas.get(1));
            // The raw record is kept byte for byte, so it can go out as it came.
            assertArrayEquals(record, DMFingerprintManager.getFingerprintDatas().get(0));
        } finally {
            DMFingerprintManager.clearData();
        }
    }
}
