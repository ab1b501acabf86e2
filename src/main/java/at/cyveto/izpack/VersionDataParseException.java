package at.cyveto.izpack;

/**
 * RuntimeException bei Fehlern beim Parsen in der VersionData-Klasse
 */
public class VersionDataParseException extends RuntimeException {

}
