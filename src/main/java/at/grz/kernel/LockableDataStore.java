/*
 * Lock operations for reading and writing, plus a downgrade from write lock to read lock.
 */
package at.grz.kernel;

public interface LockableDataStore {
	void setReadLock();
	void setWriteLock();
	void removeReadLock();
	void removeWriteLock();
	void downGradeWrite2ReadLock();
}
