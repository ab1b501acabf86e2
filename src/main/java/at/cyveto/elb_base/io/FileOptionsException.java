/*
 * Unchecked exception without members; FileOptions catches it in setFileName and toString.
 */
package at.cyveto.elb_base.io;

public class FileOptionsException extends RuntimeException {
}
