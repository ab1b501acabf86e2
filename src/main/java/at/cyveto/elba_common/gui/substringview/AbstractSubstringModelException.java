package at.cyveto.elba_common.gui.substringview;

/**
 * Unchecked exception with no members of its own; AbstractSubstringModel catches it in most of its
 * methods.
 */
public class AbstractSubstringModelException extends RuntimeException {
}
