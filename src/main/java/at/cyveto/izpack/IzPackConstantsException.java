package at.cyveto.izpack;

/**
 * Standard-Exception für die IzPackConstants Klasse
 */
public class IzPackConstantsException extends RuntimeException {
}
