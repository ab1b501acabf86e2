package at.cyveto.elb_base.bo;

/**
 * Exception zu Klasse {@link PropertyChangeInformer}
 */
public class PropertyChangeInformerException extends RuntimeException {
}
