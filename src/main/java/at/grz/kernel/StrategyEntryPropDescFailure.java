/*
 * Unchecked exception type with no members beyond what RuntimeException provides.
 */
package at.grz.kernel;

public class StrategyEntryPropDescFailure extends RuntimeException {
}
