/*
 * Unchecked exception without members; PatternFilter.accept catches it and rejects the file.
 */
package at.cyveto.elb_base.io;

public class PatternFilterException extends RuntimeException {
}
