package at.grz.utils;

/**
 * Exception zu Klasse {@link MessageHandlerInterface}
 */
public class MessageHandlerInterfaceException extends RuntimeException {
}
