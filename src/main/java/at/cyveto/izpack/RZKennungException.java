package at.cyveto.izpack;

/**
 * Standard-Exception für die RZKennung-Klasse
 */
public class RZKennungException extends RuntimeException {
}
