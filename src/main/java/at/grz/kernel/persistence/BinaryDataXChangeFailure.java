/*
 * Unchecked exception type with no members beyond what RuntimeException provides.
 */
package at.grz.kernel.persistence;

public class BinaryDataXChangeFailure extends RuntimeException {
}
