package at.cyveto.elb_base.properties;

import at.cyveto.elb_base.tools.CommonException;

/**
 * Properties konnten nicht geladen/initialisiert werden. Die Ursache steht in {@link #getCause()}.
 */
public class PropertyNotInitializedException extends CommonException {

    private static final long serialVersionUID = 1L;

    /**
     * Checked, since CommonException extends Exception, so callers must catch or declare it.
     */
    public PropertyNotInitializedException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
