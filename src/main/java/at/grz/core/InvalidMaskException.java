package at.grz.core;

/**
 * Exception class indicating that a set of value does not match the pattern of a mask.
 * The exception can be used in different validation contexts
 * with required or optional message texts.
 *
 * @see Mask
 */
public class InvalidMaskException extends RuntimeException {

    /**
     * Unchecked, so the throws clauses on Mask's getters do not force callers to catch it.
     */
    public InvalidMaskException() {
        super();
    }


    public InvalidMaskException(String message) {
        super(message);
    }
}
