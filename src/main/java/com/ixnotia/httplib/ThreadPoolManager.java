/*
 * One process-wide instance wrapping a fixed pool of four threads. Tasks beyond four wait in the
 * pool's queue, and excute returns without waiting for the task to run.
 */
package com.ixnotia.httplib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The pool that runs the HTTP tasks.
 */
public class ThreadPoolManager {

    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();

    private final ExecutorService pool = Executors.newFixedThreadPool(4);

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public void excute(Runnable task) {
        pool.execute(task);
    }
}
