/*
 * Unchecked exception type declared with no fields or constructors.
 */
package at.cyveto.elba_common.gui.substringview;

public class SubstringDelimitterException extends RuntimeException {

}
