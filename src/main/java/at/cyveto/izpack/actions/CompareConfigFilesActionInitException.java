/*
 * Unchecked exception caught by CompareConfigFilesAction's logger setup and compareConfigFiles; it
 * declares no members.
 */
package at.cyveto.izpack.actions;

public class CompareConfigFilesActionInitException extends RuntimeException {

}
