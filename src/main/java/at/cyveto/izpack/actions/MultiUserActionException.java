/*
 * Unchecked exception caught and ignored by MultiUserAction's logger setup.
 */
package at.cyveto.izpack.actions;

public class MultiUserActionException extends RuntimeException {

}
