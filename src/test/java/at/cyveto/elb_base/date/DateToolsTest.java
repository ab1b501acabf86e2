/*
 * Pins down DateTools. It covers parsing and formatting of dd.MM.yyyy and ISO dates, day
 * arithmetic across month, year and leap-day borders, range and validity checks, the Austrian
 * holidays including those derived from Easter, and business-day rules. The helpers d and f keep
 * the day-level assertions readable by going through the same parse and format methods that are
 * under test.
 */
package at.cyveto.elb_base.date;

import static org.junit.Assert.*;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class DateToolsTest {

    /**
     * Parses the dd.MM.yyyy strings of the tests into calendars.
     */
    private static GregorianCalendar d(String s) {
        return DateTools.parseDateString(s);
    }

    /**
     * Formats only the day part, in the same dd.MM.yyyy form, so the assertions compare plain
     * strings.
     */
    private static String f(Calendar c) {
        return DateTools.formatCalendarDay(c);
    }

    @Test
    public void parseAndFormat() throws ParseException {
        GregorianCalendar c = DateTools.parseDateString("02.07.2010");
        assertEquals("2010-07-02", DateTools.formatCalendar(c, DateTools.isoDateFormat));
        // The int form is yyyyMMdd, here 20100702.
        assertEquals(20100702, DateTools.toIntDate(c));
        // The target format comes before the source format.
        assertEquals("02.07.2010", DateTools.convertDateString("20100702", "dd.MM.yyyy", "yyyyMMdd"));
        // Unparseable text yields null rather than an exception.
        assertNull(DateTools.parseDateString("kein Datum"));
        assertNull(DateTools.parseOptionalDefaultDate(""));
        assertEquals("", DateTools.formatCalendar(null, DateTools.dateFormat));
    }

    @Test
    public void dayArithmetic() {
        // July has 31 days, so 2 + 30 runs one day into August.
        assertEquals("01.08.2010", f(DateTools.addDays(d("02.07.2010"), 30)));
        assertEquals("01.01.2011", f(DateTools.nextDay(d("31.12.2010"))));
        // 2012 is a leap year, so the day before 1 March is 29 February.
        assertEquals("29.02.2012", f(DateTools.previousDay(d("01.03.2012"))));
        assertEquals("29.02.2012", f(DateTools.lastDayOfMonth(d("15.02.2012"))));
        assertEquals("01.02.2012", f(DateTools.firstDayOfMonth(d("15.02.2012"))));
        assertEquals(31, DateTools.daysBetween(d("01.03.2024"), d("01.04.2024")));
        // The result is signed: swapping the arguments negates it.
        assertEquals(-31, DateTools.daysBetween(d("01.04.2024"), d("01.03.2024")));
        // Sommerzeitumstellung: 47 Stunden zaehlen als 2 Tage
        TimeZone vienna = TimeZone.getTimeZone("Europe/Vienna");
        GregorianCalendar from = new GregorianCalendar(vienna);
        from.clear();
        // Noon on 30 March; the Vienna clocks go forward on 31 March 2024, which lies between the
        // two dates.
        from.set(2024, Calendar.MARCH, 30, 12, 0);
        GregorianCalendar to = (GregorianCalendar) from.clone();
        // The clone keeps the zone and the time of 12:00, so only the date moves to 1 April.
        to.set(Calendar.DATE, 1);
        to.set(Calendar.MONTH, Calendar.APRIL);
        assertEquals(2, DateTools.daysBetween(from, to));
    }

    @Test
    public void dayRangesAndValidity() {
        // Grenzen inklusive, in beliebiger Reihenfolge
        assertTrue(DateTools.isDayBetween(d("05.07.2010"), d("05.07.2010"), d("01.07.2010")));
        // A day strictly inside the bounds matches as well.
        assertTrue(DateTools.isDayBetween(d("02.07.2010"), d("05.07.2010"), d("01.07.2010")));
        assertFalse(DateTools.isDayBetween(d("06.07.2010"), d("01.07.2010"), d("05.07.2010")));
        // A null day is never inside a range.
        assertFalse(DateTools.isDayBetween(null, d("01.07.2010"), d("05.07.2010")));
        // 1900 is divisible by 100 but not by 400, so it is no leap year; 2000 is.
        assertEquals(28, DateTools.getFebruaryDays(1900));
        assertEquals(29, DateTools.getFebruaryDays(2000));
        // Month 13 gives -1 instead of an exception.
        assertEquals(-1, DateTools.getDaysInMonth(13, 2010));
        assertFalse(DateTools.isValidDate(29, 2, 2011));
        // April has 30 days, so the 31st yields null.
        assertNull(DateTools.createDate(31, 4, 2010));
        // 60 is out of range for a minute or second field.
        assertFalse(DateTools.isValidDateTime(1, 1, 2010, 0, 0, 60, 0));
        // Two-digit years up to 70 map to the 2000s, and from 71 on to the 1900s.
        assertEquals(2070, DateTools.toFullYear(70));
        assertEquals(1971, DateTools.toFullYear(71));
    }

    @Test
    public void austrianHolidays() {
        // The movable holidays follow Easter: in 2024 Easter Sunday falls on 31 March, giving
        // Easter Monday on 1 April, Ascension on 9 May (+39), Whit Monday on 20 May (+50) and
        // Corpus Christi on 30 May (+60).
        assertEquals("04.04.2010", f(DateTools.getEasterSunday(2010)));
        assertEquals("17.04.2022", f(DateTools.getEasterSunday(2022)));
        for (String s : new String[] { "01.01.2024", "06.01.2024", "01.04.2024", "09.05.2024", "20.05.2024",
                "30.05.2024", "15.08.2024", "26.10.2024", "01.11.2024", "08.12.2024", "25.12.2024",
                "26.12.2024", "18.04.2022", "07.01.2024" }) {
            // 07.01.2024 is a Sunday, so Sundays are expected to count as holidays too.
            assertTrue(s, DateTools.isHoliday(d(s)));
        }
        // A week after Easter Monday 2022 is an ordinary Monday.
        assertFalse(DateTools.isHoliday(d("25.04.2022")));
        assertFalse(DateTools.isHoliday(d("02.01.2024")));
    }

    @Test
    public void businessDays() {
        // Tuesday 2 January 2024 is an ordinary weekday.
        assertTrue(DateTools.isBusinessDay(d("02.01.2024"), false, false));
        // Easter Monday 2024 stays excluded whatever the flags.
        assertFalse(DateTools.isBusinessDay(d("01.04.2024"), true, true));
        assertFalse(DateTools.isBusinessDay(d("21.12.2024"), false, true));
        // 21.12.2024 is a Saturday; it only counts when the first flag is true.
        assertTrue(DateTools.isBusinessDay(d("21.12.2024"), true, true));
        // 24.12.2024 ist ein Dienstag
        assertTrue(DateTools.isBusinessDay(d("24.12.2024"), false, true));
        // With the second flag false, 24 December is not a business day even though it is a
        // Tuesday.
        assertFalse(DateTools.isBusinessDay(d("24.12.2024"), false, false));
    }
}
