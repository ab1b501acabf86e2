package at.cyveto.elb_base.threading;

import at.cyveto.elb_base.collections.CollectionTools;
import at.cyveto.elb_base.converter.Converter;
import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elb_base.tools.CommonTools;
import at.cyveto.elb_base.tools.ExceptionFormatter;
import at.cyveto.elb_base.tools.StackTraceInfoException;
import at.cyveto.elb_base.tools.StringTools;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ThreadTools {

    /**
     * Shared no-op task.
     */
    public static final Runnable EMPTY_RUNNABLE = new Runnable() {
        @Override
        public void run() {
        }
    };

    private static final Logger log = Logger.forClass(ThreadTools.class);

    /**
     * Den Thread für eine bestimmte Millisekundenzeit schlafen legen. Bei einem InterruptedException wird dieses ignoriert.
     *
     * @param iMillisec zu schlafende Millisekunden als long
     *
     * @return boolean, ob die Thread.sleep-Methode ohne Exception mitgelaufen ist
     */
    public static boolean sleep(final long iMillisec) {
        // Interrupts are swallowed; the flag is restored and false is returned.
        return sleepInterruptible(iMillisec, true);
    }

    /**
     * Diese Methode schläfert den Thread (optional) interruptable ein.
     *
     * @param iMillisec           zu schlafende Millisekunden als long
     * @param bInterruptExcIgnore ob die Interrupt-Exception ignoriert werden können soll,
     *
     * @return boolean, ob die Thread.sleep-Methode ohne Exception mitgelaufen ist
     */
    public static boolean sleepInterruptible(final long iMillisec, final boolean bInterruptExcIgnore) {
        if (log.isTraceEnabled()) {
            log.traceFormatted("ThreadTools.doSleep( millis = %d, ignoreInterruptExc=%b ): on Thread.currentThread()=%s", iMillisec, bInterruptExcIgnore, Thread.currentThread());
        }

        // Zero or negative durations return true at once without sleeping.
        if (iMillisec > 0L) {
            try {
                Thread.sleep(iMillisec);
            } catch (InterruptedException e) {
                if (!bInterruptExcIgnore) {
                    // Callers that do not ignore interrupts get an unchecked exception instead of
                    // a false return.
                    throw new RuntimeException(e);
                }
                log.logFormatted("ThreadTools.doSleep(millis=%.10s,ignoreInterruptExc=%.10s)  InterruptedException", e, iMillisec, bInterruptExcIgnore);
                // Interrupt-Status der aktuellen Thread wieder auf TRUE zurücksetzen,
                // damit anderer Code erkennen kann, dass der Thread unterbrochen wurde.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /**
     * Polls every ms_poll ms until the condition holds or ms_timeout ms pass; if ms_timeout <= 0,
     * false is returned without calling the condition, and the last sleep may overshoot by up to
     * ms_poll.
     */
    public static boolean waitUntil(final Callable<Boolean> condition, final int ms_poll, final int ms_timeout) {
        final long start = System.currentTimeMillis();
        while (System.currentTimeMillis() < start + ms_timeout) {
            if (condition.call().booleanValue()) {
                return true;
            }
            sleep(ms_poll);
        }
        return false;
    }

    /**
     * Wrapper method um den Prozess nicht mit einer InterruptedException abzubrechen.
     *
     * @param prc Process
     *
     * @return boolean
     */
    public static boolean waitFor(final Process prc) {
        try {
            // false means the wait was interrupted, not that the process failed; its exit code is
            // not checked.
            prc.waitFor();
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /**
     * Methode um während des Setzens eines bestimmten wahren Flags die aktuelle Ausführung zu stoppen
     *
     * @param isWaitingFlag das zutreffende wahr-Flag
     */
    public static void waitWhileTrue(final AtomicBoolean isWaitingFlag) {
        // Polls every 300 ms, so a cleared flag is noticed up to 300 ms late.
        while (isWaitingFlag.get()) {
            sleep(300);
        }
    }

    /**
     * Hält einen Prozess bis zum Aufruf von notify an, oder bis ein Timeout erreicht wird.
     *
     * @param oWaitObject zu nutzenes lock-Objekt
     * @param timeout     die Wartezeit in Millisekunden
     *
     * @return true, wenn ohne Timeout bzw. vor Ablauf des Timeouts benachrichtigt wurde
     */
    public static boolean waitUntilNotify(final Object oWaitObject, final int... timeout) {
        // Zero or one timeout is allowed; none means waiting without limit.
        final int t = CollectionTools.sizeOf(timeout);

        CommonTools.checkArgument(t <= 1, "ThreadTools.waitUntilNotify: timeout Parameter-Fehler!");
        CommonTools.checkArgument(oWaitObject != null, "ThreadTools.waitUntilNotify: waitObject ist null!");

        if (log.isDebugEnabled()) {
            log.debugFormatted("ThreadTools.doWaitUntilNotify( waitObject = %s, timeout = %s)...", StackTraceInfoException.create(), oWaitObject, Converter.convert(timeout, String.class));
        }

        // wait requires holding the monitor of oWaitObject, as does the notifier.
        synchronized (oWaitObject) {
            long tStart = 0;

            if (t > 0) {
                tStart = System.currentTimeMillis();
            }

            for (;;) {
                try {
                    if (t > 0) {
                        // A timeout of 0 waits without limit here, but isTimeout then reports a
                        // timeout.
                        oWaitObject.wait(timeout[0]);
                    } else {
                        oWaitObject.wait();
                    }

                    // A timed wait reports false once elapsed time plus 20 ms reaches the timeout;
                    // e.g. waking after 990 ms with a timeout of 1000 ms counts as a timeout.
                    return t == 0 ? true : !isTimeout(tStart, timeout[0]);
                } catch (InterruptedException ie) {
                    // The wait restarts with the full timeout, while tStart stays at the first
                    // start.
                    log.warn("ThreadTools.doWaitUntilNotify folgende Exception ignored ", ie);
                }
            }
        }
    }

    public static StackTraceElement getStackTraceElement(final int nStackLevel) {
        // Index 0 is this method and 1 its caller; an index beyond the stack depth throws
        // ArrayIndexOutOfBoundsException.
        return new Throwable().getStackTrace()[nStackLevel];
    }

    public static StackTraceElement getCaller(final String sStartMinusNStack, final String sFilterStackName) {
        final StringBuilder sStart = new StringBuilder();

        if (StringTools.length(sStartMinusNStack) != 0) {
            sStart.append(sStartMinusNStack).append('|');
        }

        // Example pattern: "Foo|ThreadTools.getCaller|Thread.getStackTrace".
        sStart.append("ThreadTools.getCaller").append('|').append("Thread.getStackTrace");

        for (final StackTraceElement elem : Thread.currentThread().getStackTrace()) {
            if (StringTools.matches(elem.toString(), sStart.toString(), sFilterStackName, 0)) {
                return elem;
            }
        }

        // null when no frame matches.
        return null;
    }

    /**
     * In einer Exception-Chain bis an die innerste verschachtelte Ursache zurückgehen.
     *
     * @param e die Exception
     *
     * @return die ursprünglichste Ursache
     */
    public static Throwable getRootCause(final Throwable e) {

        Throwable aktuellCause = null;
        Throwable schieber = e;

        // Stops at a null cause or at a throwable that is its own cause; null input returns null.
        while ((aktuellCause != schieber) && (schieber != null)) {
            aktuellCause = schieber;
            schieber = schieber.getCause();
        }

        return aktuellCause;
    }

    /**
     * Bietet eine Übersicht über die Stacktraces der übergebenen Threads, bzw. aller Threads, wenn keine übergeben werden.
     */
    public static CharSequence dumpStackTraces(final int nDepth, final Thread... threads) {
        final Map<Thread, StackTraceElement[]> map;

        // No threads given means all live threads of the JVM.
        if (threads.length == 0) {
            map = Thread.getAllStackTraces();
        } else {
            map = new HashMap<Thread, StackTraceElement[]>(threads.length);

            for (final Thread thread : threads) {
                map.put(thread, thread.getStackTrace());
            }
        }

        // Capacity estimate: about 15 frames of 150 characters per thread.
        final StringBuilder sBuffer = new StringBuilder(15 * 150 * map.size());

        // append all collected stacktraces
        for (final Map.Entry<Thread, StackTraceElement[]> entry : map.entrySet()) {
            sBuffer.append('\n');
            sBuffer.append('\n');
            sBuffer.append(entry.getKey());
            sBuffer.append(" hat aktuell folgenden Stacktrace: ");
            ExceptionFormatter.appendStackTrace(sBuffer, nDepth, entry.getValue());
        }

        return sBuffer;
    }

    public static CharSequence dumpAllStackTraces(final Thread... threads) {
        // Passes Integer.MAX_VALUE as the depth, so no depth cap applies here.
        return dumpStackTraces(Integer.MAX_VALUE, threads);
    }

    private static boolean isTimeout(final long startTime, final int timeout) {
        long tAktuellsteCall = System.currentTimeMillis();
        // 20 ms of slack: with start 1000, now 1985 and timeout 1000, 2005 - 1000 = 1005 >= 1000
        // counts as a timeout.
        tAktuellsteCall += 20;

        return (tAktuellsteCall - startTime ) >= timeout;
    }

    /**
     * Ruft die Methode notifyAll des übergebenen Objektes auf.
     *
     * @param oWaitObject Object
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("NN")
    public static void notifyWaiting(final Object oWaitObject) {
        if (log.isDebugEnabled()) {
            log.debug(StringTools.format("ThreadTools.notifyWaiting( waitObject = %s )...", oWaitObject));
        }

        // A null object is logged above and then ignored.
        if (oWaitObject == null) {
            return;
        }

        synchronized (oWaitObject) {
            oWaitObject.notifyAll();
        }
    }

    private ThreadTools() {
        // prevent instantiation
    }

    public static Thread findThread(final String name) {
        // Returns the first thread whose name contains the text; only the current thread's group
        // is searched.
        for(Thread thread : getAllThreads()) {
            if(StringTools.contains(thread.getName(), name)) {
                return thread;
            }
        }
        return null;
    }

    public static Thread[] getAllThreads() {
        // Covers only the current thread's group, without subgroups.
        return getThreadsOf(Thread.currentThread());
    }

    public static Thread[] getThreadsOf(final Thread t) {
        final ThreadGroup threadGroup = t.getThreadGroup();
        return enumerateThreads(threadGroup, false);
    }

    public static Thread[] enumerateThreads(ThreadGroup group, boolean subgroups) {
        Thread[] tarray = new Thread[16];
        for (;;) {
            // enumerate drops threads that do not fit, so a full array may be truncated and is
            // doubled, 16, 32, 64 and so on, until some slot stays free.
            int n = group.enumerate(tarray, subgroups);

            if (n < tarray.length) {
                Thread[] result = new Thread[n];
                System.arraycopy(tarray, 0, result, 0, result.length);
                return result;
            }
            tarray = new Thread[tarray.length << 1];
        }
    }

    public static boolean isCausedBy(final Throwable candidate, final Class<?> cause) {
        final Throwable rootCause = getRootCause(candidate);

        // Only the root cause is tested, not the intermediate causes.
        return rootCause == null ? false : CommonTools.isAssignable(rootCause.getClass(), cause);
    }
}
