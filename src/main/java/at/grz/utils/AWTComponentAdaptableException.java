package at.grz.utils;

/**
 * Exception zu Klasse {@link AWTComponentAdaptable}
 */
public class AWTComponentAdaptableException extends RuntimeException {
}
