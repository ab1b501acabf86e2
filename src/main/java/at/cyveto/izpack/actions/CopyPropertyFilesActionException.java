/*
 * Unchecked exception caught and ignored by CopyPropertyFilesAction's logger setup and backup.
 */
package at.cyveto.izpack.actions;

public class CopyPropertyFilesActionException extends RuntimeException {

}
