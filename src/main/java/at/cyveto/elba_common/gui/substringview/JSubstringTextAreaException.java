/*
 * Unchecked exception type that adds nothing to RuntimeException.
 */
package at.cyveto.elba_common.gui.substringview;

public class JSubstringTextAreaException extends RuntimeException {

}
