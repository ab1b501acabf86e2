package at.cyveto.izpack;

/**
 * RuntimeException bei Fehlern in der {@link ShortcutUtil}-Klasse
 */
public class ShortcutUtilException extends RuntimeException {

}
