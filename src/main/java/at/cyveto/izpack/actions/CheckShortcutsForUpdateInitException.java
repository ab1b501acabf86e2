/*
 * Unchecked exception caught by CheckShortcutsForUpdate's logger setup; it declares no members.
 */
package at.cyveto.izpack.actions;

public class CheckShortcutsForUpdateInitException extends RuntimeException {

}
