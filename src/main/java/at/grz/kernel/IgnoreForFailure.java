/*
 * Unchecked exception type that adds no state or behaviour to RuntimeException.
 */
package at.grz.kernel;

public class IgnoreForFailure extends RuntimeException {
}
