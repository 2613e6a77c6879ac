package com.veltebex.vphone.handler.runable;

/**
 * A piece of work that returns a result.
 */
public interface Func<T> {

    T call();
}
