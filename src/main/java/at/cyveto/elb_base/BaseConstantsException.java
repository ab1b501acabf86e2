package at.cyveto.elb_base;

/**
 * Exception zu Klasse {@link BaseConstants}
 */
public class BaseConstantsException extends RuntimeException {
}
