/*
 * Checks one Entry per call and returns nothing through its void result.
 */
package at.grz.kernel;

public interface EntryChecker {
    public void checkEntry(Entry entry);
}
