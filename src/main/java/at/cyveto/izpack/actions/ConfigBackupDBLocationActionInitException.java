/*
 * Unchecked exception caught by ConfigBackupDBLocationAction's logger setup and path builder; it
 * declares no members.
 */
package at.cyveto.izpack.actions;

public class ConfigBackupDBLocationActionInitException extends RuntimeException {

}
