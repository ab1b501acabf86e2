/*
 * Unchecked exception type declared without fields or constructors of its own.
 */
package at.cyveto.elb_base.io;

public class NameFilterException extends RuntimeException {
}
