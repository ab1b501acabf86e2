package at.cyveto.izpack;

/**
 * Standard-Exception für die LicenseNumberModel-Klasse
 */
public class LicenseNumberModelException extends RuntimeException {
}
