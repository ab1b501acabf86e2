/*
 * Unchecked exception type with no message constructor, fields or methods.
 */
package at.grz.kernel;

public class JoinFailure extends RuntimeException {
}
