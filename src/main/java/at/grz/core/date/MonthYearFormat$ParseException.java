package at.grz.core.date;

/**
 * Unchecked exception that adds nothing to RuntimeException.
 */
public class MonthYearFormat$ParseException extends RuntimeException {
    // notzing to do
}
