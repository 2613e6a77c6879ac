package com.veltebex.vphone.handler;

import java.util.Queue;

/**
 * A task that knows the queue holding it, so that a cancel can take it out again.
 */
interface CancellableTask extends Runnable, Result {

    void bindQueue(Queue<CancellableTask> queue);
}
