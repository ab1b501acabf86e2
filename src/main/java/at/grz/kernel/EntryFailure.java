/*
 * Unchecked exception type adding no members to RuntimeException.
 */
package at.grz.kernel;

public class EntryFailure extends RuntimeException {

}
