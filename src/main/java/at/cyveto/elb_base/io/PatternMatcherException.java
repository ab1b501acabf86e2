/*
 * Unchecked exception without members; caught by the static logger setup and by isWildcardPattern.
 */
package at.cyveto.elb_base.io;

public class PatternMatcherException extends RuntimeException {
}
