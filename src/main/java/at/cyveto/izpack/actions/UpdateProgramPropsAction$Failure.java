/*
 * Empty unchecked exception that doUpdateProgramProps catches to return without error.
 */
package at.cyveto.izpack.actions;

public class UpdateProgramPropsAction$Failure extends RuntimeException {

}
