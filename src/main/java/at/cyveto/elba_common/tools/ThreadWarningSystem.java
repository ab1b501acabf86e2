/*
 * Watches the JVM through its ThreadMXBean on one daemon Timer: one periodic task looks for
 * deadlocked threads, and another compares the live thread count with a limit. Both report to
 * registered listeners and run their checks only while at least one listener is registered. A
 * deadlock is reported again on every run for as long as it lasts. The thread-count warning fires
 * once per crossing and stays quiet until the count drops back to the limit. Listeners sit in a
 * CopyOnWriteArraySet, so they can be added or removed while a task is iterating over them.
 */
package at.cyveto.elba_common.tools;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ThreadWarningSystem {

    /**
     * A single daemon timer thread runs both tasks, so a slow listener delays the other check, and
     * this timer does not keep the JVM alive.
     */
    private Timer timer = null;
    private final ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
    private final Collection<Listener> listeners = new CopyOnWriteArraySet<Listener>();
    /**
     * Set after a count warning and cleared once the count is back at maxThreads or below; only
     * the timer thread reads or writes it.
     */
    private boolean threadWarningSent = false;

    /**
     * Both intervals are in milliseconds and serve as the initial delay and the period; a value of
     * 0 or less leaves that task unscheduled. For example 5000, 0 runs only the deadlock check,
     * every 5 seconds.
     */
    public ThreadWarningSystem(final int interval, final int threadCountInterval, final int maxThreads, final String name) {
        timer = new Timer(name, true);
        if (interval > 0) {
            final TimerTask task = new TimerTask() {

                @Override
                public void run() {
                    if (listeners.size() > 0) {
                        checkDeadlocks();
                    }
                }
            };
            timer.schedule(task, interval, interval);
        }
        if (threadCountInterval > 0) {
            final TimerTask task = new TimerTask() {

                @Override
                public void run() {
                    if (listeners.size() > 0) {
                        checkThreadCount(maxThreads);
                    }
                }
            };
            timer.schedule(task, threadCountInterval, threadCountInterval);
        }
    }

    private final void checkThreadCount(final int maxThreads) {

        try {
            final int th = threadBean.getThreadCount();
            // With maxThreads 200, counts of 210 and then 215 send one warning, at 210; a count of
            // 190 resets the flag, and 205 afterwards warns again.
            if (th > maxThreads) {
                if (!threadWarningSent) {
                    notifyThreadCount(th);
                    threadWarningSent = true;
                }
            } else {
                threadWarningSent = false;
            }
        } catch (final ThreadWarningException ex) {
        }
    }

    private final void checkDeadlocks() {
        long[] deadlockedIds = null;
        // findDeadlockedThreads also covers ownable synchronizers such as ReentrantLock; where
        // that is unsupported, only monitor deadlocks are found.
        if (threadBean.isSynchronizerUsageSupported()) {
            deadlockedIds = threadBean.findDeadlockedThreads();
        } else {
            deadlockedIds = threadBean.findMonitorDeadlockedThreads();
        }
        if ((deadlockedIds != null) && (deadlockedIds.length > 0)) {
            Thread[] deadlockedThreads = new Thread[deadlockedIds.length];
            for (int i = 0; i < deadlockedThreads.length; i++) {
                // Each ID is mapped back to its live Thread object so listeners receive Thread
                // instances.
                ThreadInfo ti = threadBean.getThreadInfo(deadlockedIds[i]);
                deadlockedThreads[i] = findThread(ti);
            }
            notifyDeadlock(deadlockedThreads);
        }
    }

    private final void notifyDeadlock(final Thread[] threads) {

        try {
            // Listener exceptions are caught here so they do not reach the Timer, where an
            // uncaught exception would stop it; because the catch sits outside the loop, the first
            // listener that throws ends that round.
            for (final Listener l : listeners) {
                l.onDeadlock(threads);
            }
        } catch (final ThreadWarningException ex) {
        } catch (final RuntimeException ex) {
        }
    }

    private final void notifyThreadCount(final int threads) {

        try {
            for (final Listener l : listeners) {
                l.onThreadCount(threads);
            }
        } catch (final ThreadWarningException ex) {
        } catch (final RuntimeException ex) {
        }
    }

    /**
     * Scans the keys of Thread.getAllStackTraces for a matching ID and throws
     * IllegalStateException when no live thread has it.
     */
    private static Thread findThread(final ThreadInfo ti) {

        try {
            for (final Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getId() == ti.getThreadId()) {
                    return t;
                }
            }
            throw new IllegalStateException("Deadlocked Thread not found");
        } catch (final ThreadWarningException ex) {
        }

        return null;
    }

    /**
     * The set rejects duplicates, in which case false is returned; adding the first listener lets
     * the scheduled checks start doing work.
     */
    public boolean addListener(final Listener l) {

        try {
            return listeners.add(l);
        } catch (final ThreadWarningException ex) {
        }

        return false;
    }

    public boolean removeListener(final Listener l) {

        try {
            return listeners.remove(l);
        } catch (final ThreadWarningException ex) {
        }

        return false;
    }

    /**
     * Both callbacks run on the timer thread.
     */
    public interface Listener {

        void onDeadlock(final Thread[] threads);

        void onThreadCount(final int threads);
    }
}
