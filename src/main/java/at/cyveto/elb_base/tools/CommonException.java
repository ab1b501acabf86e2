/*
 * Serves as the checked exception root of the project. Its four constructors pass message and
 * cause straight to Exception.
 */
package at.cyveto.elb_base.tools;

/**
 * Basisklasse der geprueften Exceptions des Projekts.
 */
public class CommonException extends Exception {

    private static final long serialVersionUID = 1L;

    public CommonException() {
        super();
    }

    public CommonException(final String message) {
        super(message);
    }

    public CommonException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public CommonException(final Throwable cause) {
        super(cause);
    }
}
