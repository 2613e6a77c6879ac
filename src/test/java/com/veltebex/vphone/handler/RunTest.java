/*
 * Checks the threading rules of Run. onBackground runs its action on a worker thread. onUiAsync
 * runs the action at once when called on the main looper's thread, and otherwise posts it to the
 * main looper, where a cancelled Result drops it. Under Robolectric the test thread is the main
 * thread, so posted work runs only when the test idles the main looper.
 */
package com.veltebex.vphone.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RunTest {

    @Test
    public void onBackgroundRunsOffTheMainThread() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // This is a one-slot array so the lambda can record its thread, because a captured local
        // must be effectively final.
        Thread[] ranOn = new Thread[1];
        Result result = Run.onBackground(() -> {
            ranOn[0] = Thread.currentThread();
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(ranOn[0] != Looper.getMainLooper().getThread());
        // The Result may finish a little after the action counts down. The loop polls up to 50
        // times at 10 ms, about half a second.
        for (int i = 0; i < 50 && !result.isDone(); i++) {
            Thread.sleep(10);
        }
        assertTrue(result.isDone());
    }

    @Test
    public void onUiAsyncRunsAtOnceOnTheMainThreadAndQueuesFromOthers() throws Exception {
        List<String> calls = new ArrayList<>();
        Result inline = Run.onUiAsync(() -> calls.add("inline"));
        assertEquals(List.of("inline"), calls);
        assertTrue(inline.isDone());

        Result[] queued = new Result[1];
        Thread worker = new Thread(() -> queued[0] = Run.onUiAsync(() -> calls.add(Thread.currentThread().getName())));
        worker.start();
        worker.join();
        // The action was posted from a worker thread, so it waits in the main looper's queue until
        // idle() runs it.
        assertEquals(1, calls.size());
        assertFalse(queued[0].isDone());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, calls.size());
        assertSame(Looper.getMainLooper().getThread().getName(), calls.get(1));
    }

    @Test
    public void aCancelledUiActionNeverRuns() throws Exception {
        List<String> calls = new ArrayList<>();
        // The action is cancelled right after posting and before the looper is idled, so it must
        // never run.
        Thread worker = new Thread(() -> Run.onUiAsync(() -> calls.add("late")).cancel());
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.isEmpty());
    }
}
