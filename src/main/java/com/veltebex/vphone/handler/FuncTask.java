/*
 * Wraps a Func so its result can be produced on one thread and collected on another. The queue
 * holding it binds itself through bindQueue. run computes the result once, marks the task done and
 * wakes every waiter, while await and awaitTimeout block on this object's monitor until that
 * happens. cancel marks the task done and removes it from its bound queue.
 */
package com.veltebex.vphone.handler;

import com.veltebex.vphone.handler.runable.Func;

import java.util.Queue;

/**
 * A simple implementation of {@link CancellableTask} for a {@link Func}.
 */
final class FuncTask<T> implements CancellableTask, Func<T> {

    private final Func<T> func;
    private volatile boolean done = false;
    private T result;
    private Queue<CancellableTask> queue = null;

    /* package */ FuncTask(Func<T> func) {
        this.func = func;
    }

    /* package */ T await() {
        // Interrupts are swallowed and the loop keeps waiting, so this returns only after run has
        // finished.
        if (!done) {
            synchronized (this) {
                while (!done) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        // continue
                    }
                }
            }
        }
        return result;
    }

    /* package */ T awaitTimeout(long timeout, int nanos, boolean cancelOnInterrupt) {
        // Waits once, for up to timeout milliseconds plus nanos; under Object.wait, zero for both
        // means no limit. If no result arrived in time the return is null, and with
        // cancelOnInterrupt set the task is also marked done so a later run skips it.
        if (!done) {
            synchronized (this) {
                if (!done) {
                    try {
                        wait(timeout, nanos);
                    } catch (InterruptedException e) {
                        if (done || !cancelOnInterrupt) {
                            return result;
                        }
                    } finally {
                        if (!done && cancelOnInterrupt) {
                            done = true;
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void bindQueue(Queue<CancellableTask> queue) {
        this.queue = queue;
    }

    @Override
    public T call() {
        queue = null;
        return func.call();
    }

    @Override
    public void cancel() {
        if (!done) {
            synchronized (this) {
                done = true;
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
        return done;
    }

    @Override
    public void run() {
        if (!done) {
            synchronized (this) {
                if (!done) {
                    // The result is stored before the volatile done flag is set, so a waiter that
                    // sees done also sees the result.
                    result = call();
                    done = true;
                    try {
                        notifyAll();
                    } catch (Exception e) {
                        //continue
                    }
                }
            }
        }
    }
}
