package at.cyveto.elb_base.bo;

/**
 * Exception zu Klasse {@link OneVal}
 */
public class OneValException extends RuntimeException {
}
