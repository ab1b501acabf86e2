/*
 * Unchecked exception caught by CheckPortAction's logger setup; it declares no members.
 */
package at.cyveto.izpack.actions;

public class CheckPortActionInitException extends RuntimeException {

}
