/*
 * Runs the door SDK's network and record calls against a local server that knows one account with
 * two devices. The server's URL is written under "base_url" in the default shared preferences
 * before the first request. After login, the access token is written under
 * "veltebex_sdk_accesstoken" before the later calls. Asynchronous replies come through
 * IHttpListener, which into() turns into a CompletableFuture, and await() pumps the main looper
 * until it completes. Two open-door records are saved through the DAO, read back and uploaded,
 * then a remote opening is requested for the second device.
 */
package com.synotor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ixnotia.httplib.IHttpListener;
import com.synotor.sdk.Network.RequestTool;
import com.synotor.sdk.Network.VoipEntity;
import com.synotor.sdk.RecordDb.OpenDoorRecordDao;
import com.synotor.sdk.RecordDb.OpenDoorRecordDom;
import com.veltebex.stubs.AppServer;
import com.veltebex.stubs.DoorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** The door SDK as an app uses it: log in, keep open-door records, upload them, open a door remotely. */
@RunWith(RobolectricTestRunner.class)
public class DoorSdkExample {

    /** Runs the main looper, where the answer is delivered, until it comes. */
    private static VoipEntity await(CompletableFuture<VoipEntity> reply) throws Exception {
        // A ten-second wall-clock deadline; the 10 ms sleep between idles gives threads outside
        // the looper time to post the reply.
        long end = System.currentTimeMillis() + 10_000;
        while (!reply.isDone() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            // Each pass runs whatever has been posted to the main looper, so a reply delivered
            // there completes the future only while this loop idles.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A zero timeout returns at once: the result if done, an ExecutionException wrapping the
        // listener's failure, or a TimeoutException if the deadline passed first.
        return reply.get(0, TimeUnit.SECONDS);
    }

    private static IHttpListener<VoipEntity> into(CompletableFuture<VoipEntity> reply) {
        return new IHttpListener<VoipEntity>() {
            @Override
            public void onSuccess(VoipEntity result) {
                reply.complete(result);
            }

            @Override
            public void onFail(int code, String msg) {
                // The failure message is the code and text joined by a space, e.g. code 401 with
                // "expired" gives "401 expired".
                reply.completeExceptionally(new Exception(code + " " + msg));
            }
        };
    }

    @Test
    public void run() throws Exception {
        AppServer server = new AppServer();
        // The account is given the serials A1 and B2, which the records and the remote opening
        // below refer to.
        new DoorServer(server).addAccount("13800000000", "app1", "s3cret", "sip1001", "pw1001", "A1", "B2");
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("base_url", server.getUrl()).commit();

        CompletableFuture<VoipEntity> login = new CompletableFuture<>();
        RequestTool.login("13800000000", "app1", "s3cret", 1, into(login));
        VoipEntity account = await(login);
        System.out.println("login: " + account);
        // commit() writes synchronously, so the token is in the preferences before the next
        // request is made.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("veltebex_sdk_accesstoken", account.data.accessToken).commit();

        OpenDoorRecordDao dao = new OpenDoorRecordDao(app);
        // Each row is device serial, event time and an optional JSON expand value; the first row's
        // null stores a record without one.
        String[][] events = {{"A1", "2024-05-01 08:00:00", null}, {"B2", "2024-05-01 09:30:00", "{\"code\":3}"}};
        for (String[] event : events) {
            OpenDoorRecordDom record = new OpenDoorRecordDom();
            record.setDevSn(event[0]);
            record.setEventType(1);
            record.setEventTime(event[1]);
            record.setExpand(event[2]);
            dao.saveRecord(record);
        }
        System.out.println("stored records: " + dao.getAllRecord(true, 100));
        // getAllRecord is called a second time so the upload gets its own list.
        // uploadOpenDoorRecord takes no listener, and its return value is printed as is.
        System.out.println("upload records: " + RequestTool.uploadOpenDoorRecord(dao.getAllRecord(true, 100)));

        CompletableFuture<VoipEntity> open = new CompletableFuture<>();
        RequestTool.remoteDooropening("B2", into(open));
        System.out.println("remote open B2: " + await(open));
        // Stopped only after the last reply has been awaited.
        server.stop();
    }
}
