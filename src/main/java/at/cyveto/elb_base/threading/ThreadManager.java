package at.cyveto.elb_base.threading;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elb_base.properties.SystemPropertyHandler;
import at.cyveto.elb_base.tools.CommonTools;
import at.cyveto.elb_base.tools.ReflectiveUsed;
import at.cyveto.elb_base.tools.StackTraceInfoException;
import at.cyveto.elb_base.tools.StringTools;

import java.util.concurrent.ThreadFactory;

/**
 * Kapselt die Erzeugung von Threadobjekten an einem Ort, um zentral durch
 * Ableitung auf das Threadnamenschema einwirken zu können.
 */
public class ThreadManager implements ThreadFactory {

    /**
     * Named in the sun.awt.exception.handler property; forwards errors from the AWT event thread
     * to the default uncaught handler.
     */
    public static final class AWTEventDispatcherExceptionHandler {

        @ReflectiveUsed
        public void handle(final Throwable throwable) {
            final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

            assert CommonTools.check(handler != null);

            if (handler != null) {
                handler.uncaughtException(Thread.currentThread(), throwable);
            }
        }
    }

    /**
     * Shared instance; its counter numbers the threads of all callers of getInstance().
     */
    private static ThreadManager defaultInstance = new ThreadManager();

    private static final Logger log = Logger.forClass(ThreadManager.class);

    private long counter = 0;

    private ThreadManager() {
        // prevent instantiation outside
    }

    /**
     * Standardinstanz verwenden.
     *
     * @return {@link ThreadManager}-Objekt
     */
    public static final ThreadManager getInstance() {
        return defaultInstance;
    }

    /**
     * Creates a {@link ThreadManager} delivering threads with given prefix name.
     *
     * @param prefixName the prefix name for creating threads
     *
     * @return a new instance of a ThreadManager creating threads with the given name
     */
    public static final ThreadManager createNamed(final String prefixName) {
        // Each named manager has its own counter, so its ids start at 0.
        return new ThreadManager() {
            @Override
            protected String threadName(final Runnable runnable) {
                // An anonymous runnable class has an empty simple name, which leaves only the
                // prefix.
                return prefixName + runnable.getClass().getSimpleName();
            }
        };
    }

    /**
     * Synchronized so that concurrent creations never get the same id.
     */
    private final synchronized long nextId() {
        return counter++;
    }

    /**
     * Erzeugt Threads denen der Name, der vorher auch in Last-Warn-Messages steht, gezielt zur Laufzeit mitgegeben wird.
     *
     * @param sName Name des Threads
     * @param run   Runnable
     *
     * @return Thread
     */
    public ThrowableHandlingThread createThread(final String sName, final Runnable run) {
        return createThreadWithHandler(sName, run, null);
    }

    /**
     * Erzeugt Threads denen der Name, der vorher auch in Last-Warn-Messages steht, gezielt zur Laufzeit mitgegeben wird.
     *
     * @param sName   Name des Threads
     * @param run     Runnable
     * @param handler der Exception-Handler des Threads
     *
     * @return Thread
     */
    public ThrowableHandlingThread createThreadWithHandler(final String sName, final Runnable run, final Thread.UncaughtExceptionHandler handler) {
        // Assertion only: either an explicit handler or a default one must exist.
        assert CommonTools
                .check((handler != null) || (Thread.getDefaultUncaughtExceptionHandler() != null)) :
                        "ThreadManager.createThread(): Für den zu startenden Thread ist kein Exception Handler gesetzt";

        // Example: sName "Loader" with id 7 gives "Loader-7"; the suffix counts toward the
        // 20-character limit below.
        final String sThreadName = sName + "-" + nextId();

        // Checked only with assertions enabled and outside unit test runs.
        assert CommonTools.check(SystemPropertyHandler.isUnittestRun() || (sThreadName.length() <= 20)) :
                "ThreadManager.createThread(): Name des Threads ist zu lange (für die optimale Anzeige im Logfile), bitte max. 20 Zeichen (aktueller Name: " + sThreadName + ")";

        if (log.isTraceEnabled()) {
            log.traceFormatted("creation of thread [%s]", StackTraceInfoException.create(), sThreadName);
        }

        // A runnable that is already a ThrowableHandlingThread is only renamed; the given handler
        // and the priority change are not applied to it.
        if (run instanceof ThrowableHandlingThread) {
            ((ThrowableHandlingThread) run).setName(sThreadName);
            return (ThrowableHandlingThread) run;
        }

        final ThrowableHandlingThread oThread = new ThrowableHandlingThread(run, sThreadName, handler);
        // One step below the inherited priority, never below 1; e.g. 5 becomes 4.
        oThread.setPriority(oThread.getPriority() > Thread.MIN_PRIORITY ? oThread.getPriority() - 1 : Thread.MIN_PRIORITY);
        return oThread;
    }

    @Override
    public Thread newThread(final Runnable run) {
        // ThreadFactory entry point; it passes no handler, so a default handler is expected.
        return createThread(threadName(run), run);
    }

    /**
     * Definierbare Default Threadnamensbildung.
     *
     * @param run Ein Runnable Objekt
     *
     * @return Den Namen des Threads
     */
    protected String threadName(final Runnable run) {
        // The runnable's string form is embedded in the name, which can push it past 20
        // characters.
        return StringTools.format("[DefName: %s]", run);
    }

    /**
     * setups the (AWT/Swing)/default Exception-Handler.
     *
     * @param defaultExceptionHandler    the Exception-Handler
     * @param registerForAwt             Wenn TRUE wird zusätzlich für den AWT/Swing-Gui-Thread(!) dieser Exception Handler installiert
     */
    public static void setDefaultHandler(final Thread.UncaughtExceptionHandler defaultExceptionHandler, final boolean registerForAwt) {
        Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);

        if (registerForAwt) {
            try {
                // Verifies that handle(Throwable) is public, because it is looked up by name.
                AWTEventDispatcherExceptionHandler.class.getMethod("handle", Throwable.class);
            } catch (Exception e) {
                CommonTools.fail("Ein ExceptionHandler fuer AWT/Swing-GUI muss auch eine 'public void handle(Throwable)' Methode implementieren.");
            }

            // The property holds a class name, not an instance; the AWT event thread creates it
            // and calls handle(Throwable).
            System.setProperty("sun.awt.exception.handler", AWTEventDispatcherExceptionHandler.class.getName());
        }
    }

}
