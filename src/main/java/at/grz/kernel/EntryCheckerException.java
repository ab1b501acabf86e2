/*
 * Unchecked exception type declared with only the implicit default constructor.
 */
package at.grz.kernel;

public class EntryCheckerException extends RuntimeException {
}
