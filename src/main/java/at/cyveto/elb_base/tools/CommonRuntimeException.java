/*
 * Serves as the unchecked counterpart of CommonException, with the same four constructors, so
 * callers need not declare or catch it.
 */
package at.cyveto.elb_base.tools;

/**
 * Basisklasse der ungeprueften Exceptions des Projekts.
 */
public class CommonRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CommonRuntimeException() {
        super();
    }

    public CommonRuntimeException(final String message) {
        super(message);
    }

    public CommonRuntimeException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public CommonRuntimeException(final Throwable cause) {
        super(cause);
    }
}
