package at.cyveto.elb_base.properties;

import at.cyveto.elb_base.tools.CommonException;

/**
 * Properties konnten nicht gespeichert werden. Die Ursache steht in {@link #getCause()}.
 */
public class PropertyNotStoredException extends CommonException {

    private static final long serialVersionUID = 1L;

    /**
     * Checked like every CommonException. Message and cause are passed on unchanged.
     */
    public PropertyNotStoredException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
