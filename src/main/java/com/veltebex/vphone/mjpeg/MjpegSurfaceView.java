/*
 * Plays an HTTP multipart MJPEG stream inside a FrameLayout that stacks a full-size SurfaceView
 * under a centered, indeterminate ProgressBar. start() creates two single-thread executors. The
 * network loop connects, scans the bytes for JPEG start and end markers, and puts each complete
 * frame into a one-slot queue. The render loop takes frames from that queue, decodes them and
 * draws them letterboxed on the surface. The volatile running flag is the stop signal shared by
 * both loops; a network loop whose thread stop interrupted ends as well, so after a restart the
 * old loop cannot run on beside the new one. surfaceReady (set by the SurfaceHolder callbacks)
 * gates drawing, and repeated connection failures end playback and call MJStateListener.onFail.
 */
package com.veltebex.vphone.mjpeg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class MjpegSurfaceView extends FrameLayout implements SurfaceHolder.Callback {
    /**
     * onFail is called on the network executor's thread, so implementations must switch threads
     * themselves before touching views.
     */
    public interface MJStateListener {
        void onFail();
    }

    private static final String TAG = "MjpegSurfaceView";
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int READ_TIMEOUT_MS = 15000;
    /**
     * Limit of 2 MiB for one frame: parseMjpegStream stops collecting past it, and a completed
     * frame larger than this is dropped.
     */
    private static final int MAX_FRAME_BYTES = 2 * 1024 * 1024;
    /**
     * Reconnect backoff starts here and doubles after each failure, capped by RECONNECT_MAX_MS:
     * 500, 1000, 2000, 4000, 5000, 5000 ms. It is also reused as the 500 ms wait in
     * shutdownExecutor.
     */
    private static final long RECONNECT_BASE_MS = 500;
    private static final long RECONNECT_MAX_MS = 5000;
    /**
     * The render thread wakes at least this often, so it re-checks running even when no frames
     * arrive.
     */
    private static final long RENDER_POLL_TIMEOUT_MS = 1000;


    private final SurfaceView surfaceView;
    private final ProgressBar loadingView;
    private final Paint clearPaint = new Paint();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Capacity 1 means the render thread only ever sees the newest frame; older undrawn frames are
     * replaced.
     */
    private final ArrayBlockingQueue<byte[]> frameQueue = new ArrayBlockingQueue<>(1);

    private SurfaceHolder surfaceHolder;
    /**
     * These are volatile because they are written on the caller or main thread and read by the
     * network and render threads without locking.
     */
    private volatile String streamUrl;
    private volatile boolean running;
    private volatile boolean firstFrameRendered;
    private volatile boolean surfaceReady;
    private MJStateListener listener;
    private ExecutorService networkExecutor;
    private ExecutorService renderExecutor;

    // 失败超过次数不再连接
    private int connectCount = 0;

    /**
     * Set true only after the current attempt gets HTTP 200; the catch block uses it to tell a
     * dropped working stream from a failed connect.
     */
    private boolean isConnected = false;

    public MjpegSurfaceView(@NonNull Context context) {
        this(context, null);
    }

    public MjpegSurfaceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MjpegSurfaceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearPaint.setColor(Color.BLACK);
        surfaceView = new SurfaceView(context); // SurfaceView 放在底层，loading 盖在上面。
        addView(
                surfaceView,
                new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT
                )
        );
        loadingView = new ProgressBar(context); // ProgressBar 只负责首帧 loading。
        loadingView.setIndeterminate(true);
        LayoutParams loadingParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        loadingParams.gravity = Gravity.CENTER;
        addView(loadingView, loadingParams);
        surfaceHolder = surfaceView.getHolder(); // 监听 Surface 生命周期，避免无效绘制。
        surfaceHolder.addCallback(this);
        setLoadingVisible(true);
    }

    // 设置/修改流地址，正在运行时自动重连到新地址。
    public synchronized void setStreamUrl(String streamUrl) {
        // The network loop reads the new URL on its next connection attempt. While running,
        // restartInternal tears down both executors and starts fresh ones, which also shows the
        // loading indicator again.
        this.streamUrl = streamUrl;
        if (running) { // 运行中切换流，停止旧连接后重新连接。
            restartInternal();
        }
    }

    public void setMJStateListener(MJStateListener listener) {
        this.listener = listener;
    }

    // 启动拉流解码。
    public synchronized void start() {
        // A second start while running is a no-op. With a null or empty URL nothing starts and
        // running stays false, so a later setStreamUrl will not start playback by itself.
        if (running) {
            return;
        }
        if (TextUtils.isEmpty(streamUrl)) { // 没流地址时只显示loading。
            setLoadingVisible(true);
            return;
        }
        // 单独使用网络和渲染线程池，避免网络抖动阻塞渲染线程。
        running = true;
        // Reset so the first frame of this session hides the loading indicator again.
        firstFrameRendered = false;
        setLoadingVisible(true);
        clearFrameQueue();
        // Fresh executors are needed on every start, because stop() shuts the previous ones down
        // and they cannot be reused.
        networkExecutor = Executors.newSingleThreadExecutor();
        renderExecutor = Executors.newSingleThreadExecutor();
        networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                networkLoop();
            }
        });
        renderExecutor.execute(new Runnable() {
            @Override
            public void run() {
                renderLoop();
            }
        });
    }

    // 停止拉流解码并释放当前队列中的帧，避免重复显示或解码过期帧。
    public synchronized void stop() {
        // Cleared before the shutdown so both loops exit at their next check. The render thread's
        // timed poll also reacts to the interrupt from shutdownNow, but a socket read may stay
        // blocked until data arrives or READ_TIMEOUT_MS expires.
        running = false;
        clearFrameQueue();
        // Each shutdown waits up to 500 ms, so stop can block its caller for about one second.
        shutdownExecutor(networkExecutor);
        shutdownExecutor(renderExecutor);
        networkExecutor = null;
        renderExecutor = null;
        setLoadingVisible(true);
    }

    // 停止播放并移除 Surface 回调，clearListener 为 true 时同时清空监听。
    public void release(boolean clearListener) {
        Log.e(TAG, "release");
        // The callback is removed after stop, so surfaceReady is no longer updated by surface
        // events from then on.
        stop();
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(this);
        }
        if (clearListener) {
            listener = null;
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        // The render thread reads surfaceHolder without locking, so the holder passed here is the
        // one it will lock next.
        surfaceHolder = holder;
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        surfaceHolder = holder;
        surfaceReady = true;
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // Frames taken from the queue while this is false are discarded, and drawBitmap returns
        // before lockCanvas.
        surfaceReady = false;
    }

    private void restartInternal() {
        stop();
        start();
    }

    // 网络线程：连接 MJPEG，断线自动重连，只读取字节流并投递最新JPEG帧。
    private void networkLoop() {
        // Local, so each networkLoop run starts its backoff at the base delay.
        long reconnectDelayMs = RECONNECT_BASE_MS;
        while (running && !Thread.currentThread().isInterrupted()) {
            // connectCount is a field that counts the connection attempts since the last HTTP 200.
            // Attempts one to five proceed, and a sixth pass with no 200 in between stops playback.
            if(++connectCount > 5){
                Log.e(TAG, "networkLoop \u5927\u4e8e5\u6b21\uff0c\u505c\u6b62\u4e86");
                // stop runs on this network thread and clears running so the outer loop ends; the
                // listener and the surface callback stay, so onFail below reaches the listener and a
                // later start still follows the surface.
                stop();
                MJStateListener stateListener = listener;
                if (stateListener != null){ // 5次请求失败后停止播放并通知。
                    stateListener.onFail();
                    connectCount = 0; // 归零
                }
                break;
            }
            HttpURLConnection connection = null;
            BufferedInputStream inputStream = null;
            try {
                Log.e(TAG, "networkLoop " + streamUrl);
                isConnected = false;
                connection = (HttpURLConnection) new URL(streamUrl).openConnection(); // 每次重启网络都使用最新的 streamUrl。
                connection.setConnectTimeout(CONNECT_TIMEOUT_MS); // 连接超时控制在合理范围内，避免长时间卡顿。
                connection.setReadTimeout(READ_TIMEOUT_MS); // 读取超时控制在更大范围，因为 MJPEG 数据流可能会有短暂的延迟，但不能太长以至于影响重连。
                connection.setUseCaches(false);
                connection.setRequestProperty("Connection", "Keep-Alive");
                // The parser ignores multipart boundaries and part headers and looks only for JPEG
                // markers.
                connection.setRequestProperty("Accept", "multipart/x-mixed-replace");
                connection.connect();
                int responseCode = connection.getResponseCode();
                // A non-200 status takes the same catch path and backoff as a network error.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + responseCode);
                }
                isConnected = true;
                connectCount = 0; // 连通后归零
                inputStream = new BufferedInputStream(connection.getInputStream(), 16 * 1024); // 使用较大的缓冲区提高读取效率。
                // Backoff is reset only after a 200 response, so repeated connect failures keep
                // growing the delay.
                reconnectDelayMs = RECONNECT_BASE_MS;
                // Returns only when running is cleared or stop interrupted this thread; end of
                // stream becomes an IOException, which leads to a reconnect.
                parseMjpegStream(inputStream);
            } catch (Exception e) {
                Log.e(TAG, "networkLoop exception " + e.getLocalizedMessage());
                // 重连
                sleepQuietly(reconnectDelayMs);
                reconnectDelayMs = Math.min(RECONNECT_MAX_MS, reconnectDelayMs * 2);
                // onFail fires here only when the stream had reached HTTP 200 in this attempt and
                // then failed, and stop has not interrupted this loop. Failures before a 200 stay
                // silent until the attempt limit is hit.
                if(isConnected && !Thread.currentThread().isInterrupted()){ // 之前可以连通，现在连接失败
                    MJStateListener stateListener = listener;
                    if(stateListener!=null){
                        stateListener.onFail();
                        connectCount = 0; // 归零
                    }
                }
            } finally {
                closeQuietly(inputStream);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    // 解析标准 MJPEG multipart 数据流
    private void parseMjpegStream(InputStream inputStream) throws IOException {
        // previous carries the last byte across read chunks, so a marker split between reads is
        // still found: a chunk ending in FF followed by one starting with D8 starts a frame.
        byte[] buffer = new byte[16 * 1024];
        ByteArrayOutputStream frameBuffer = new ByteArrayOutputStream(64 * 1024);
        boolean insideJpeg = false;
        // -1 never equals 0xFF, so the very first byte cannot complete a marker.
        int previous = -1;
        while (running && !Thread.currentThread().isInterrupted()) { // multipart 流中逐字节查找 JPEG 帧。
            int readLength = inputStream.read(buffer);
            if (readLength < 0) {
                throw new IOException("Stream closed");
            }
            for (int i = 0; i < readLength; i++) {
                // Masking maps signed bytes to 0..255, so a byte of -1 becomes 255 and compares
                // correctly with 0xFF.
                int current = buffer[i] & 0xFF;
                if (!insideJpeg) {
                    // 查找 JPEG 起始标记 FF D8 查找 JPEG 结束标记 FF D9
                    if (previous == 0xFF && current == 0xD8) {
                        // Anything half-collected is discarded. The two marker bytes are written
                        // explicitly because the FF was not stored while outside a frame.
                        frameBuffer.reset();
                        frameBuffer.write(0xFF);
                        frameBuffer.write(0xD8);
                        insideJpeg = true;
                    }
                } else {
                    // Every byte inside a frame is kept, including the closing FF D9, so the
                    // result runs from FF D8 to FF D9.
                    frameBuffer.write(current);
                    if (previous == 0xFF && current == 0xD9) {
                        byte[] frame = frameBuffer.toByteArray();
                        // The length check above 4 rejects a bare FF D8 FF D9 with no image data.
                        if (frame.length > 4 && frame.length <= MAX_FRAME_BYTES) {
                            offerLatestFrame(frame); // 每读到一帧完成的 JPEG 就放入帧队列中，实时更新以减少画面停滞
                        }
                        frameBuffer.reset();
                        insideJpeg = false;
                    } else if (frameBuffer.size() > MAX_FRAME_BYTES) {
                        frameBuffer.reset();
                        insideJpeg = false; // 如果 JPEG 帧过大，可能是格式错误或数据流问题，重置缓冲并继续查找下一帧。
                    }
                }
                previous = current;
            }
        }
    }

    // 队列容量是 1，始终只保留最新帧，不渲染过期画面。
    private void offerLatestFrame(byte[] frame) {
        // Drops frames parsed after stop cleared running or interrupted this loop's thread.
        if (!running || Thread.currentThread().isInterrupted()) {
            return;
        }
        // Polling first empties the single slot so the offer has room; when decoding is slower
        // than the stream, intermediate frames are skipped.
        frameQueue.poll();
        frameQueue.offer(frame);
    }

    // 渲染线程：从帧队列里取JPEG帧，解码成 Bitmap 后绘制到 Surface。
    private void renderLoop() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4, halving bitmap memory; JPEG has no alpha to
        // lose.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true; // 降低首帧解码和绘制压力。
        while (running) {
            try {
                byte[] frame = frameQueue.poll(RENDER_POLL_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                // A frame polled while the surface is unavailable is not requeued, it is simply
                // lost.
                if (frame == null || !surfaceReady || surfaceHolder == null) {
                    continue;
                }
                Bitmap bitmap = BitmapFactory.decodeByteArray(frame, 0, frame.length, options);
                if (bitmap == null) {
                    continue;
                }
                drawBitmap(bitmap);
                // Each frame is decoded into a new bitmap, so recycling right after drawing frees
                // its pixels at once.
                bitmap.recycle();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            } catch (Exception ignored) {
            }
        }
    }

    // 按比例居中适配 Surface，用 clear 避免旧大图在 Surface 中存留。
    private void drawBitmap(@NonNull Bitmap frame) {
        if (!surfaceReady || surfaceHolder == null) {
            return;
        }
        Canvas canvas = null;
        try {
            canvas = surfaceHolder.lockCanvas();
            if (canvas == null) {
                return;
            }
            // Canvas dimensions are used rather than the view's, since the canvas is the actual
            // surface buffer.
            final int surfaceWidth = canvas.getWidth();
            final int surfaceHeight = canvas.getHeight();
            final int frameWidth = frame.getWidth();
            final int frameHeight = frame.getHeight();
            if (surfaceWidth <= 0 || surfaceHeight <= 0 || frameWidth <= 0 || frameHeight <= 0) {
                return;
            }
            // Filling black first keeps the letterbox bars from showing pixels of an earlier,
            // differently sized frame.
            canvas.drawRect(0, 0, surfaceWidth, surfaceHeight, clearPaint);
            // Fit-inside scale: for a 1920x1080 surface and a 640x480 frame the ratios are 3.0 and
            // 2.25. The minimum, 2.25, gives 1440x1080 at left 240, top 0.
            float scale = Math.min(
                    surfaceWidth / (float) frameWidth,
                    surfaceHeight / (float) frameHeight
            );
            int drawWidth = (int) (frameWidth * scale);
            int drawHeight = (int) (frameHeight * scale);
            int left = (surfaceWidth - drawWidth) / 2;
            int top = (surfaceHeight - drawHeight) / 2;
            Rect destination = new Rect(left, top, left + drawWidth, top + drawHeight);
            canvas.drawBitmap(frame, null, destination, null);
        } finally {
            // Posts whenever the lock succeeded, including after the early return for zero sizes.
            if (canvas != null) {
                surfaceHolder.unlockCanvasAndPost(canvas);
                if (!firstFrameRendered) { // 第一次展示图像后移除loading
                    firstFrameRendered = true;
                    setLoadingVisible(false);
                }
            }
        }
    }

    // loading 可能从网络/渲染线程触发，统一切回主线程改 View。
    private void setLoadingVisible(final boolean visible) {
        // Posting lets this be called from any thread; posts run in order, so the last requested
        // visibility wins.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void clearFrameQueue() { // 清空帧队列中待处理的旧帧，避免渲染过期画面造成跳帧。
        frameQueue.clear();
    }

    private void shutdownExecutor(ExecutorService executor) {
        if (executor == null) {
            return;
        }
        // shutdownNow interrupts the loop thread. awaitTermination bounds the wait at
        // RECONNECT_BASE_MS (500 ms), and the task may still be running when it returns.
        executor.shutdownNow();
        try {// 等待最多500ms，避免阻塞主线程
            executor.awaitTermination(RECONNECT_BASE_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the caller can still see a shutdownNow interrupt
            // after the sleep ends early.
            Thread.currentThread().interrupt();
        }
    }

    private void closeQuietly(@Nullable InputStream inputStream) {
        if (inputStream == null) {
            return;
        }
        try {
            // A close failure is ignored; the caller disconnects the connection afterwards anyway.
            inputStream.close();
        } catch (IOException ignored) {
        }
    }
}
