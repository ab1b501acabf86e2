/*
 * Empty unchecked exception type with no members beyond those of RuntimeException.
 */
package at.cyveto.izpack.actions;

public class UpdateConfigPropsAction$Failure extends RuntimeException {

}
