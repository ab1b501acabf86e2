/*
 * Unchecked exception with no fields and only the default constructor.
 */
package at.cyveto.izpack.exception;

public class NonFatalInstallNullPointerException extends RuntimeException {

}
