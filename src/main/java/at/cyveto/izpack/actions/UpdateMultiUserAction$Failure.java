/*
 * Empty unchecked exception that doUpdateMultiUser catches to return without error.
 */
package at.cyveto.izpack.actions;

public class UpdateMultiUserAction$Failure extends RuntimeException {

}
