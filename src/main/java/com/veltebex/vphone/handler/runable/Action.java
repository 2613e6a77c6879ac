package com.veltebex.vphone.handler.runable;

/**
 * A piece of work with no result, run by {@link com.veltebex.vphone.handler.Run}.
 */
public interface Action {

    void call();
}
