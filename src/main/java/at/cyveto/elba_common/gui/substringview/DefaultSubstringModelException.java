package at.cyveto.elba_common.gui.substringview;

/**
 * Unchecked exception with no members of its own; DefaultSubstringModel catches it in its setters.
 */
public class DefaultSubstringModelException extends RuntimeException {
}
