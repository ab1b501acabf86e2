/*
 * Keeps a LIFO stack in an ArrayList whose last element is the top, so push and pop both work at
 * the tail.
 */
package at.cyveto.elba_common.collections;

import java.util.ArrayList;
import java.util.List;

/**
 * Stapel (LIFO) auf Basis einer Liste.
 */
public class ListStack<T> implements GeneralStack<T> {

    private final List<T> items = new ArrayList<T>();

    public void push(final T item) {
        items.add(item);
    }

    public T pop() {
        // On an empty stack, index -1 makes the list throw IndexOutOfBoundsException.
        return items.remove(items.size() - 1);
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }
}
