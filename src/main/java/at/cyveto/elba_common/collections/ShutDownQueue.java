package at.cyveto.elba_common.collections;

import at.cyveto.elb_base.logger.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Warteschlange von Aufgaben, die beim Beenden der JVM der Reihe nach ausgefuehrt werden.
 * Das Programm haengt die Instanz als Shutdown-Hook ein
 * ({@code Runtime.getRuntime().addShutdownHook(ShutDownQueue.getInstance())}).
 */
public final class ShutDownQueue extends Thread {

    private static final Logger log = Logger.getLogger(ShutDownQueue.class);

    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    private static final ShutDownQueue instance = new ShutDownQueue();

    private final List<AbstractShutdownRunnable> tasks = new ArrayList<AbstractShutdownRunnable>();

    /**
     * Eine Aufgabe der Warteschlange; sie nennt sich ueber {@link #getTaskName()}.
     */
    public abstract static class AbstractShutdownRunnable implements Runnable {

        public abstract String getTaskName();
    }

    private ShutDownQueue() {
        super("ShutDownQueue");
    }

    public static ShutDownQueue getInstance() {
        return instance;
    }

    /** Haengt eine Aufgabe an die Warteschlange an. */
    public static void add(final AbstractShutdownRunnable task) {
        // Locks the same list as run(), so adding during a running shutdown does not corrupt it.
        synchronized (instance.tasks) {
            instance.tasks.add(task);
        }
    }

    /** Fuehrt alle Aufgaben in der Reihenfolge ihrer Anmeldung aus; ein Fehler bricht die folgenden nicht ab. */
    @Override
    public void run() {
        final List<AbstractShutdownRunnable> copy;
        synchronized (tasks) {
            // Copying and clearing under the lock lets run() iterate without the lock. Each task
            // runs once; tasks added later are not part of this pass.
            copy = new ArrayList<AbstractShutdownRunnable>(tasks);
            tasks.clear();
        }
        for (final AbstractShutdownRunnable task : copy) {
            try {
                log.info("ShutDownQueue: %s", task.getTaskName());
                task.run();
            } catch (final Throwable t) {
                log.error("ShutDownQueue: Fehler in %s", t, task.getTaskName());
            }
        }
    }
}
