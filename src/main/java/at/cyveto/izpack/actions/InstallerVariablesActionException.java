/*
 * Unchecked exception caught and ignored by InstallerVariablesAction's logger setup and property
 * readers.
 */
package at.cyveto.izpack.actions;

public class InstallerVariablesActionException extends RuntimeException {

}
