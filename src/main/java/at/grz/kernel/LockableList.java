/*
 * List that is also a LockableDataStore and exposes a long modification count.
 */
package at.grz.kernel;

import java.util.List;

public interface LockableList<E> extends List<E>, LockableDataStore {
	long getModCount();
}
