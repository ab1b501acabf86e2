/*
 * Unchecked exception with no members of its own, caught by ElbaPanel helpers.
 */
package at.cyveto.izpack;

public class ElbaPanelException extends RuntimeException {

}
