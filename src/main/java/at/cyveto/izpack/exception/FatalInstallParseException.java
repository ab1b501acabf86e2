/*
 * Unchecked exception with no fields and only the default constructor.
 */
package at.cyveto.izpack.exception;

public class FatalInstallParseException extends RuntimeException {

}
