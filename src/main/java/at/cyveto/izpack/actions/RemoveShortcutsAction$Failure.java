/*
 * Empty unchecked exception that removeShortcuts catches to stop without error.
 */
package at.cyveto.izpack.actions;

public class RemoveShortcutsAction$Failure extends RuntimeException {

}
