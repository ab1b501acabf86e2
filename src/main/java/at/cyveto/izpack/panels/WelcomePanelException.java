/*
 * Unchecked exception type with no members beyond those it inherits.
 */
package at.cyveto.izpack.panels;

public class WelcomePanelException extends RuntimeException {

}
