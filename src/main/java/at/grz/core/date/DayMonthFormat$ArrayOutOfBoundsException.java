package at.grz.core.date;

/**
 * Unchecked exception that adds nothing to RuntimeException.
 */
public class DayMonthFormat$ArrayOutOfBoundsException extends RuntimeException {
    // notzing to do
}
