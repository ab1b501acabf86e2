/*
 * Unchecked exception without members; caught by read and most private helpers here.
 */
package at.cyveto.elb_base.io;

public class VariableInputStreamException extends RuntimeException {
}
