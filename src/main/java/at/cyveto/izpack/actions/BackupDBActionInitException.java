/*
 * Unchecked exception caught by BackupDBAction's logger setup; it declares no members.
 */
package at.cyveto.izpack.actions;

public class BackupDBActionInitException extends RuntimeException {

}
