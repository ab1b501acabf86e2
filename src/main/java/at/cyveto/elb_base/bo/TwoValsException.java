package at.cyveto.elb_base.bo;

/**
 * Exception zu Klasse {@link TwoVals}
 */
public class TwoValsException extends RuntimeException {
}
