/*
 * Unchecked exception caught by CheckDbConnectionAction's logger setup; it declares no members.
 */
package at.cyveto.izpack.actions;

public class CheckDbConnectionActionInitException extends RuntimeException {

}
