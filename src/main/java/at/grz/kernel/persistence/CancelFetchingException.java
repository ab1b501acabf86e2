/*
 * Checked exception with no members of its own; throwing methods must declare it.
 */
package at.grz.kernel.persistence;

public class CancelFetchingException extends Exception {

}
