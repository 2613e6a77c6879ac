/*
 * Wraps an Action so it can be queued, run at most once and cancelled. The queue holding the task
 * binds itself through bindQueue. cancel then removes the task from that queue under the queue's
 * lock, and run marks the task done after calling the action.
 */
package com.veltebex.vphone.handler;

import com.veltebex.vphone.handler.runable.Action;

import java.util.Queue;

/**
 * A simple implementation of {@link CancellableTask} for an {@link Action}.
 */
class ActionTask implements CancellableTask, Action {

    private final Action action;
    private boolean cancelled = false;
    private Queue<CancellableTask> queue = null;

    /* package */ ActionTask(Action action) {
        this.action = action;
    }

    /* package */ ActionTask(Action action, boolean isDone) {
        this.action = action;
        cancelled = isDone;
    }

    @Override
    public void bindQueue(Queue<CancellableTask> queue) {
        this.queue = queue;
    }

    @Override
    public void call() {
        // Unbinding before the action starts means a cancel arriving while the action runs no
        // longer touches the queue.
        queue = null;
        action.call();
    }

    @Override
    public void cancel() {
        if (!cancelled) {
            synchronized (this) {
                cancelled = true;
                if (queue != null) {
                    //noinspection SynchronizeOnNonFinalField
                    synchronized (queue) {
                        if (queue != null) {
                            try {
                                queue.remove(this);
                            } catch (Exception e) {
                                e.getStackTrace();
                            } finally {
                                queue = null;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean isDone() {
        return cancelled;
    }

    @Override
    public void run() {
        // Checked again inside the lock, so two threads racing into run execute the action only
        // once; setting cancelled afterwards makes isDone report true.
        if (!cancelled) {
            synchronized (this) {
                if (!cancelled) {
                    call();
                    cancelled = true;
                }
            }
        }
    }
}
