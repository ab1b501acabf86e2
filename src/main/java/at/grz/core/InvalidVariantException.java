package at.grz.core;

/**
 * An exception to be thrown in particular cases of <code>Variant</code> handling.
 *
 * @see Variant
 */
public class InvalidVariantException extends RuntimeException {

    /**
     * Default Constructor.
     */
    public InvalidVariantException() {

        // Unchecked, so ImmutableVariant can throw it from overrides that declare nothing.
        super();
    }


    /**
     * @param message the detail message
     */
    public InvalidVariantException(String message) {

        super(message);
    }


    /**
     * @param message the detail message
     * @param cause   the cause of this exception
     */
    public InvalidVariantException(String message, Throwable cause) {

        // Keeps the underlying failure as the cause.
        super(message, cause);
    }
}
