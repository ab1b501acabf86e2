/*
 * Unchecked exception caught by CheckPathValidAction's logger setup; it declares no members.
 */
package at.cyveto.izpack.actions;

public class CheckPathValidActionInitException extends RuntimeException {

}
