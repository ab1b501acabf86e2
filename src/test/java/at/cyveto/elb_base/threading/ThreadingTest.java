/*
 * Checks the threading helpers in four tests: named threads built by a ThreadManager and how an
 * uncaught exception reaches their handler, futures set from another thread or combined over
 * several boolean results, a wait/notify handshake with interrupt-aware sleep, and lookups along a
 * cause chain and the call stack. Worker threads are started through ThreadManager, and the test
 * thread blocks on join, a future or a monitor before it asserts, so no assertion races a worker.
 */
package at.cyveto.elb_base.threading;

import static org.junit.Assert.*;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class ThreadingTest {

    /**
     * Runnable that always throws, so any thread built from it ends through its uncaught-exception
     * handler rather than normally.
     */
    static final class Task implements Runnable {
        public void run() {
            throw new IllegalStateException("boom");
        }
    }

    @Test
    public void namedThreadReportsFailureToHandler() throws Exception {
        // Gives the anonymous handler a final container it can fill from the worker thread.
        final AtomicReference<Throwable> caught = new AtomicReference<Throwable>();
        final ThreadManager tm = ThreadManager.createNamed("Pool-");
        final ThrowableHandlingThread t = tm.createThreadWithHandler("Pool-Task", new Task(), new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(final Thread th, final Throwable e) {
                caught.set(e);
            }
        });
        // The name is the given base name plus a counter starting at 0, and the priority is one
        // below the creating thread's but never under 1 (a parent at 5 gives 4, a parent at 1
        // stays at 1).
        assertEquals("Pool-Task-0", t.getName());
        assertEquals(Math.max(1, Thread.currentThread().getPriority() - 1), t.getPriority());
        t.start();
        t.join();
        // After an exception escapes run, the thread counts as started but not finished, so
        // isFinished marks normal completion only.
        assertTrue(t.isStarted());
        assertFalse(t.isFinished());
        // The handler got the exception thrown by Task, which shows it was installed on that
        // thread.
        assertEquals("boom", caught.get().getMessage());
        // ThreadFactory: Praefix + Klassenname, eigener Zaehler
        assertEquals("Pool-Task-1", tm.newThread(new Task()).getName());
    }

    @Test
    public void futures() throws Exception {
        // On an unset SetableFuture a timed get returns null on timeout instead of throwing, and
        // isDone stays false.
        final SetableFuture<Boolean> f = new SetableFuture<Boolean>();
        assertNull(f.get(30, TimeUnit.MILLISECONDS));
        assertFalse(f.isDone());
        // The setter sleeps 50 ms before it sets the value, so the untimed get below must block
        // until then; FALSE also shows that a false value counts as set.
        ThreadManager.getInstance().createThread("setter", new Runnable() {
            public void run() {
                ThreadTools.sleep(50);
                f.setValue(Boolean.FALSE);
            }
        }).start();
        assertEquals(Boolean.FALSE, f.get());

        // yes is run at once and completes with TRUE; pending is never run, so an untimed get on
        // it would block for ever.
        final FutureTask<Boolean> yes = new FutureTask<Boolean>(new RunnableToCallable<Boolean>(ThreadTools.EMPTY_RUNNABLE, Boolean.TRUE));
        yes.run();
        final FutureTask<Boolean> pending = new FutureTask<Boolean>(ThreadTools.EMPTY_RUNNABLE, Boolean.TRUE);
        // With no futures added, the combined result is TRUE.
        final MultiBooleanFuture all = new MultiBooleanFuture();
        assertEquals(Boolean.TRUE, all.get());
        // The null argument is skipped, which leaves three futures.
        all.addFutures(yes, null, f, pending);
        assertEquals(3, all.futures.size());
        // pending never completes, so the combination is not done, yet a timed get can still
        // return once one future yields false.
        assertFalse(all.isDone());
        // nach dem ersten false wird auf pending nicht mehr gewartet
        assertEquals(Boolean.FALSE, all.get(10, TimeUnit.MILLISECONDS));
    }

    @Test
    public void waitAndNotify() {
        // The test thread holds the lock before it starts the notifier; notifying needs the
        // monitor, so the notifier can only notify once waitUntilNotify releases it by waiting,
        // and the notification cannot be lost.
        final Object lock = new Object();
        synchronized (lock) {
            ThreadManager.getInstance().createThread("notifier", new Runnable() {
                public void run() {
                    ThreadTools.notifyWaiting(lock);
                }
            }).start();
            assertTrue(ThreadTools.waitUntilNotify(lock, 5000));
            // No second notification comes, so the 50 ms wait times out and returns false.
            assertFalse(ThreadTools.waitUntilNotify(lock, 50));
        }
        // With the interrupt flag set, sleep reports the interruption by returning false and
        // leaves the flag set, which Thread.interrupted then reads and clears for later tests.
        Thread.currentThread().interrupt();
        assertFalse(ThreadTools.sleep(1000));
        assertTrue(Thread.interrupted());
    }

    @Test
    public void causesAndStack() {
        final Exception root = new java.io.IOException("root");
        final Exception e = new RuntimeException(new IllegalStateException(root));
        // Only the innermost cause counts: the IOException at the root matches, the
        // IllegalStateException between the two does not.
        assertTrue(ThreadTools.isCausedBy(e, java.io.IOException.class));
        assertFalse(ThreadTools.isCausedBy(e, IllegalStateException.class));
        assertNull(ThreadTools.getRootCause(null));
        // With null arguments getCaller returns the frame of the method that called it, which here
        // is this test method.
        assertEquals("causesAndStack", ThreadTools.getCaller(null, null).getMethodName());
    }
}
