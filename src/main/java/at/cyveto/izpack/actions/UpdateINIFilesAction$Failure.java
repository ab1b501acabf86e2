/*
 * Empty unchecked exception that updateIniFiles catches to return without error.
 */
package at.cyveto.izpack.actions;

public class UpdateINIFilesAction$Failure extends RuntimeException {

}
