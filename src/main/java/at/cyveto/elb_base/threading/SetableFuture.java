/*
 * A future that is completed by hand. setValue stores a value under the lock and wakes every
 * thread waiting in get, and get blocks on that lock until a value is present. cancel and
 * isCancelled always report false.
 */
package at.cyveto.elb_base.threading;

import at.cyveto.elb_base.tools.CommonTools;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;

public final class SetableFuture<V> implements Future<V> {

    private static final Logger log = Logger.getLogger(SetableFuture.class);

    /**
     * Null means the value is not yet set, so passing null to setValue leaves isDone false.
     */
    private V value = null;

    private final Object lock = new Object();

    @Override
    public boolean cancel(final boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        try {
            return get(-1, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            log.error("get: ->Exception", e);
            assert CommonTools.check(false);
            return null;
        }
    }

    @Override
    public V get(final long timeout, final TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (!isDone()) {
            synchronized (lock) {
                // The value is checked again under the lock, so a setValue that lands just before
                // synchronizing is not waited for.
                if (!isDone()) {
                    if (timeout > 0) {
                        // If the wait elapses without a value, get returns null rather than
                        // throwing. For example, 2 SECONDS waits 2000 ms.
                        lock.wait(unit.toMillis(timeout));
                    } else {
                        lock.wait();
                    }
                }
            }
        }

        return value;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        try {
            return value != null;
        } catch (SetableFutureException e) {
            return false;
        }
    }

    public void setValue(final V value) {
        synchronized (lock) {
            this.value = value;
            lock.notifyAll();
        }
    }
}
