/*
 * Narrows the standard Callable so that call declares no checked exceptions.
 */
package at.cyveto.elb_base.threading;

public interface Callable<V> extends java.util.concurrent.Callable<V> {

    @Override
    V call();
}
