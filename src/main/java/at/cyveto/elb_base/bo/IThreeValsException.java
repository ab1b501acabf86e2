package at.cyveto.elb_base.bo;

/**
 * Exception zu Klasse {@link IThreeVals}
 */
public class IThreeValsException extends RuntimeException {
}
