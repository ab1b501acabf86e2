/*
 * Unchecked exception caught by BatFileAction's logger setup; it declares no members.
 */
package at.cyveto.izpack.actions;

public class BatFileActionInitException extends RuntimeException {

}
