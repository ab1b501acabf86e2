/*
 * Unchecked exception without members; caught in the static block, patternCount, toPatternMatcher,
 * toString and hasWildcards.
 */
package at.cyveto.elb_base.io;

public class WildcardNameFilterException extends RuntimeException {
}
