/*
 * Adapts a Runnable into a Callable. call runs the Runnable, then returns the result fixed at
 * construction, or null if RunnableToCallableException is thrown.
 */
package at.cyveto.elb_base.threading;

public final class RunnableToCallable<T> implements java.util.concurrent.Callable<T> {

    final Runnable runnable;

    final T result;

    public RunnableToCallable(final Runnable oRun, final T result) {
        this.runnable = oRun;
        this.result = result;
    }

    @Override
    public T call() {
        try {
            runnable.run();

            return result;
        } catch (RunnableToCallableException e) {
            return null;
        }
    }
}
