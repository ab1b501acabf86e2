package at.grz.core.date;

/**
 * Unchecked exception that adds nothing to RuntimeException.
 */
public class DateFormat$ParseException extends RuntimeException {
    // notzing to do
}
