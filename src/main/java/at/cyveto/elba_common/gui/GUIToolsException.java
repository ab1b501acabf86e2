/*
 * Unchecked exception with no members of its own; GUITools catches it around its logger setup and
 * dialog.
 */
package at.cyveto.elba_common.gui;

public class GUIToolsException extends RuntimeException {
}
