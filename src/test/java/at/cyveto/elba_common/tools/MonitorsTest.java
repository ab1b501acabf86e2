/*
 * Exercises monitoring helpers that run on their own threads or sit in shared singletons:
 * LowMemoryNotifier, ThreadWarningSystem, NetworkTools.isPortFree and KeyboardState. Their
 * listeners are called asynchronously, so the tests wait with latches or time-limited polling
 * loops rather than checking at once. The memory and thread tests detach their listeners
 * afterwards, and the memory test also restores its threshold, so that the shared instances do not
 * affect later tests.
 */
package at.cyveto.elba_common.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JPanel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;

/**
 * Watchers and small system helpers: low memory, deadlocks and thread count, free ports, and the
 * keyboard listener chain (headless, without key-state queries).
 */
public class MonitorsTest {

    @Test
    public void lowMemoryListenerHearsThresholdCrossing() throws Exception {
        final CountDownLatch heard = new CountDownLatch(1);
        LowMemoryListener listener = new LowMemoryListener() {
            public void onLowMemory(long used, long max) {
                // Only a plausible usage report counts, meaning used is positive and no larger
                // than max.
                if (used > 0 && used <= max) {
                    heard.countDown();
                }
            }
        };
        LowMemoryNotifier notifier = LowMemoryNotifier.getInstance();
        assertTrue(notifier.addListener(listener));
        try {
            // a threshold of almost nothing is crossed by the next collection
            LowMemoryNotifier.setUsageThreshold(1e-9);
            // Each round allocates 64 × 64 KiB = 4 MiB; with at most 20 rounds of 100 ms waits,
            // the test gives up after about 2 s.
            byte[][] junk = new byte[64][];
            for (int i = 0; i < 20 && heard.getCount() > 0; i++) {
                for (int j = 0; j < junk.length; j++) {
                    junk[j] = new byte[64 * 1024];
                }
                System.gc();
                heard.await(100, TimeUnit.MILLISECONDS);
            }
            assertEquals(0, heard.getCount());
        } finally {
            // leave the pool at 100 %: more than the whole heap left means the maximum
            LowMemoryNotifier.setWarningMemoryLeft(Integer.MAX_VALUE);
            notifier.removeListener(listener);
        }
    }

    @Test
    public void threadWarningSystemReportsDeadlockAndThreadCountOnce() throws Exception {
        final List<Thread[]> deadlocks = Collections.synchronizedList(new ArrayList<Thread[]>());
        final List<Integer> counts = Collections.synchronizedList(new ArrayList<Integer>());
        // The limit is set one below the current thread count, so the count warning is due as soon
        // as checking starts.
        int threads = ManagementFactory.getThreadMXBean().getThreadCount();
        ThreadWarningSystem tws = new ThreadWarningSystem(20, 20, threads - 1, "tws-test");
        ThreadWarningSystem.Listener listener = new ThreadWarningSystem.Listener() {
            public void onDeadlock(Thread[] t) {
                deadlocks.add(t);
            }

            public void onThreadCount(int n) {
                counts.add(n);
            }
        };
        tws.addListener(listener);
        // t1 and t2 take the two locks in opposite order, which is the classic deadlock.
        final ReentrantLock l1 = new ReentrantLock(), l2 = new ReentrantLock();
        final CountDownLatch bothHold = new CountDownLatch(2);
        Thread t1 = lockBoth(l1, l2, bothHold), t2 = lockBoth(l2, l1, bothHold);
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to 5 s until the deadlock is reported.
        while (deadlocks.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // more threads than allowed all along: warned only once
        Thread.sleep(100);
        // without listeners the timer stops checking, so the threads can be let go
        tws.removeListener(listener);
        Thread.sleep(60);
        // The interrupt makes lockInterruptibly throw, so each thread releases its first lock and
        // ends.
        t1.interrupt();
        t2.interrupt();
        assertFalse(deadlocks.isEmpty());
        assertTrue(Arrays.asList(deadlocks.get(0)).containsAll(Arrays.asList(t1, t2)));
        // The count stayed above the limit the whole time, yet only one warning is expected.
        assertEquals(1, counts.size());
    }

    /**
     * Each thread holds its first lock and waits at the latch until both threads hold theirs, so
     * the second lockInterruptibly is bound to deadlock. The threads are daemons, so a stuck one
     * does not keep the JVM alive.
     */
    private static Thread lockBoth(final ReentrantLock first, final ReentrantLock second, final CountDownLatch bothHold) {
        Thread t = new Thread() {
            @Override
            public void run() {
                first.lock();
                try {
                    bothHold.countDown();
                    bothHold.await();
                    second.lockInterruptibly();
                } catch (InterruptedException released) {
                    first.unlock();
                }
            }
        };
        t.setDaemon(true);
        t.start();
        return t;
    }

    @Test
    public void portInUseIsNotFree() throws Exception {
        // Port 0 lets the system pick a free port, and binding to loopback with backlog 1 is
        // enough to occupy it.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        try {
            assertFalse(NetworkTools.isPortFree(socket.getLocalPort()));
        } finally {
            socket.close();
        }
        // Once the socket is closed, the same port must be reported free again.
        assertTrue(NetworkTools.isPortFree(socket.getLocalPort()));
    }

    @Test
    public void keyEventsReachRegisteredListeners() {
        // debug logging would query the key states, which needs user32
        Logger.getLogger(KeyboardState.class).setLevel(Level.INFO);
        final List<String> calls = new ArrayList<String>();
        // The listener is added to the static KeyboardState and stays registered after the test.
        KeyboardState.addListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
                calls.add("typed " + e.getKeyChar());
            }

            public void keyPressed(KeyEvent e) {
                calls.add("pressed " + e.getKeyCode());
            }

            public void keyReleased(KeyEvent e) {
                calls.add("released " + e.getKeyCode());
            }
        });
        JPanel source = new JPanel();
        // VK_C has key code 67, which is the number the expected text shows.
        KeyboardState.INSTANCE.keyPressed(new KeyEvent(source, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_C, 'c'));
        KeyboardState.INSTANCE.keyTyped(new KeyEvent(source, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'c'));
        KeyboardState.INSTANCE.keyReleased(new KeyEvent(source, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_C, 'c'));
        // a release is passed on as press plus release
        assertEquals("[pressed 67, typed c, pressed 67, released 67]", calls.toString());
    }
}
