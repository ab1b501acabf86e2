package at.grz.utils;

/**
 * Exception zu Klasse {@link AWTTools}
 */
public class AWTToolsException extends RuntimeException {
}
