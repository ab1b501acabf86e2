package at.cyveto.elb_base.bo;

/**
 * Exception zu Klasse {@link IOneVal}
 */
public class IOneValException extends RuntimeException {
}
