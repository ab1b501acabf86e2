/*
 * Defines an unchecked exception, so methods throwing it need no throws clause.
 */
package at.cyveto.elba_common.io;

/**
 * Only the implicit no-argument constructor exists, so instances carry no message or cause.
 */
public class ZipParseException extends RuntimeException {
}
