/*
 * Handles a full timestamp down to the millisecond. It reuses the inherited encode, extractField,
 * decode and toLong with its own weight table, and replaces text formatting and parsing with the
 * fixed 23-character layout dd.MM.yyyy HH:mm:ss,SSS. The base methods read weights only through
 * getWeight, so overriding it is what moves them to this layout.
 */
package at.grz.core.date;

import at.cyveto.elb_base.date.DateTools;
import at.cyveto.elb_base.tools.StringTools;

import java.util.GregorianCalendar;

import org.apache.commons.lang.StringUtils;

public final class DateTimeFormat extends DateFormat {

    //                                           year   month  day    hour   minute second millisecond
    private static final long[] weights2 = {
        10000000000000L, // year
        100000000000L,   // month
        1000000000L,     // day
        10000000L,       // hour
        100000L,         // minute
        1000L,           // second
        1L               // millisecond
    };

    /**
     * Each weight leaves room for the digits of the smaller fields. So encode packs 15.03.2024
     * 10:20:30,045 into 20240315102030045, and extractField gets the month as 20240315102030045 /
     * 10^11 = 202403, then % 100 = 3.
     */
    @Override
    protected long getWeight(int index) {
        return weights2[index];
    }

    @Override
    public String formatDateTime(int day, int month, int year, int hour, int minute, int second, int millisecond) {
        // The output always has 23 characters with separators at indexes 2, 5, 10, 13, 16 and 19,
        // which is exactly the shape parse checks.
        StringBuilder builder = new StringBuilder(23);
        StringTools.appendPadded(day, 2, builder);
        builder.append('.');
        StringTools.appendPadded(month, 2, builder);
        builder.append('.');
        StringTools.appendPadded(year, 4, builder);
        builder.append(' ');
        StringTools.appendPadded(hour, 2, builder);
        builder.append(':');
        StringTools.appendPadded(minute, 2, builder);
        builder.append(':');
        StringTools.appendPadded(second, 2, builder);
        builder.append(',');
        StringTools.appendPadded(millisecond, 3, builder);
        return builder.toString();
    }

    @Override
    public GregorianCalendar parse(final String s) {
        // Any other length is rejected here, so the fixed charAt and substring indexes below stay
        // inside the string.
        if (StringUtils.isEmpty(s) || s.length() != 23) {
            return null;
        } else if ((s.charAt(2) != '.') || (s.charAt(5) != '.')
                || (s.charAt(10) != ' ') || (s.charAt(13) != ':') || (s.charAt(16) != ':')
                || (s.charAt(19) != ',')) {
            return null;
        } else {
            // The separator checks only fix positions. A NumberFormatException from toInt on any
            // field gives null instead of propagating.
            try {
                final int day = StringTools.toInt(StringTools.substring((CharSequence) s, 0, 2));
                final int month = StringTools.toInt(StringTools.substring((CharSequence) s, 3, 5));
                final int year = StringTools.toInt(StringTools.substring((CharSequence) s, 6, 10));
                final int hour = StringTools.toInt(StringTools.substring((CharSequence) s, 11, 13));
                final int minute = StringTools.toInt(StringTools.substring((CharSequence) s, 14, 16));
                final int second = StringTools.toInt(StringTools.substring((CharSequence) s, 17, 19));
                final int millisecond = StringTools.toInt(StringTools.substring((CharSequence) s, 20, 23));

                return DateTools.createDateTime(day, month, year, hour, minute, second, millisecond);
            } catch (final NumberFormatException e) {
                return null;
            }
        }
    }

}
