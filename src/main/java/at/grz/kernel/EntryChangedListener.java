/*
 * Callback that EntryChangeHandler.fireEvent invokes once per registered listener for each event.
 */
package at.grz.kernel;

public interface EntryChangedListener {
    public void onEntryChanged(EntryChangeEvent evt);
}
