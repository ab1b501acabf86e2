/*
 * Unchecked exception caught by CheckVersionAction's logger setup and message builders; it
 * declares no members.
 */
package at.cyveto.izpack.actions;

public class CheckVersionActionInitException extends RuntimeException {

}
