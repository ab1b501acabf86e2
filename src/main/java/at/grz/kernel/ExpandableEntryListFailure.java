/*
 * Unchecked exception that ExpandableEntryList's methods catch, returning null in its place.
 */
package at.grz.kernel;

public class ExpandableEntryListFailure extends RuntimeException {
}
