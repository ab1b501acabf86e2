/*
 * Unchecked exception caught and ignored by PostUpdateAction's logger setup.
 */
package at.cyveto.izpack.actions;

public class PostUpdateActionException extends RuntimeException {

}
