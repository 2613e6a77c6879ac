/*
 * Stand-in for a door-phone device's HTTP interface, which can't be had here: GET /doorphone on
 * 127.0.0.1 (port 18790 unless given) as the call screen asks it. operation=STARTMJPEG starts the
 * camera stream and answers {ret:0, url:<stream url>}; operation=STOPTMJPEG stops it; a wrong pwd
 * (when a password is set) or another operation gets a non-zero ret. While started, GET /mjpeg
 * serves a short multipart/x-mixed-replace stream of JPEG frames drawn here, one colour each.
 */
package com.veltebex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class DoorPhoneDevice {

    public static final int DEFAULT_PORT = 18790;
    private static final String BOUNDARY = "doorphoneframe";
    private static final Color[] FRAME_COLOURS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.WHITE};

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private volatile boolean streaming;
    private volatile String password;

    /** The operations the device got, in order. */
    public final List<String> operations = Collections.synchronizedList(new ArrayList<>());

    public DoorPhoneDevice() throws IOException {
        this(DEFAULT_PORT);
    }

    public DoorPhoneDevice(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/doorphone", this::doorphone);
        server.createContext("/mjpeg", this::mjpeg);
        server.setExecutor(executor);
        server.start();
    }

    /** The password the device asks of /doorphone requests; null accepts any. */
    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public String getStreamUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/mjpeg";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void doorphone(HttpExchange exchange) throws IOException {
        String operation = "";
        String pwd = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals("operation")) {
                operation = kv.length > 1 ? kv[1] : "";
            } else if (kv[0].equals("pwd")) {
                pwd = kv.length > 1 ? kv[1] : "";
            }
        }
        operations.add(operation);
        String reply;
        if (password != null && !password.equals(pwd)) {
            reply = "{\"ret\":2,\"msg\":\"wrong password\"}";
        } else if (operation.equals("STARTMJPEG")) {
            streaming = true;
            reply = "{\"ret\":0,\"url\":\"" + getStreamUrl() + "\"}";
        } else if (operation.equals("STOPTMJPEG")) {
            streaming = false;
            reply = "{\"ret\":0}";
        } else {
            reply = "{\"ret\":1,\"msg\":\"unknown operation\"}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** One pass of the frames, then the stream ends; 404 when the stream was not started. */
    private void mjpeg(HttpExchange exchange) throws IOException {
        if (!streaming) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=" + BOUNDARY);
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream os = exchange.getResponseBody()) {
            for (int i = 0; i < FRAME_COLOURS.length && streaming; i++) {
                byte[] jpeg = frame(FRAME_COLOURS[i]);
                os.write(("--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                os.write(jpeg);
                os.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                os.flush();
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static byte[] frame(Color colour) throws IOException {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, 160, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
