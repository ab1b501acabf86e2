/*
 * Unchecked exception caught by CleanupRegistryAction's logger setup; it declares no members.
 */
package at.cyveto.izpack.actions;

public class CleanupRegistryActionInitException extends RuntimeException {

}
