/*
 * Runnable work item that can be told which task queue holds it.
 */
package com.veltebex.vphone.handler;

import java.util.Queue;

interface Task extends Runnable, Result {

    void setPool(final Queue<Task> pool);
}
