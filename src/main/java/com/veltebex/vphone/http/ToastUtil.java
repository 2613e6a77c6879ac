/*
 * Shows toasts from any thread by handing the work to the main looper. A single shared Toast is
 * reused under a lock, so a new message replaces the text and duration of the current toast
 * instead of stacking a second one.
 */
package com.veltebex.vphone.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Toast toast = null;
    private final static Object lock = new Object();

    public static void show(Context context, String message) {
        showFor(context, message, Toast.LENGTH_SHORT);
    }

    public static void showFor(Context context, final String message, final int duration) {


        new Thread(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            if (toast != null) {
                                toast.setText(message);
                                toast.setDuration(duration);
                            } else {
                                // Only the first call's context builds the Toast; later calls'
                                // contexts are not used.
                                toast = Toast.makeText(context, message, duration);
                            }
                            toast.show();
                        }
                    }
                });
            }
        }).start();
    }
}
