/*
 * An unchecked exception type declaring no fields, constructors or methods.
 */
package at.cyveto.elba_common.io;

public class CommonFileInputStream$NullPointerException extends java.lang.RuntimeException {
}
