package at.cyveto.elb_base.bo;

/**
 * Exception zu Klasse {@link ValsTransformer}
 */
public class ValsTransformerException extends RuntimeException {
}
