/*
 * Wraps an Action so that it runs at most once and can be cancelled before it runs. run() and
 * cancel() share the mDone flag under a lock on this object. setPool records the queue holding the
 * task, so that cancel() can remove it from that queue.
 */
package com.veltebex.vphone.handler;

import com.veltebex.vphone.handler.runable.Action;

import java.util.Queue;

class ActionAsyncTask implements Action, Task {
    private boolean mDone = false;
    private Queue<Task> mPool = null;

    private final Action mAction;

    ActionAsyncTask(Action action) {
        mAction = action;
    }

    ActionAsyncTask(Action action, boolean isDone) {
        mAction = action;
        mDone = isDone;
    }

    @Override
    public void run() {
        // The flag is checked again inside the lock, so two threads that both pass the first check
        // still run the action only once.
        if (!mDone) {
            synchronized (this) {
                if (!mDone) {
                    call();
                    mDone = true;
                }
            }
        }

    }

    @Override
    public void call() {
        // The pool is cleared before the action runs, so a later cancel() has nothing to remove
        // from a queue.
        mPool = null;
        mAction.call();
    }

    public boolean isDone() {
        return mDone;
    }

    public void setPool(Queue<Task> pool) {
        mPool = pool;
    }

    @Override
    public void cancel() {
        if (!mDone) {
            synchronized (this) {
                // Setting mDone first means that run() skips the action if it is called after this
                // point.
                mDone = true;
                Queue<Task> pool = mPool;
                if (pool != null) {
                    synchronized (pool) {
                        // mPool is read again while holding the queue's lock before this task is
                        // removed from it.
                        if (mPool != null) {
                            try {
                                mPool.remove(this);
                            } catch (Exception e) {
                                e.getStackTrace();
                            } finally {
                                mPool = null;
                            }
                        }
                    }
                }
            }
        }
    }
}
