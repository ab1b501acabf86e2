package at.grz.core.date;

import at.cyveto.elb_base.date.DateTools;
import at.cyveto.elb_base.tools.StringTools;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Date-only format "dd.mm.yyyy". A numeric timestamp stores each field as decimal digits scaled by
 * its weight. For example, 15.03.2024 encodes as 20240315. Subclasses change the layout by
 * overriding getWeight and formatDateTime.
 */
public class DateFormat {

    // fields of timestamp
    public static final int year = 0;
    public static final int month = 1;
    public static final int day = 2;
    public static final int hour = 3;
    public static final int minute = 4;
    public static final int second = 5;
    public static final int millisecond = 6;

    /**
     * Weight of each field in the encoded number; a weight of 0 drops the field. For example, year
     * 2024, month 3 and day 15 give 2024*10000 + 3*100 + 15 = 20240315.
     */
    private static final long[] weights = {
        10000L,   // year
        100L,     // month
        1L,       // day
        0L,       // hour
        0L,       // minute
        0L,       // second
        0L        // millisecond
    };

    /**
     * Converts a {@link java.util.Calendar} to a long number built from its
     * date and time fields, each multiplied by its weight.
     *
     * @param calendar Calendar with date
     * @return long number, 0 for an invalid date
     */
    public long toLong(Calendar calendar) {
        // Calendar.MONTH is zero-based, so 1 is added to give encode a month from 1 to 12.
        return encode(
            calendar.get(Calendar.DAY_OF_MONTH),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            calendar.get(Calendar.SECOND),
            calendar.get(Calendar.MILLISECOND)
        );
    }

    /**
     * Formats a {@link java.util.Calendar} as String.
     *
     * @param calendar Calendar
     * @return String formatted
     */
    public String format(Calendar calendar) {
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int millisecond = calendar.get(Calendar.MILLISECOND);
        // An invalid combination of fields yields null rather than a string. formatTimestamp skips
        // this check.
        if (!DateTools.isValidDateTime(day, month, year, hour, minute, second, millisecond)) {
            return null;
        }
        return formatDateTime(day, month, year, hour, minute, second, millisecond);
    }

    /**
     * Create GregorianCalendar from {@link java.util.Calendar}.
     *
     * @param calendar Calendar
     * @return GregorianCalendar
     */
    public GregorianCalendar toGregorian(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        // The month stays zero-based here because the GregorianCalendar constructor also expects 0
        // to 11.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int millisecond = calendar.get(Calendar.MILLISECOND);
        GregorianCalendar result = new GregorianCalendar(
            year, month, day, hour, minute, second
        );
        // The constructor has no millisecond argument, so milliseconds are set afterwards.
        result.set(Calendar.MILLISECOND, millisecond);
        return result;
    }

    /**
     * Extracts a field from a numeric timestamp.
     *
     * @param field field to extract
     * @param value numeric timestamp
     * @return value of field
     */
    public int extractField(final int field, final long value) {

        // A weight of 0 means this format does not store the field, so it reads as 0.
        final long weight = getWeight(field);
        if (weight == 0) {
            return 0;
        } else {
            // Dividing by the weight moves the field to the lowest digits. The year is the highest
            // field and is taken whole; the others keep two digits, milliseconds three. For
            // example, 20240315 / 100 = 202403, and % 100 gives month 3.
            final long a = value / weight;
            switch (field) {
                case year:
                    return (int)a;
                case month:
                case day:
                case hour:
                case minute:
                case second:
                    return (int)(a % 100);
                case millisecond:
                    return (int)(a % 1000);
                default:
                    return (int)a;
            }
        }
    }

    /**
     * Build GregorianCalendar from parsed digits; missing fields are taken
     * from the current date.
     *
     * @param a digits of the date as number
     * @param n number of digits in a
     * @return GregorianCalendar
     */
    protected GregorianCalendar buildDate(final int a, final int n) {
        // Digits are read from the left as day, then month, then year. n is the digit count, so a
        // leading zero still counts: a = 503 with n = 3 gives day 5, month 3. Fields not given
        // keep today's values.
        Calendar now = now();
        int day = now.get(Calendar.DAY_OF_MONTH);
        int month = now.get(Calendar.MONTH) + 1;
        int year = now.get(Calendar.YEAR);
        switch (n) {
            case 0:
                // nothing to do
                break;
            case 1:
            case 2:
                // day is known
                day = a;
                break;
            case 3:
            case 4:
                // day and month are known
                day = a / 100;
                month = a % 100;
                break;
            case 5:
            case 6:
                // day, month and year (two digits) are known
                year = DateTools.toFullYear(a % 100);
                day = a / 10000;
                month = (a / 100) % 100;
                break;
            case 7:
            case 8:
                // day, month and full year (four digits) are known
                year = a % 10000;
                day = a / 1000000;
                month = (a / 10000) % 100;
                break;
            // More than eight digits give null.
            default:
                return null;
        }
        return DateTools.createDate(day, month, year);
    }

    /**
     * Build GregorianCalendar from day and month in the current year.
     *
     * @param day
     * @param month
     * @param type type of format
     * @return GregorianCalendar
     */
    protected GregorianCalendar buildDateFromMonthYear(final int day, final int month, final int type) {
        // type is the digit count of the second part. Only one or two digits are accepted, and the
        // year is the current one.
        switch (type) {
            case 1:
            case 2:
                return DateTools.createDate(
                    day, month, now().get(Calendar.YEAR)
                );
            default:
                return null;
        }
    }

    /**
     * Build GregorianCalendar from day, month and year.
     *
     * @param day
     * @param month
     * @param year
     * @param type type of format
     * @return GregorianCalendar
     */
    protected GregorianCalendar buildDateFromTwoDigitYear(final int day, final int month, final int year, final int type) {
        // type is the length of the year part. Only two or four characters are accepted, and both
        // go through DateTools.toFullYear.
        switch (type) {
            case 2:
                return DateTools.createDate(
                    day, month, DateTools.toFullYear(year)
                );
            case 4:
                return DateTools.createDate(
                    day, month, DateTools.toFullYear(year)
                );
            default:
                return null;
        }
    }

    /**
     * Returns current system time as {@link java.util.Calendar}.
     *
     * @return Calendar
     */
    public Calendar now() {
        // Source of today's date for fields the input leaves out.
        return Calendar.getInstance();
    }

    /**
     * Extract weight for parsing numeric timestamp.
     *
     * @param index index of field
     * @return weight for field
     */
    protected long getWeight(int index) {
        // index must be one of the field constants; any other value makes the array access throw
        // ArrayIndexOutOfBoundsException.
        return weights[index];
    }

    /**
     * Returns timestamp as String.
     *
     * @param calendar Calendar with date
     * @return String formatted
     */
    public String formatTimestamp(Calendar calendar) {
        return formatDateTime(
            calendar.get(Calendar.DAY_OF_MONTH),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            calendar.get(Calendar.SECOND),
            calendar.get(Calendar.MILLISECOND)
        );
    }

    /**
     * Formats a date as String.
     *
     * @param day day from 1 to 31
     * @param month month from 1 to 12
     * @param year year
     * @return String formatted
     */
    public String formatDate(int day, int month, int year) {
        // The time fields are zero; this class's formatDateTime does not write them anyway.
        return formatDateTime(day, month, year, 0, 0, 0, 0);
    }

    /**
     * Formats day, month, year, hour, minute, second and millisecond
     * as String.
     *
     * @param day
     * @param month
     * @param year
     * @param hour
     * @param minute
     * @param second
     * @param millisecond
     * @return String formatted
     */
    public String formatDateTime(int day, int month, int year, int hour, int minute, int second, int millisecond) {
        // The output is always "dd.mm.yyyy"; the time arguments are ignored.
        StringBuilder builder = new StringBuilder(10);
        StringTools.appendPadded(day, 2, builder);
        builder.append('.');
        StringTools.appendPadded(month, 2, builder);
        builder.append('.');
        StringTools.appendPadded(year, 4, builder);
        return builder.toString();
    }

    /**
     * Encode a date as long.
     *
     * @param day day from 1 to 31
     * @param month month from 1 to 12
     * @param year year
     * @return number encoded
     */
    public long encodeDate(int day, int month, int year) {
        return encode(day, month, year, 0, 0, 0, 0);
    }

    /**
     * Encode date and time as long.
     *
     * @param day day from 1 to 31
     * @param month month from 1 to 12
     * @param year year
     * @param hour hour from 0 to 23
     * @param minute minute from 0 to 59
     * @param second second from 0 to 59
     * @param millisecond millisecond
     * @return number encoded, 0 for an invalid date
     */
    public long encode(int day, int month, int year, int hour, int minute, int second, int millisecond) {
        if (!DateTools.isValidDateTime(day, month, year, hour, minute, second, millisecond)) {
            // 0 marks an invalid date.
            return 0L;
        }
        // getWeight returns long, so each product is computed in long. In DateTimeFormat, year *
        // 10^13 would not fit in an int.
        return year * getWeight(DateFormat.year)
                + month * getWeight(DateFormat.month)
                + day * getWeight(DateFormat.day)
                + hour * getWeight(DateFormat.hour)
                + minute * getWeight(DateFormat.minute)
                + second * getWeight(DateFormat.second)
                + millisecond * getWeight(DateFormat.millisecond);
    }

    /**
     * @return format code
     */
    public int getType() {
        // Format code; MonthYearFormat returns 1.
        return 2;
    }

    /**
     * Checks for separator.
     *
     * @param c character to check
     * @return true if c is a separator
     */
    public boolean isSeparator(final char c) {
        // Characters accepted alone as a "missing date" input.
        return (c == '.') || (c == ',') || (c == '-');
    }

    /**
     * Create {@link java.util.GregorianCalendar} from timestamp.
     *
     * @param data numeric timestamp
     * @return GregorianCalendar
     */
    public GregorianCalendar decode(final long data) {
        // Fields whose weight is 0 read back as 0 unless a subclass overrides extractField.
        final int year = extractField(DateFormat.year, data);
        final int month = extractField(DateFormat.month, data);
        final int day = extractField(DateFormat.day, data);
        final int hour = extractField(DateFormat.hour, data);
        final int minute = extractField(DateFormat.minute, data);
        final int second = extractField(DateFormat.second, data);
        final int millisecond = extractField(DateFormat.millisecond, data);
        return DateTools.createDateTime(day, month, year, hour, minute, second, millisecond);
    }

    /**
     * Parses a date given as digits, optionally split into up to three
     * parts by separators, e.g. dd.mm.yy or dd.mm.yyyy.
     * @param s String with date
     * @return GregorianCalendar object
     */
    public GregorianCalendar parse(final String s) {
        // s must not be null. a is the scan position, b the value of the first part, c the start
        // of the current part, and n the digit count of the second part. Up to three parts are
        // allowed, each separated by one character.
        final int L = s.length();
        int a = 0;
        int b = 0;
        int c;
        int n = 0;

        // An empty string gives null, and a lone separator gives today's date.
        if (L == 0) {
            return null;
        } else if (L == 1 && isSeparator(s.charAt(0))) {
            // missing date
            return buildDate(0, 0);
        } else {
            // first part digits
            while ((a < L) && (s.charAt(a) >= '0') && (s.charAt(a) <= '9')) {
                ++a;
            }
            // The first digit run ended before the end of the string. More than two digits before
            // a separator are rejected.
            if (a < L) {
                // found separator
                if (a > 2) {
                    // not a valid date
                    return null;
                }
                b = StringTools.parseInt(s, 0, a);
                final int firstLength = a;
                // Steps over the character that ended the first run; c marks the start of the
                // second part.
                ++a;
                c = a;

                // second part digits
                while ((a < L) && (s.charAt(a) >= '0') && (s.charAt(a) <= '9')) {
                    ++a;
                    ++n;
                }
                // A third part follows. The second part may have at most two digits.
                if (a < L) {
                    // found separator
                    if (n > 2) {
                        // not a valid date
                        return null;
                    }
                    final int secondPart = StringTools.parseInt(s, c, a);
                    ++a;
                    c = a;

                    // third part is the rest of the string
                    final int thirdLength = L - a;
                    // A trailing separator with nothing after it, as in "15.3.", gives day 15,
                    // month 3 of the current year.
                    if (thirdLength == 0) {
                        return buildDateFromMonthYear(b, secondPart, n);
                    }
                    // For example, "15.03.24" has a two-character year part and gives year
                    // toFullYear(24). The year part's length is passed as type.
                    return buildDateFromTwoDigitYear(b, secondPart, StringTools.parseInt(s, c, L), thirdLength);
                } else {
                    // second part is last field
                    if (n == 0) {
                        // For example, "15." gives day 15 in the current month and year.
                        return buildDate(b, firstLength);
                    }
                    // For example, "15.3" gives day 15, month 3 and the current year.
                    return buildDateFromMonthYear(b, StringTools.parseInt(s, c, a), n);
                }
            } else {
                // first part is the date
                if (a == 0) {
                    // empty date
                    return null;
                } else {
                    // No separator: all digits go to buildDate, e.g. "150324".
                    return buildDate(StringTools.parseInt(s, 0, a), a);
                }
            }
        }
    }
}
