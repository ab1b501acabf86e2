package at.cyveto.elb_base.bo;

/**
 * Exception zu Klasse {@link ITwoVals}
 */
public class ITwoValsException extends RuntimeException {
}
