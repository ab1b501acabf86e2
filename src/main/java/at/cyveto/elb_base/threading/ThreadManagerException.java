/*
 * Unchecked exception type that declares no members of its own.
 */
package at.cyveto.elb_base.threading;

public class ThreadManagerException extends RuntimeException {
}
