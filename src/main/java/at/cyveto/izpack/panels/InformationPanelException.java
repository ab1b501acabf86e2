/*
 * Unchecked exception type that adds nothing to RuntimeException.
 */
package at.cyveto.izpack.panels;

public class InformationPanelException extends RuntimeException {

}
