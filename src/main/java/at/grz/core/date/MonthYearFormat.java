/*
 * Handles month-and-year values whose day is always 1. Encoding packs year*100 + month,
 * extractField reports day 1, and formatting gives MM.yyyy. The inherited parse reads the first
 * part as month and the second as year through the overridden buildDate and
 * buildDateFromMonthYear, and a third part reaches buildDateFromTwoDigitYear and yields null.
 */
package at.grz.core.date;

import at.cyveto.elb_base.date.DateTools;
import at.cyveto.elb_base.tools.StringTools;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class MonthYearFormat extends DateFormat {

    //                                         year  month  day  hour  minute second millisecond
    private static final long[] weights4 = {  100L,  1L,    0L,  0L,   0L,    0L,    0L };

    @Override
    public int extractField(int field, long value) {
        // The day weight is 0, so the base would return 0. March 2024 encodes as 202403, and
        // decode reads back year 2024, month 3 and day 1.
        if (field == day) {
            return 1;
        } else {
            return super.extractField(field, value);
        }
    }

    @Override
    protected GregorianCalendar buildDate(int a, int b) {
        Calendar now = now();
        int day = 1;
        int month = now.get(Calendar.MONTH) + 1;
        int year = now.get(Calendar.YEAR);
        // b is the digit count of unseparated input. 0324 parses to a = 324, giving month 3 and
        // toFullYear(24). 032024 parses to a = 32024, giving month 3 and year 2024.
        switch (b) {
            case 0:
                // nothing to do
                break;
            case 1:
            case 2:
                // month is known
                month = a;
                break;
            case 3:
            case 4:
                // month and year (two digits) are known
                year = DateTools.toFullYear(a % 100);
                month = a / 100;
                break;
            case 5:
            case 6:
                // month and full year (four digits) are known
                year = a % 10000;
                month = a / 10000;
                break;
            default:
                return null;
        }
        return DateTools.createDate(day, month, year);
    }

    @Override
    protected GregorianCalendar buildDateFromMonthYear(final int month, final int year, final int type) {
        switch (type) {
            case 2:
                return DateTools.createDate(
                    1, month, DateTools.toFullYear(year)
                );
            case 4:
                return DateTools.createDate(
                    1, month, DateTools.toFullYear(year)
                );
            default:
                return null;
        }
    }

    @Override
    protected long getWeight(int index) {
        return weights4[index];
    }

    @Override
    protected GregorianCalendar buildDateFromTwoDigitYear(final int day, final int month, final int year, final int type) {
        return null;
    }

    @Override
    public String formatDateTime(int day, int month, int year, int hour, int minute, int second, int millisecond) {
        StringBuilder builder = new StringBuilder(7);
        StringTools.appendPadded(month, 2, builder);
        builder.append('.');
        StringTools.appendPadded(year, 4, builder);
        return builder.toString();
    }

    /**
     * Reports 1 where the base class reports 2.
     */
    @Override
    public int getType() {
        return 1;
    }

}
