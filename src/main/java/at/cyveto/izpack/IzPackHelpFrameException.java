package at.cyveto.izpack;

/**
 * Standard-Exception für die IzPackHelpFrame-Klasse
 */
public class IzPackHelpFrameException extends RuntimeException {
}
