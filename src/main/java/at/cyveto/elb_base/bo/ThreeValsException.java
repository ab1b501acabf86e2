package at.cyveto.elb_base.bo;

/**
 * Exception zu Klasse {@link ThreeVals}
 */
public class ThreeValsException extends RuntimeException {
}
