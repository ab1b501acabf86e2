package at.grz.core.date;

/**
 * Unchecked exception that adds nothing to RuntimeException.
 */
public class DateTimeFormat$ArrayOutOfBoundsException extends RuntimeException {
    // notzing to do
}
