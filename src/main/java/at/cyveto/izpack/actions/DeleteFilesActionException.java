/*
 * Unchecked exception caught and ignored by DeleteFilesAction's logger setup.
 */
package at.cyveto.izpack.actions;

public class DeleteFilesActionException extends RuntimeException {

}
