package at.cyveto.elba_common.collections;

/**
 * Ein Stapel (LIFO).
 */
public interface GeneralStack<T> {

    /**
     * The item pushed last is the next one pop returns.
     */
    void push(T item);

    /** @return das zuletzt abgelegte Element, das dabei entfernt wird */
    T pop();

    int size();

    boolean isEmpty();
}
