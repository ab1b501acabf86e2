/*
 * Unchecked exception type that adds no members to RuntimeException.
 */
package at.grz.kernel;

public class OnSetPropertyFailure extends RuntimeException {
}
