/*
 * Unchecked exception type declaring no fields, constructors or methods of its own.
 */
package at.grz.kernel;

public class ExpandableFailure extends RuntimeException {
}
