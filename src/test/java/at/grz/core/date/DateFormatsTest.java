/*
 * Checks the four date formats against one fixed timestamp: each must format it to a given text
 * and a given long code, read both back to the same text, and reject one malformed input. A second
 * test covers the shortened and loose inputs that DateFormat.parse accepts.
 */
package at.grz.core.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * The four date formats: parse, format, encode, decode, and one malformed input each.
 */
public class DateFormatsTest {

    /**
     * Milliseconds are set separately because the constructor takes none, and DateTimeFormat
     * prints them as ,123.
     */
    private static final GregorianCalendar CAL = new GregorianCalendar(2024, Calendar.MARCH, 15, 10, 30, 45);
    static {
        CAL.set(Calendar.MILLISECOND, 123);
    }

    private static void roundTrip(DateFormat f, String text, long code, String malformed) {
        assertEquals(text, f.format(CAL));
        assertEquals(code, f.toLong(CAL));
        assertEquals(text, f.format(f.parse(text)));
        assertEquals(text, f.format(f.decode(code)));
        // The malformed text also serves as the assertion message.
        assertNull(malformed, f.parse(malformed));
    }

    @Test
    public void fourFormats() {
        roundTrip(new DateFormat(), "15.03.2024", 20240315L, "123.03.2024");
        roundTrip(new DateTimeFormat(), "15.03.2024 10:30:45,123", 20240315103045123L, "15.03.2024 10:3x:45,123");
        // DayMonthFormat refuses a text that also carries a year.
        roundTrip(new DayMonthFormat(), "15.03.", 315L, "15.03.2024");
        roundTrip(new MonthYearFormat(), "03.2024", 202403L, "13.2024");
    }

    @Test
    public void dateFormatLenientInput() {
        DateFormat f = new DateFormat();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals("15.03.2024", f.format(f.parse("150324")));
        assertEquals("15.03.2024", f.format(f.parse("15.3.24")));
        // With no year given, the current year is filled in.
        assertEquals("15.03." + year, f.format(f.parse("15.3")));
        // only digits belong to a part: any other character ends it
        assertEquals("15.03.2024", f.format(f.parse("15x03x2024")));
        assertNull(f.parse("15.032.2024"));
        assertNull(f.parse(""));
        // encodeDate returns 0 for the arguments 31, 2, 2024, which it does not accept as a date.
        assertEquals(0L, f.encodeDate(31, 2, 2024));
    }
}
