package at.grz.utils;

/**
 * Exception zu Klasse {@link MessageHandlerDefault}
 */
public class MessageHandlerDefaultException extends RuntimeException {}
