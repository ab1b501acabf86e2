/*
 * Empty unchecked exception caught by the .uni file filter to reject a name.
 */
package at.cyveto.izpack.actions;

public class UninstallAction$Failure extends RuntimeException {

}
