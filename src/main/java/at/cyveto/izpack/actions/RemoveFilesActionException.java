/*
 * Unchecked exception caught and ignored by RemoveFilesAction's logger setup and file removal.
 */
package at.cyveto.izpack.actions;

public class RemoveFilesActionException extends RuntimeException {

}
