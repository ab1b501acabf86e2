/*
 * Unchecked exception that EntryManager's helper methods catch and turn into fallback values.
 */
package at.grz.kernel;

public class EntryManagerFailure extends RuntimeException {
}
