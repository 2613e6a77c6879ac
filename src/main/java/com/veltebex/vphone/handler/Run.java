package com.veltebex.vphone.handler;

import android.os.Looper;

import com.veltebex.vphone.handler.runable.Action;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs actions on a background thread or on the UI thread.
 */
public final class Run {

    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    private Run() {
    }

    public static Result onBackground(Action action) {
        ActionTask task = new ActionTask(action);
        BACKGROUND.execute(task);
        return task;
    }

    /**
     * On the UI thread the action runs at once; from any other thread it is queued on the main
     * looper. Each queued action gets a handler of its own, so no drain message that was dropped
     * with a looper's queue can hold later actions back.
     */
    public static Result onUiAsync(Action action) {
        Looper main = Looper.getMainLooper();
        if (Looper.myLooper() == main) {
            action.call();
            return new ActionTask(action, true);
        }
        ActionTask task = new ActionTask(action);
        new DualQueueHandler(main, 16, false).enqueueSecondary(task);
        return task;
    }
}
