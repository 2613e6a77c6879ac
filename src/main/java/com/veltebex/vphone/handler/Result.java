package com.veltebex.vphone.handler;

/**
 * The handle of a task that was handed to {@link Run}.
 */
public interface Result {

    void cancel();

    boolean isDone();
}
