package at.grz.utils;

/**
 * Exception zu Klasse {@link AbstractMessageHandler}
 */
public class AbstractMessageHandlerException extends RuntimeException {
}
