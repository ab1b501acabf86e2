/*
 * Unchecked exception with no fields and only the default constructor.
 */
package at.cyveto.izpack.panels;

public class CreateLinksPanelException extends RuntimeException {

}
