/*
 * Plays MjpegSurfaceView against a DoorPhoneDevice stream, or against an AppServer whose handlers
 * throw, and checks four things: frames get drawn, a stream that ends is connected to again, five
 * failed attempts are reported as a single failure, and replacing the URL leaves no old loop still
 * adding attempts. play builds the view, counts each reported failure in fails and can hand the
 * view a CanvasHolder whose posts count the frames drawn. The tests then poll with await on the
 * real clock, because the stream is read and retried over real connections with backoff.
 */
package com.veltebex.vphone.mjpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.veltebex.stubs.AppServer;
import com.veltebex.stubs.DoorPhoneDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MjpegSurfaceViewTest {

    /**
     * Set by play or by a test directly; it stays null in a test that never builds a view, and
     * tearDown checks for that.
     */
    private MjpegSurfaceView view;
    /**
     * Goes up once for each failure the view reports through its state listener; tests compare it
     * with 0 or 1.
     */
    private final AtomicInteger fails = new AtomicInteger();

    @After
    public void tearDown() {
        // Only a view this test built is released, so nothing from one test keeps playing into the
        // next.
        if (view != null) {
            view.release(true);
        }
    }

    /** A view playing url, drawing on holder when one is given, counting the failures it reports. */
    private void play(String url, SurfaceHolder holder) {
        view = new MjpegSurfaceView(RuntimeEnvironment.getApplication());
        view.setMJStateListener(fails::incrementAndGet);
        if (holder != null) {
            // No window creates a surface here, so the test calls surfaceCreated itself; with a
            // null holder, as in the failure tests, nothing is drawn.
            view.surfaceCreated(holder);
        }
        view.setStreamUrl(url);
        view.start();
    }

    /** The device's stream, started as the call screen starts it. */
    private static String startedStream(DoorPhoneDevice device) throws Exception {
        String doorphone = device.getStreamUrl().replace("/mjpeg", "/doorphone?operation=STARTMJPEG");
        try (InputStream in = new URL(doorphone).openStream()) {
            in.readAllBytes();
        }
        return device.getStreamUrl();
    }

    /**
     * Polls every 20 ms until the condition holds or millis pass, then checks once more, so the
     * result matches the final state; a timeout returns false instead of failing, which lets a
     * test assert that something stays false.
     */
    private static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void playsTheDeviceStreamAndReconnectsWhenItEnds() throws Exception {
        DoorPhoneDevice device = new DoorPhoneDevice(0);
        try {
            CanvasHolder holder = new CanvasHolder();
            play(startedStream(device), holder);

            assertEquals(View.VISIBLE, view.getChildAt(1).getVisibility());
            // the first frame drawn hides the loading view, through the main looper
            assertTrue(await(() -> {
                // Work posted to the main looper runs only when the test thread idles it, so every
                // poll idles it before checking.
                shadowOf(Looper.getMainLooper()).idle();
                return holder.posts.get() > 0 && view.getChildAt(1).getVisibility() == View.GONE;
            }, 10_000));

            // the device's stream ends after its frames: reported, then played again from a new connection
            assertTrue(await(() -> fails.get() > 0, 10_000));
            // Snapshot of the frame count when the failure was seen; if it was 40, only a 41st
            // post, drawn over a new connection, passes the next check.
            int postsAtDrop = holder.posts.get();
            assertTrue(await(() -> holder.posts.get() > postsAtDrop, 10_000));
        } finally {
            device.stop();
        }
    }

    @Test
    public void givesUpAndReportsFailureAfterFiveAttempts() throws Exception {
        AppServer server = new AppServer();
        AtomicInteger attempts = new AtomicInteger();
        // Every request counts as an attempt and throws, so no connection ever yields a frame.
        server.handle("/mjpeg", request -> {
            attempts.incrementAndGet();
            throw new IllegalStateException("camera busy");
        });
        try {
            play(server.getUrl() + "/mjpeg", null);

            // backoff 0.5 + 1 + 2 + 4 + 5 s between the five attempts
            assertTrue(await(() -> fails.get() > 0, 20_000));
            // Waits 700 ms, longer than the 0.5 s shortest backoff, so a further attempt would
            // show before attempts is checked to be 5; fails being 1 shows the give-up is reported
            // once. The five waits add up to 12.5 s, inside the 20 s limit.
            Thread.sleep(700);
            assertEquals(5, attempts.get());
            assertEquals(1, fails.get());
        } finally {
            server.stop();
        }
    }

    @Test
    public void playsEverySessionOfAWorkingStream() throws Exception {
        DoorPhoneDevice device = new DoorPhoneDevice(0);
        try {
            CanvasHolder holder = new CanvasHolder();
            view = new MjpegSurfaceView(RuntimeEnvironment.getApplication());
            view.surfaceCreated(holder);
            // Set once; all six sessions below reuse this URL.
            view.setStreamUrl(startedStream(device));
            // each session connects at once; none of them counts against the next
            for (int session = 1; session <= 6; session++) {
                // Frame count before this session starts; the session passes once a new frame is
                // posted within 10 s. Six sessions is more than the five attempts allowed, so a
                // per-view attempt count would fail the sixth.
                int posts = holder.posts.get();
                view.start();
                assertTrue("session " + session, await(() -> holder.posts.get() > posts, 10_000));
                view.stop();
            }
        } finally {
            device.stop();
        }
    }

    @Test
    public void aNewUrlEndsTheOldLoopWhoseReadOutlastsTheStop() throws Exception {
        AppServer server = new AppServer();
        CountDownLatch oldAsked = new CountDownLatch(1);
        CountDownLatch oldAnswered = new CountDownLatch(1);
        // Signals that it was reached, holds the request for 1.5 s, then fails, so the URL is
        // switched while the old read is still open.
        server.handle("/old", request -> {
            oldAsked.countDown();
            Thread.sleep(1500);
            oldAnswered.countDown();
            throw new IllegalStateException("camera busy");
        });
        server.handle("/new", request -> {
            throw new IllegalStateException("camera busy");
        });
        try {
            play(server.getUrl() + "/old", null);
            assertTrue(oldAsked.await(10, TimeUnit.SECONDS));
            // Switched while /old is still waiting out its 1.5 s.
            view.setStreamUrl(server.getUrl() + "/new");

            // the old device answers after the stop gave up waiting for it; the new URL still gets
            // its five attempts with backoff (0.5 + 1 + 2 + 4 + 5 s), not an old loop's as well
            assertTrue(oldAnswered.await(10, TimeUnit.SECONDS));
            // The new URL's five attempts take 12.5 s of backoff before it gives up, so any
            // failure reported within these 2 s could not be its own.
            assertFalse(await(() -> fails.get() > 0, 2000));
        } finally {
            server.stop();
        }
    }

    /** A surface holder as the system hands the view one, drawing into a bitmap. */
    private static final class CanvasHolder implements SurfaceHolder {
        /**
         * One count for each unlockCanvasAndPost, that is, for each frame the view finished
         * drawing.
         */
        final AtomicInteger posts = new AtomicInteger();
        /**
         * Every lockCanvas wraps this 320 x 240 bitmap, which matches getSurfaceFrame.
         */
        private final Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);

        @Override public Canvas lockCanvas() { return new Canvas(bitmap); }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { posts.incrementAndGet(); }
        /**
         * Callbacks are ignored; the tests call surfaceCreated on the view themselves.
         */
        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, 320, 240); }
        @Override public Surface getSurface() { return null; }
    }
}
