/*
 * Runs the HTTP request builder against a real JDK HttpServer on loopback. The server has four
 * paths: one echoes what it received into `seen` and answers with fixed JSON, one fails with 500,
 * one sends truncated JSON with 200, and one redirects with 302 to the path in its query. Each
 * test goes through `send`, which starts a request and turns the main looper until the listener
 * fires. It then checks that the callback ran on the main thread and returns either the parsed
 * `Reply` or the failure code. `seen` is written on the server's handler thread and is read only
 * after the listener has completed.
 */
package com.ixnotia.httplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class EasyHttpClientTest {

    private HttpServer server;
    private String base;
    /**
     * Keys are the request method, mapped to "rawQuery|body", plus "X-Door", mapped to that
     * header's value. A later request with the same method overwrites the earlier entry.
     */
    private final Map<String, String> seen = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the default; the real
        // port is read back into `base` after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // `getRawQuery` is null when the URL has no query, so a request that sends its data
            // only in the body is recorded as "null|…", which the POST assertions rely on.
            seen.put(exchange.getRequestMethod(), exchange.getRequestURI().getRawQuery() + "|" + body);
            seen.put("X-Door", exchange.getRequestHeaders().getFirst("X-Door"));
            // Fields ret 0 and msg "ok" are what the success assertions expect after the body is
            // parsed into `Reply`.
            byte[] out = "{\"ret\":0,\"msg\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.createContext("/broken", exchange -> {
            byte[] out = "not json".getBytes(StandardCharsets.UTF_8);
            // The body is not JSON, so a test expecting 500 checks that the HTTP status, not a
            // parse error, reaches onFail.
            exchange.sendResponseHeaders(500, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.createContext("/garbled", exchange -> {
            // Status 200 with an unterminated array: the request succeeds at the HTTP level but
            // the body cannot be parsed, and the test expects 200 as the failure code.
            byte[] out = "[1,2".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.createContext("/moved", exchange -> {
            // `getQuery` is decoded, so "/moved?/echo" redirects to base + "/echo". `base` is read
            // when the request arrives, which is after startServer has set it.
            exchange.getResponseHeaders().set("Location", base + exchange.getRequestURI().getQuery());
            // A length of -1 tells the server there is no response body.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * The field names match the keys of the echo handler's JSON reply.
     */
    static class Reply {
        int ret;
        String msg;
    }

    /**
     * Completes `done` with the `Reply` on success or with the boxed failure code on failure, and
     * notes the thread it ran on so that `send` can check delivery on the main thread.
     */
    private static final class Outcome implements IHttpListener<Reply> {
        final CompletableFuture<Object> done = new CompletableFuture<>();
        Thread thread;

        @Override
        public void onSuccess(Reply result) {
            thread = Thread.currentThread();
            done.complete(result);
        }

        @Override
        public void onFail(int code, String msg) {
            thread = Thread.currentThread();
            done.complete(code);
        }
    }

    private Object send(String url, String method, HashMap<String, Object> params) throws Exception {
        return send(url, method, params, new HashMap<>());
    }

    /**
     * The anonymous `TypeToken` subclass captures the full generic `Reply` type that the builder
     * is handed for parsing the answer.
     */
    private Object send(String url, String method, HashMap<String, Object> params, HashMap<String, String> heards) throws Exception {
        Outcome outcome = new Outcome();
        new EasyHttpClient.RequestBuilder<Reply>(url, new TypeToken<Reply>() {
        }.getType(), outcome).setParams(params).setHeards(heards).setRequestMethod(method).request();
        // the answer reaches the listener on the main thread
        long end = System.currentTimeMillis() + 10_000;
        // Robolectric's main looper runs posted work only when told to, so without `idle()` the
        // callback would never arrive. The 10-second deadline keeps a lost callback from hanging
        // the test.
        while (!outcome.done.isDone() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After a timeout `thread` is still null, so this assertion fails before `get()` could
        // block forever.
        assertSame(Looper.getMainLooper().getThread(), outcome.thread);
        return outcome.done.get();
    }

    @Test
    public void getPutsParamsInTheQueryAndPostSendsThemAsJson() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", 7);
        Reply reply = (Reply) send(base + "/echo", "GET", params);
        assertEquals(0, reply.ret);
        assertEquals("ok", reply.msg);
        // GET puts the params in the query with a trailing "&" and sends an empty body, giving
        // "id=7&|".
        assertEquals("id=7&|", seen.get("GET"));
        HashMap<String, Object> text = new HashMap<>();
        text.put("q", "a b&c=门");
        send(base + "/echo", "GET", text);
        // Form encoding: the space becomes "+", "&" and "=" are escaped, and the non-ASCII
        // character becomes its UTF-8 bytes in percent form.
        assertEquals("q=a+b%26c%3D%E9%97%A8&|", seen.get("GET"));

        // The same map, now holding id and name, goes out by POST as a JSON body. HashMap order is
        // not fixed, so both key orders are accepted.
        params.put("name", "door");
        assertEquals("ok", ((Reply) send(base + "/echo", "POST", params)).msg);
        String post = seen.get("POST");
        assertTrue(post, post.startsWith("null|"));
        assertTrue(post, post.endsWith("|{\"name\":\"door\",\"id\":7}") || post.endsWith("|{\"id\":7,\"name\":\"door\"}"));
    }

    @Test
    public void serverErrorsUnreadableBodiesAndUnopenableUrlsReachOnFail() throws Exception {
        // `assertEquals(Object, Object)` boxes 500, which matches the Integer that onFail stored.
        assertEquals(500, send(base + "/broken", "GET", new HashMap<>()));
        assertEquals(200, send(base + "/garbled", "GET", new HashMap<>()));
        // a base_url not yet written gives "null/…", which no connection opens
        assertEquals(-1, send("null/echo", "GET", new HashMap<>()));
    }

    @Test
    public void postWithHeadersIsSentAndFollowsARedirect() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", 7);
        HashMap<String, String> heards = new HashMap<>();
        heards.put("X-Door", "gate");
        assertEquals("ok", ((Reply) send(base + "/echo", "POST", params, heards)).msg);
        assertEquals("gate", seen.get("X-Door"));

        // the redirect branch answers only where the connection leaves redirects to it
        HttpURLConnection.setFollowRedirects(false);
        try {
            seen.clear();
            // The redirect must repeat the method, the JSON body and the header, so the echo
            // records a POST with {"id":7} and "gate".
            assertEquals("ok", ((Reply) send(base + "/moved?/echo", "POST", params, heards)).msg);
            assertEquals("null|{\"id\":7}", seen.get("POST"));
            assertEquals("gate", seen.get("X-Door"));
            // A redirect to the failing path hands that path's 500 to onFail.
            assertEquals(500, send(base + "/moved?/broken", "GET", new HashMap<>()));
        } finally {
            // The setting is static and applies to the whole JVM, so it is restored even when an
            // assertion above fails.
            HttpURLConnection.setFollowRedirects(true);
        }
    }
}
