/*
 * Contract for registering and unregistering EntryChangedListener callbacks, implemented by
 * EntryChangeHandler.
 */
package at.grz.kernel;

public interface EntryChangeSupport {
    public void addEntryChangedListener(EntryChangedListener listener);

    public void removeEntryChangedListener(EntryChangedListener listener);
}
