/*
 * Unchecked exception caught and ignored by CopySystemToolsAction's logger setup.
 */
package at.cyveto.izpack.actions;

public class CopySystemToolsActionException extends RuntimeException {

}
