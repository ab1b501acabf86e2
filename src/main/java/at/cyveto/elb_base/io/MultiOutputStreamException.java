/*
 * Unchecked exception without members; caught in addStreams, clearStreams and two write overloads.
 */
package at.cyveto.elb_base.io;

public class MultiOutputStreamException extends RuntimeException {
}
