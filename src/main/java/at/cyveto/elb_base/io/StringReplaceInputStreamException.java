/*
 * Unchecked exception without members; most methods here catch it and return 0 or false.
 */
package at.cyveto.elb_base.io;

public class StringReplaceInputStreamException extends RuntimeException {
}
