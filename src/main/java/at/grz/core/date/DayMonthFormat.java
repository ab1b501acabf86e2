/*
 * Handles day-and-month values without a real year. The weight table packs only month and day,
 * every year read back is fixed at 2000, and formatting drops the year. The inherited parse calls
 * the overridden buildDate and buildDateFromMonthYear, and input with a third part reaches
 * buildDateFromTwoDigitYear, which yields null.
 */
package at.grz.core.date;

import at.cyveto.elb_base.date.DateTools;
import at.cyveto.elb_base.tools.StringTools;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class DayMonthFormat extends DateFormat {

    //                                           year   month  day    hour   minute second millisecond
    private static final long[] weights3 = {
        0L,             // year
        100L,           // month
        1L,             // day
        0L,             // hour
        0L,             // minute
        0L,             // second
        0L              // millisecond
    };

    /**
     * The year weight is 0, so the base method would answer 0. Encoding drops the year (15 March
     * 2024 gives 3*100 + 15 = 315), so decode(315) rebuilds 15 March 2000.
     */
    @Override
    public int extractField(final int field, final long value) {
        if (field == year) {
            return 2000;
        } else {
            return super.extractField(field, value);
        }
    }

    @Override
    protected GregorianCalendar buildDate(int a, int b) {
        Calendar now = now();
        int day = now.get(Calendar.DAY_OF_MONTH);
        int month = now.get(Calendar.MONTH) + 1;
        // Unlike the base class, which takes the current year, the year here is always 2000.
        // Unseparated digit strings longer than four, such as 150324, give null.
        int year = extractField(DateFormat.year, 0);
        switch (b) {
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
            default:
                return null;
        }
        return DateTools.createDate(day, month, year);
    }

    @Override
    protected GregorianCalendar buildDateFromMonthYear(final int day, final int month, final int type) {
        // The type is the digit count of the second part, so 15.03 and 15.3 both reach
        // createDate(15, 3, 2000).
        switch (type) {
            case 1:
                return DateTools.createDate(
                    day, month, extractField(DateFormat.year, 0)
                );
            case 2:
                return DateTools.createDate(
                    day, month, extractField(DateFormat.year, 0)
                );
            default:
                return null;
        }
    }

    @Override
    protected long getWeight(int index) {
        return weights3[index];
    }

    @Override
    protected GregorianCalendar buildDateFromTwoDigitYear(final int day, final int month, final int year, final int type) {
        return null;
    }

    @Override
    public String formatDateTime(int day, int month, int year, int hour, int minute, int second, int millisecond) {
        // The result ends with a dot after the month, e.g. 15.03., and never holds the year.
        StringBuilder builder = new StringBuilder(6);
        StringTools.appendPadded(day, 2, builder);
        builder.append('.');
        StringTools.appendPadded(month, 2, builder);
        builder.append('.');
        return builder.toString();
    }
}
