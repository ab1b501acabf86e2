/*
 * Unchecked exception type with no members of its own.
 */
package at.cyveto.elba_common.gui.substringview;

public class SubstringModelEventException extends RuntimeException {

}
