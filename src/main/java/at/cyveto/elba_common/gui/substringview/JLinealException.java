package at.cyveto.elba_common.gui.substringview;

/**
 * Unchecked exception with no members of its own; JLineal catches it in its painting and event
 * handlers.
 */
public class JLinealException extends RuntimeException {
}
