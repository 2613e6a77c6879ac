package com.veltebex.vphone.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

/**
 * A {@link Handler} that manages two queues of tasks. Tasks posted with
 * {@link #enqueuePrimary(CancellableTask)} or {@link #enqueueSecondary(CancellableTask)} are each
 * kept in their own queue, which is drained when its handler message arrives.
 */
final class DualQueueHandler extends Handler {

    /**
     * Static, so the maxDrain of the most recently constructed handler applies to every instance.
     */
    private static int maxDrainMillis = 16;
    private final TaskQueue primaryQueue;
    private final TaskQueue secondaryQueue;

    /**
     * Creates a {@link Handler} that manages two queues of tasks.
     *
     * @param looper                the looper the queues are drained on
     * @param maxDrain              maximum number of milliseconds to drain the queues before
     *                              yielding to other messages
     * @param combineRunnableQueues {@code true} to combine the two queues into one
     */
    /* package */ DualQueueHandler(Looper looper, int maxDrain, boolean combineRunnableQueues) {
        super(looper);
        maxDrainMillis = maxDrain;
        // Each queue posts its own message id; handleMessage maps the id back to that queue.
        primaryQueue = new TaskQueue(new LinkedList<>(), new TaskQueue.DrainListener() {
            @Override
            public void onDrained() {
                postMessage(269488144);
            }
        });
        if (combineRunnableQueues) {
            // Combined: both enqueue methods feed one queue, and only the primary id is posted.
            secondaryQueue = primaryQueue;
        } else {
            secondaryQueue = new TaskQueue(new LinkedList<>(), new TaskQueue.DrainListener() {
                @Override
                public void onDrained() {
                    postMessage(538976288);
                }
            });
        }
    }

    /**
     * sendMessage returns false when the message cannot be queued, for example while the looper is
     * quitting.
     */
    private void postMessage(int messageId) {
        if (!sendMessage(obtainMessage(messageId))) {
            throw new RuntimeException("Could not send handler message");
        }
    }

    /* package */ void clearAll() {
        // clear also drops each listener, so tasks offered afterwards are not scheduled for
        // draining.
        removeCallbacksAndMessages(null);
        primaryQueue.clear();
        secondaryQueue.clear();
    }

    @Override
    public void handleMessage(Message msg) {
        final TaskQueue queue;
        switch (msg.what) {
            case 269488144:
                queue = primaryQueue;
                break;
            case 538976288:
                queue = secondaryQueue;
                break;
            default:
                // Ids other than the two drain ids fall through to the default Handler handling.
                super.handleMessage(msg);
                return;
        }
        queue.drain();
    }

    /**
     * Enqueue a task in the primary queue.
     *
     * @param task task to run
     */
    /* package */ void enqueuePrimary(CancellableTask task) {
        primaryQueue.offer(task);
    }

    /**
     * Enqueue a task in the secondary queue.
     *
     * @param task task to run
     */
    /* package */ void enqueueSecondary(CancellableTask task) {
        secondaryQueue.offer(task);
    }

    /**
     * Simple queue of tasks.
     */
    private static class TaskQueue {

        private final Queue<CancellableTask> tasks;
        private boolean running;
        private DrainListener listener;

        /* package */
        interface DrainListener {
            void onDrained();
        }

        /* package */ TaskQueue(Queue<CancellableTask> q, DrainListener listener) {
            tasks = q;
            this.listener = listener;
        }

        private Runnable pollTask() {
            synchronized (tasks) {
                try {
                    return tasks.poll();
                } catch (NoSuchElementException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }

        /* package */ void drain() {
            try {
                // Runs tasks until the queue is empty or maxDrainMillis has elapsed. With 16 ms
                // and tasks of 5 ms each, four run (20 ms ≥ 16) before another message continues.
                final long start = SystemClock.uptimeMillis();
                while (true) {
                    Runnable next = pollTask();
                    if (next == null) {
                        synchronized (tasks) {
                            // Polls again while holding the queue lock, the same lock offer takes.
                            next = pollTask();
                            if (next == null) {
                                // Queue is empty: the next offer schedules a new drain
                                running = false;
                                return;
                            }
                        }
                    }
                    // Tasks run on the looper thread; a cancelled task's run returns without doing
                    // anything.
                    next.run();

                    if (SystemClock.uptimeMillis() - start >= maxDrainMillis) {
                        if (listener != null) {
                            // Time budget used up: post another message to continue draining
                            listener.onDrained();
                        }
                        // running stays true, so offers made before the follow-up message arrives
                        // do not post a second one.
                        running = true;
                        return;
                    }
                }
            } catch (Throwable e) {
                // If a task throws, running is reset so the next offer schedules a new drain. The
                // remaining tasks wait until then.
                running = false;
                throw e;
            }
        }

        /* package */ void offer(CancellableTask task) {
            synchronized (tasks) {
                tasks.offer(task);
                // Binding lets the task remove itself on cancel, synchronizing on this same queue.
                task.bindQueue(tasks);
                // Only an offer into an idle queue posts a message; later offers are picked up by
                // the drain already scheduled.
                if (!running) {
                    running = true;
                    if (listener != null) {
                        listener.onDrained();
                    }
                }
            }
        }

        /* package */ void clear() {
            synchronized (tasks) {
                tasks.clear();
                listener = null;
            }
        }
    }
}
