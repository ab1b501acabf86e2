/*
 * Unchecked exception caught and ignored by CreateShortcutsAction's logger setup and shortcut
 * creation.
 */
package at.cyveto.izpack.actions;

public class CreateShortcutsActionException extends RuntimeException {

}
