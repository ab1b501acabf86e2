package at.cyveto.izpack;

/**
 * Standard-Exception für die IzPackUtil-Klasse
 */
public class IzPackUtilException extends RuntimeException {
}
