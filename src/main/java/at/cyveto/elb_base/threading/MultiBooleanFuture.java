package at.cyveto.elb_base.threading;

import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Fasst mehrere {@link Future<Boolean>}-Objekte in einem zusammen.
 */
public final class MultiBooleanFuture implements Future {

    /**
     * Public and mutable; get() visits the futures in insertion order.
     */
    public final Collection<Future<Boolean>> futures = new LinkedList<Future<Boolean>>();

    /**
     * Fügt der Liste dieses {@link MultiBooleanFuture}-Objektes weitere Future-Objekt an.
     *
     * @param oFutures die Future-Objekte, welche an diese Liste angehängt werden sollen
     */
    public void addFutures(final Future<Boolean>... oFutures) {
        // Null entries are skipped and never stored in the list.
        for (final Future<Boolean> oFuture : oFutures) {
            if (oFuture != null) {
                futures.add(oFuture);
            }
        }
    }

    @Override
    public boolean cancel(final boolean bMayInterruptIfRunning) {
        // Cancellation is not supported and is never forwarded to the wrapped futures.
        return false;
    }

    /**
     * Terminiert bei Liefern der ersten <code>false</code> Antwort. Liefert sofort <code>false</code> zurück. Warten dann nicht auf alle Futures.
     */
    @Override
    public Boolean get() throws InterruptedException, ExecutionException {
        try {
            // Starts true, so an empty collection yields true.
            boolean result = true;

            for (final Future<Boolean> f : futures) {
                // After the first false, later futures are not waited on; an ExecutionException
                // from a visited future propagates.
                result = result && f.get();
            }

            return result;
        } catch (MultiBooleanFutureException e) {
            return null;
        }
    }

    /**
     * Terminiert bei Liefern der ersten <code>false</code> Antwort. Liefert sofort <code>false</code> zurück. Warten dann nicht auf alle Futures.
     */
    @Override
    public Boolean get(final long timeout, final TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        try {
            boolean result = true;

            for (final Future<Boolean> f : futures) {
                // The timeout applies to each future separately, so 3 futures at 2 s each can wait
                // up to 6 s in total.
                result = result && f.get(timeout, unit);
            }

            return result;
        } catch (MultiBooleanFutureException e) {
            return null;
        }
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        try {
            // Done only when every future is done; an empty collection counts as done.
            for (final Future<Boolean> f : futures) {
                if (!f.isDone()) {
                    return false;
                }
            }

            return true;
        } catch (MultiBooleanFutureException e) {
            return false;
        }
    }
}
