/*
 * Wraps one SimpleDateFormat per instance and serializes parse and format on the instance monitor,
 * because SimpleDateFormat keeps mutable calendar state. The static helpers instead build a new
 * SimpleDateFormat for each call, using the default locale, so they share no state with instances
 * or with each other.
 */
package at.cyveto.elb_base.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Thread-sicherer Ersatz fuer {@link SimpleDateFormat}: jeder Aufruf ist auf die Instanz
 * synchronisiert.
 */
public class ThreadSafeDateFormat {

    /** Muster des parameterlosen Konstruktors. */
    public static final String DEFAULT_PATTERN = "dd.MM.yyyy HH:mm:ss";

    /**
     * Only used inside the synchronized methods; using it from anywhere else would bypass the
     * locking.
     */
    private final SimpleDateFormat format;

    public ThreadSafeDateFormat() {
        this(DEFAULT_PATTERN);
    }

    public ThreadSafeDateFormat(final String pattern) {
        format = new SimpleDateFormat(pattern);
    }

    public ThreadSafeDateFormat(final String pattern, final Locale locale) {
        format = new SimpleDateFormat(pattern, locale);
    }

    public synchronized Date parse(final String text) throws ParseException {
        return format.parse(text);
    }

    public synchronized String format(final Date date) {
        return format.format(date);
    }

    public static String format(final String pattern, final Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String formatWithPattern(final String pattern, final Date date) {
        return format(pattern, date);
    }

    /**
     * Takes the text first and the pattern second, the reverse of parseCalendar.
     */
    public static Date parseWithPattern(final String text, final String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }

    /**
     * Takes the pattern first here. The parsed instant is set on a calendar in the default time
     * zone and locale.
     */
    public static GregorianCalendar parseCalendar(final String pattern, final String text) throws ParseException {
        final GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(parseWithPattern(text, pattern));
        return cal;
    }
}
