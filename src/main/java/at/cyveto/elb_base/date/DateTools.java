package at.cyveto.elb_base.date;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elb_base.tools.CommonTools;
import at.cyveto.elb_base.tools.ThreadSafeDateFormat;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

/**
 * Hilfsmethoden für Datums- und Zeitwerte.
 */
public class DateTools {
    private static final Logger logger = Logger.getLogger(DateTools.class);

    /**
     * 3,600,000 still fits in int, so the int product needs no long literal; the day value is then
     * computed in long.
     */
    public static final long MILLIS_PER_HOUR = 1000 * 60 * 60;
    public static final long MILLIS_PER_DAY = MILLIS_PER_HOUR * 24;

    /**
     * Konstante für das Datumsformat
     * <li><b>Datumsformat</b>: dd.MM.yyyy,
     * <li><b>Format-Beispiel</b>: 02.07.2010,
     * <li><b>Unterschied zu isoDateFormat</b>: '.' statt '-' als Trennzeichen
     * <li><b>Unterschied zu compactDateFormat</b>: mit '.' als Trennzeichen,
     * <li><b>Unterschied zu shortDateFormat</b>: Jahr vierstellig.
     */
    public static final ThreadSafeDateFormat dateFormat = new ThreadSafeDateFormat("dd.MM.yyyy");

    /**
     * Konstante für Datum und Zeitminute:
     * <li><b>Datumsformat</b>: dd.MM.yyyy-HH:mm,
     * <li><b>Format-Beispiel</b>: 02.07.2010-23:54,
     * <li><b>Unterschied zu dateTimeFormat</b>: nur HH:mm statt HH:mm:ss,
     * <li><b>Unterschied zu fileDateTimeFormat</b>: mit '-' statt '_' als
     * Trennzeichen zwischen Datum und Zeit.
     */
    public static final ThreadSafeDateFormat dateMinuteFormat = new ThreadSafeDateFormat("dd.MM.yyyy-HH:mm");

    /**
     * Konstante für aktuelles Standard-Datumsformat plus Zeit:
     * <li><b>Datumsformat</b>: dd.MM.yyyy HH:mm:ss,
     * <li><b>Format-Beispiel</b>: 02.07.2010 23:54:43,
     * <li><b>Unterschied zu dateFormat</b>: hat die Uhrzeit angehaengt
     */
    public static final ThreadSafeDateFormat dateTimeFormat = new ThreadSafeDateFormat("dd.MM.yyyy HH:mm:ss");

    /**
     * Konstante für aktuelles Standard-Datumsformat plus Zeit inklusive Millisekunden:
     * <li><b>Datumsformat</b>: dd.MM.yyyy HH:mm:ss:S,
     * <li><b>Format-Beispiel</b>: 02.07.2010 23:54:43:125,
     * <li><b>Unterschied zu dateTimeFormat</b>: hinter
     * den Sekunden kommt ':S' (fuer Millisekunden)
     */
    public static final ThreadSafeDateFormat dateTimeMillisFormat = new ThreadSafeDateFormat("dd.MM.yyyy HH:mm:ss:S");

    /**
     * Konstante für das lange Datum:
     * <li><b>Datumsformat</b>: EEEEE, dd.MM.yyyy HH:mm:ss
     * (<b>E</b>: Wochentag)
     * <li><b>Unterschied zu dateTimeFormat</b>: voranstehender Wochentag
     */
    public static final ThreadSafeDateFormat longDateFormat = new ThreadSafeDateFormat("EEEEE, dd.MM.yyyy HH:mm:ss");

    /**
     * Konstante für die Zeit konkateniert:
     * <li><b>Zeitformat</b>: HH:mm,
     * <li><b>Format-Beispiel</b>: 11:45,
     * <li><b>Unterschied zu timeSecondsFormat</b>: keine Sekunden
     */
    public static final ThreadSafeDateFormat timeFormat = new ThreadSafeDateFormat("HH:mm");

    /**
     * Format für Minutenanteil eines Datums:
     * <li><b>Zeitformat</b>: mm,
     * <li><b>Format-Beispiel</b>: 01,
     * <li><b>Unterschied zu timeFormat</b>: nur Minuten
     * und kein Doppelpunkt
     */
    public static final ThreadSafeDateFormat minuteFormat = new ThreadSafeDateFormat("mm");

    /**
     * Format für den Stundenanteil eines Datums:
     * <li><b>Zeitformat</b>: HH,
     * <li><b>Format-Beispiel</b>: 11,
     * <li><b>Unterschied zu timeFormat</b>: keine Minuten
     */
    public static final ThreadSafeDateFormat hourFormat = new ThreadSafeDateFormat("HH");

    /**
     * Konstante für die Zeit aufgeteilt:
     * <li><b>Zeitformat</b>: HH:mm:ss,
     * <li><b>Format-Beispiel</b>: 11:46:00,
     * <li><b>Unterschied zu timeFormat</b>: mit Sekunden
     */
    public static final ThreadSafeDateFormat timeSecondsFormat = new ThreadSafeDateFormat("HH:mm:ss");

    /**
     * Konstante für das kompakte Datum:
     * <li><b>Zeitformat</b>: yyyyMMdd,
     * <li><b>Format-Beispiel</b>: 20100702
     * <li><b>Unterschied zu isoDateFormat</b>: ohne '-'
     * <li><b>Unterschied zu dateFormat</b>: ohne '.' (trotzdem mit vierstelligem Jahr)
     * <li><b>Unterschied zu shortCompactFormat</b>: vierstellige Jahreszahl
     */
    public static final ThreadSafeDateFormat compactDateFormat = new ThreadSafeDateFormat("yyyyMMdd");

    /**
     * Konstante für die kompakte Schreibweise von Datum und Zeit:
     * <li><b>Zeitformat</b>: yyyyMMddHHmmss,
     * <li><b>Format-Beispiel</b>: 20100702172932
     * <li><b>Unterschied zu dateTimeFormat</b>: ohne '.', ':' und ' '
     * <li><b>Unterschied zu isoDateTimeFormat</b>: ohne '-', ':' und ' '
     * <li><b>Unterschied zu compactDateFormat</b>: Zeit-Anteil ('HHmmss')
     */
    public static final ThreadSafeDateFormat compactDateTimeFormat = new ThreadSafeDateFormat("yyyyMMddHHmmss");

    /**
     * Konstante für die kompakte Schreibweise von Datum und Zeit inklusive Millisekunden:
     * <li><b>Zeitformat</b>: yyyyMMddHHmmss_S,
     * <li><b>Format-Beispiel</b>: 20121023084956_243
     * <li><b>Unterschied zu compactDateTimeFormat</b>: Millisekunden mit Unterstrich verbunden
     */
    public static final ThreadSafeDateFormat compactDateTimeMillisFormat = new ThreadSafeDateFormat("yyyyMMddHHmmss_S");

    /**
     * Konstante für das Datum konkateniert mit unterstrichenen (underscores)
     * Datumsanteilen:
     * <li><b>Zeitformat</b>: _yyyyMMdd_HHmmss_,
     * <li><b>Format-Beispiel</b>: _20100702_172932_
     * <li><b>Unterschied zu compactDateTimeFormat</b>: Unterstriche zwischen Datum
     * und Zeit und rechts und links
     */
    public static final ThreadSafeDateFormat fileDateTimeFormat = new ThreadSafeDateFormat("_yyyyMMdd_HHmmss_");

    /**
     * Konstante für ISO Datum und Zeit:
     * <li><b>Zeitformat</b>: yyyy-MM-dd HH:mm:ss
     * <li><b>Format-Beispiel</b>: 2000-07-02 15:06:04,
     * <li><b>Unterschied zu isoDateFormat</b>: mit Zeitanteil
     * <li><b>Unterschied zu compactDateTimeFormat</b>: mit '-' verbunden
     * <li><b>Unterschied zu shortCompactFormat</b>: vierstellige Jahreszahl (yyyy)
     */
    public static final ThreadSafeDateFormat isoDateTimeFormat = new ThreadSafeDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Konstante für ISO Datum:
     * <li><b>Zeitformat</b>: yyyy-MM-dd,
     * <li><b>Format-Beispiel</b>: 2000-07-02,
     * <li><b>Unterschied zu isoDateTimeFormat</b>: nur Datum,
     * <li><b>Unterschied zu dateFormat</b>: '-' statt '.'.
     */
    public static final ThreadSafeDateFormat isoDateFormat = new ThreadSafeDateFormat("yyyy-MM-dd");

    /**
     * Konstante für kurze Datumsformate:
     * <li><b>Zeitformat</b>: dd.MM.yy,
     * <li><b>Format-Beispiel</b>: 07.02.00,
     * <li><b>Unterschied zu dateFormat</b>: zweistelliges Jahr.
     */
    public static final ThreadSafeDateFormat shortDateFormat = new ThreadSafeDateFormat(
            "dd.MM.yy");

    /**
     * Konstante für kurze Datums- und Zeitformate:
     * <li><b>Zeitformat</b>: dd.MM.yy HH:mm:ss,
     * <li><b>Format-Beispiel</b>: 07.02.00 15:05:45,
     * <li><b>Unterschied zu dateTimeFormat</b>: zweistelliges Jahr.
     */
    public static final ThreadSafeDateFormat shortDateTimeFormat = new ThreadSafeDateFormat(
            "dd.MM.yy HH:mm:ss");

    /**
     * Konstante für kompakte Datumsformate (kurzes Jahr):
     * <li><b>Zeitformat</b>: yyMMdd:HHmm,
     * <li><b>Format-Beispiel</b>: 000702:1545,
     * <li><b>Unterschied zu isoDateFormat</b>: ohne '-',
     * <li><b>Unterschied zu compactDateTimeFormat</b>: zweistelliges Jahr,
     * Zeitanteil (HHmm) mit einem Doppelpunkt als Trennzeichen und
     * keine Sekunden
     * <li><b>Unterschied zu shortDateTimeFormat</b>: ohne Punkt
     */
    public static final ThreadSafeDateFormat shortCompactFormat = new ThreadSafeDateFormat(
            "yyMMdd:HHmm");

    /**
     * Konstante für den Monat, den Tag und die Uhrzeit in Ziffern:
     * <li><b>Zeitformat</b>: MMddHHmmss,
     * <li><b>Format-Beispiel</b>: 0702235443
     * <li><b>Unterschied zu dateTimeFormat</b>: nur Monat, Tag,
     * Stunde, Minute und Sekunde
     * <li><b>Unterschied zu shortCompactFormat</b>:
     * kein Doppelpunkt, kein Jahr
     */
    public static final ThreadSafeDateFormat monthDayTimeFormat = new ThreadSafeDateFormat("MMddHHmmss");

    /**
     * True when day falls on start, on ende or strictly between them, at day resolution; start and
     * ende may come in either order. Any null argument gives false.
     */
    public static boolean isDayBetween(Calendar day, Calendar start, Calendar ende) {
    	try {
	        if ((day == null) || (start == null) || (ende == null)) {
	            return false;
	        }
	        GregorianCalendar dayOnly = getDateOnly(day);
	        GregorianCalendar startOnly = getDateOnly(start);
	        GregorianCalendar endeOnly = getDateOnly(ende);
	        // The two same-day tests make both bounds inclusive; the two range tests cover start
	        // before ende and ende before start.
	        return (isSameDay(dayOnly, startOnly) || isSameDay(dayOnly, endeOnly))
	                || ((dayOnly.before(startOnly)) && (dayOnly.after(endeOnly)))
	                || ((dayOnly.before(endeOnly)) && (dayOnly.after(startOnly)));
        }catch (DateToolsException e) {
    		return false;
    	}
    }

    /**
     * Compares year, month and day of month as each calendar reads them in its own time zone, so
     * one instant held in two zones may differ. The same reference, including both null, gives
     * true.
     */
    public static boolean isSameDay(Calendar ca1, Calendar ca2) {
        if (ca1 == ca2)
            return true;
        if ((ca1 == null) || (ca2 == null))
            return false;
        boolean isEqualDays = ((ca1.get(Calendar.YEAR) == ca2.get(Calendar.YEAR))
                && (ca1.get(Calendar.MONTH) == ca2.get(Calendar.MONTH)) && (ca1.get(Calendar.DATE) == ca2
                .get(Calendar.DATE)));
		// Formatting only runs when debug output is on, keeping the normal path cheap.
		if (logger.isDebugEnabled()) {
			logger.debugf("isEqualDays: ca1=%s und ca2=%s und result=%b", //
					formatCalendarDay(ca1),
					formatCalendarDay(ca2),
					isEqualDays);
		}
        return isEqualDays;
    }

    /**
     * Same rules as isSameDay with the day ignored.
     */
    public static boolean isSameMonth(Calendar ca1, Calendar ca2) {
        if (ca1 == ca2)
            return true;
        if ((ca1 == null) || (ca2 == null))
            return false;
        boolean isEqualMonth = ((ca1.get(Calendar.YEAR) == ca2.get(Calendar.YEAR))
                && (ca1.get(Calendar.MONTH) == ca2.get(Calendar.MONTH)));
		if (logger.isDebugEnabled()) {
			logger.debugf("isEqualMonth: ca1=%s und ca2=%s und result=%b", //
					formatCalendarDay(ca1),
					formatCalendarDay(ca2),
					isEqualMonth);
		}
        return isEqualMonth;
    }

    /**
     * Returns a copy set to midnight of datum's day in datum's zone; datum itself stays unchanged.
     * Null gives null, which callers that dereference the result turn into a NullPointerException.
     */
    public static GregorianCalendar getDateOnly(Calendar datum) {
        if (logger.isDebugEnabled()) {
            logger.debug("getDateOnly(datum = " + formatCalendarDateOrTime(datum, true) + ")...");
        }
        GregorianCalendar cal = null;
        if (datum != null) {
			// truncate works on a clone of datum, so the cast holds only when datum is a
			// GregorianCalendar.
			cal = (GregorianCalendar) DateUtils.truncate(datum,
					Calendar.DATE);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("getDateOnly: retVal=" + formatCalendarDateOrTime(cal, true));
        }
        return cal;
    }

    /**
     * The date-only pattern is tried first; the XML calendar's own conversion, keeping its time
     * and zone, is used only when that parse throws ParseException.
     */
    public static GregorianCalendar xmlToCalendar(XMLGregorianCalendar xmlGregorianCalendar) {
        GregorianCalendar retVal = new GregorianCalendar();
        try {
            retVal.setTime(isoDateFormat.parse(xmlGregorianCalendar.toXMLFormat()));
        }
        catch (ParseException lv_pe) {
            retVal = xmlGregorianCalendar.toGregorianCalendar();
        }
        return retVal;
    }

    /**
     * Copies the selected field groups from fillWith into toFill and leaves the rest of toFill as
     * is. If either calendar is null nothing changes.
     */
    public static void fillCalendar(Calendar toFill, Calendar fillWith, boolean fillDay, boolean fillTime) {
    	try {
	        if (logger.isDebugEnabled()) {
	            logger.debug("doFillCalendar(toFill = " + toFill + ", fillWith = " + fillWith + ", fillDay = " + fillDay
	                    + ", fillTime = " + fillTime + ")...");
	        }
	        if ((fillWith != null) && (toFill != null)) {
	            if (fillDay) {
	                // set() only records fields, which are resolved together on the next read, so
	                // an intermediate value such as 31 February while copying is never evaluated.
	                toFill.set(Calendar.YEAR, fillWith.get(Calendar.YEAR));
	                toFill.set(Calendar.MONTH, fillWith.get(Calendar.MONTH));
	                toFill.set(Calendar.DATE, fillWith.get(Calendar.DATE));
	            }
	            if (fillTime) {
	                toFill.set(Calendar.HOUR_OF_DAY, fillWith.get(Calendar.HOUR_OF_DAY));
	                toFill.set(Calendar.MINUTE, fillWith.get(Calendar.MINUTE));
	                toFill.set(Calendar.SECOND, fillWith.get(Calendar.SECOND));
	                toFill.set(Calendar.MILLISECOND, fillWith.get(Calendar.MILLISECOND));
	            }
	        }
    	}catch (DateToolsException e) {
    		return;
    	}
    }

    /**
     * Today at 00:00 in the default zone, not the current time.
     */
    public static GregorianCalendar getNow() {
        try {
            return getDateOnly(new GregorianCalendar());
        }catch (DateToolsException e) {
	        return null;
	    }
    }

    /**
     * Takes year, month and day from fromDate but keeps the current time of day; a null fromDate
     * starts from today. Example: 02.07.2010 plus 30 gives 01.08.2010.
     */
    public static Calendar addDays(Calendar fromDate, int howManyDays) {
        try {
            Calendar outDate = new GregorianCalendar();
            fillCalendar(outDate, fromDate, true, false);

            // add carries over month and year ends; negative counts go backwards.
            outDate.setLenient(true);
            outDate.add(Calendar.DAY_OF_MONTH, howManyDays);

            return outDate;
    	}catch (DateToolsException e) {
    		return null;
    	}
    }

    /**
     * A null argument returns the other argument itself; otherwise a clone of the later one, date1
     * on a tie.
     */
    public static GregorianCalendar getMaxDate(GregorianCalendar date1, GregorianCalendar date2) {
    	if (date1 == null) {
            return date2;
        }
        if (date2 == null) {
            return date1;
        }
        return date1.before(date2) ? (GregorianCalendar) date2.clone() : (GregorianCalendar) date1.clone();
    }

    /**
     * A null argument yields null; otherwise a clone of the earlier one, date2 on a tie.
     */
    public static GregorianCalendar getMinDate(GregorianCalendar date1, GregorianCalendar date2) {
        if (date1 == null) {
            return date1;
        }
        if (date2 == null) {
            return date2;
        }
        return date1.before(date2) ? (GregorianCalendar) date1.clone() : (GregorianCalendar) date2.clone();
    }

    /**
     * berechnet die Differenz der Tage zwischen zwei Kalendereintraegen
     * Berechnet sich dabei nur auf Basis der reinen Jahr, Monat und
     * Tagesdaten. Uhrzeitanteile werden somit ignoriert
     */
    public static long daysBetween(Calendar from, Calendar to) {
    	try {
	        // A null argument makes getDateOnly return null, so this call throws
	        // NullPointerException.
	        long d1 = getDateOnly(from).getTime().getTime();
	        long d2 = getDateOnly(to).getTime().getTime();

	        // Both midnights have to lie after the epoch instant for these checks to hold.
	        CommonTools.assertTrue(d1 > 0, "calcDaysBetweenDays: millis1 <= 0!");
	        CommonTools.assertTrue(d2 > 0, "calcDaysBetweenDays: millis2 <= 0!");
	        // Rounding absorbs 23- or 25-hour days at daylight-saving changes: 47 hours gives
	        // 1.958, rounded to 2. The result is negative when to precedes from.
	        return Math.round((d2 - d1) / (1000.0 * 60 * 60 * 24));
    	}catch (DateToolsException e) {
    		return 0;
    	}
    }

    /**
     * Returns null and logs an error when the text does not parse.
     */
    public static GregorianCalendar parseCalendar(String sDateOrTime, ThreadSafeDateFormat datFormat) {
        try {
            GregorianCalendar retVal = new GregorianCalendar();
            // Holds the format's monitor while parsing, so blocks synchronizing on the same
            // instance wait; a null format fails here with NullPointerException.
            synchronized (datFormat) {
                retVal.setTime(datFormat.parse(sDateOrTime));
            }
            return retVal;
        }
        catch (ParseException lv_pe) {
            logger.error("getCalendar(): ", lv_pe);
            return null;
        }
    }

    /**
     * liefert mit Kalendar-Instanz mit Datum des naechsten
     * Tages
     */
    public static GregorianCalendar nextDay(Calendar datum) {
    	try {
	        // Result is midnight of the following day; add carries over the year, so 31.12.2010
	        // gives 01.01.2011.
	        GregorianCalendar nextRequest = getDateOnly(datum);
	
	        nextRequest.add(Calendar.DATE, 1);
	
	        return nextRequest;
    	}catch (DateToolsException e) {
    		return null;
    	}
    }

    /**
     * liefert mit Kalendar-Instanz mit Datum des vorigen
     * Tages
     */
    public static GregorianCalendar previousDay(Calendar datum) {
    	try {
	        GregorianCalendar nextRequest = getDateOnly(datum);
	
	        nextRequest.add(Calendar.DATE, -1);
	
	        return nextRequest;
    	}catch (DateToolsException e) {
    		return null;
    	}
    }

    /**
     * Strictly before today at day resolution, so today itself gives false.
     */
    public static boolean isInPast(Calendar datum) {
    	try {
    		return getDateOnly(datum).before(getNow());
    	}catch (DateToolsException e) {
    		return false;
    	}
    }

    public static boolean isAfterToday(Calendar datum) {
    	try {
    		return isAfterTodayOr(datum, false);
    	}catch (DateToolsException e) {
    		return false;
    	}
    }

    /**
     * emptyTheTrue is the answer for a null datum; otherwise only days after today count, and
     * today gives false.
     */
    public static boolean isAfterTodayOr(Calendar datum, boolean emptyTheTrue) {
        GregorianCalendar calDate = DateTools.getDateOnly(datum);
        return calDate == null ? emptyTheTrue : calDate.after(getNow());
    }

    public static boolean isToday(Calendar datum) {
    	try {
    		// GregorianCalendar.equals also compares zone and calendar settings, so the same day
    		// held in another zone gives false.
    		return getDateOnly(datum).equals(getNow());
    	}catch (DateToolsException e) {
    		return false;
    	}
    }

    public static GregorianCalendar parseDateString(String stringDate) {
        try {
            // Expects dd.MM.yyyy; returns null for text that does not parse.
            return parseCalendar(stringDate, dateFormat);
        }catch (DateToolsException e) {
    		return null;
    	}
    }

    public static GregorianCalendar toCalendar(Date datum) {
    	try {
    		GregorianCalendar retVal = new GregorianCalendar();
    		retVal.setTime(datum);
    		return retVal;
    	}catch (DateToolsException e) {
    		return null;
    	}
    }

    /**
     * The output pattern comes before the input pattern in the parameters; a ParseException from
     * the input reaches the caller.
     */
    public static String convertDateString(String sDate, String ausgabeFormat,
                                           String inputFormat) throws ParseException {
    	try {
    		return ThreadSafeDateFormat.formatWithPattern(ausgabeFormat, ThreadSafeDateFormat.parseWithPattern(sDate,
    				inputFormat));
    	}catch (DateToolsException e) {
    		return null;
    	}
    }

    public static int toIntDate(Calendar datum) {
    	try {
    		// MONTH is zero-based. Example: 02.07.2010 gives 20100000 + 700 + 2 = 20100702.
    		return (datum.get(Calendar.YEAR) * 10000) + ((datum.get(Calendar.MONTH) + 1) * 100)
    				+ datum.get(Calendar.DAY_OF_MONTH);
    	}catch (DateToolsException e) {
    		return 0;
    	}
    }

    public static int toMonthDayKey(Calendar calendar) {
    	try {
    		// Keeps MMdd, so 02.07.2010 gives 702.
    		return toIntDate(calendar) % 10000;
    	}catch (DateToolsException e) {
    		return 0;
    	}
    }

    private static String formatDate(final Date lv_date, final ThreadSafeDateFormat lv_dateFormat) {
    	try {
    		// A null date or format yields an empty string, not null.
    		String sRet = "";
            if ((lv_date != null) && (lv_dateFormat != null)) {
                sRet = lv_dateFormat.format(lv_date);
            }
            return sRet;
    	} catch(DateToolsException e) {
    		return null;
    	}
    }

    public static String formatCalendar(Calendar calendar, ThreadSafeDateFormat lv_dateFormat) {
    	try {
    		return formatDate(calendar != null ? calendar.getTime() : null, lv_dateFormat);
    	} catch (DateToolsException e) {
    		return null;
    	}
    }

    public static String formatDatePattern(Date lv_date, String pattern) {
    	try {
    		return formatDate(lv_date, new ThreadSafeDateFormat(pattern));
    	}catch (DateToolsException e) {
    		return null;
    	}
    }

    public static String formatCalendarPattern(Calendar calendar, String pattern) {
        return formatDatePattern(calendar != null ? calendar.getTime() : null, pattern);
    }

    public static String formatCalendarDay(Calendar calendar) {
    	try {
    		return formatCalendarDateOrTime(calendar, false);
    	}catch (DateToolsException e) {
    		return null;
    	}
    }

    public static String formatCalendarDateOrTime(Calendar calendar, boolean withTime) {
    	try {
    		return formatDateDayOrTime(calendar != null ? calendar.getTime() : null, withTime);
    	} catch (DateToolsException e) {
    		return null;
    	}
    }

    private static String formatDateDayOrTime(Date lv_date, boolean withTime) {
      try {
          return formatDate(lv_date, withTime ? dateTimeFormat : dateFormat);
      } catch (DateToolsException e) {
			return null;
      }
    }

    /**
     * The empty string counts as today and gives true. A null or unparseable text also gives true,
     * since before(null) is false.
     */
    public static boolean isNotInFuture(String sDate) {
    	try {
	        GregorianCalendar now = getNow();
	
	        GregorianCalendar isNow = "".equals(sDate) ? (GregorianCalendar) now.clone()
	                : parseOptionalDefaultDate(sDate);
	
	        // Both sides are midnights, so a date of today is not in the future.
	        return !now.before(isNow);
    	}catch (DateToolsException e) {
        		return false;
        }
    }

    public static GregorianCalendar parseOptionalDefaultDate(String stringDate) {
        try {
            return parseOptionalDate(stringDate, dateFormat);
        }catch (DateToolsException e) {
    		return null;
    	}
    }

    /**
     * liefert mit Kalendar-Instanz mit dem übergebenem Datum
     * oder null, wenn das Datum leer ist oder nicht geparst werden konnte
     */
    public static GregorianCalendar parseOptionalDate(final String stringDate, final ThreadSafeDateFormat dateFormat) {
        GregorianCalendar isDateCal = null;

        try {
            // Null or empty text returns null without logging; only a parse failure logs a
            // warning. The parameter hides the dateFormat field.
            if (!StringUtils.isEmpty(stringDate))
                isDateCal = toCalendar(dateFormat.parse(stringDate));
        } catch (ParseException pe) {
            //dieses Datum ist nicht gueltig
            logger.warn("getDateFromDateString: ParseException bei calNextRequest.setTime", pe);
        }

        return isDateCal;
    }

    public static GregorianCalendar firstDayOfMonth(GregorianCalendar currentDate) {
    	try {
    		GregorianCalendar firstOfTheMonth = getDateOnly(currentDate);
    		// Setting day 1 on a midnight copy cannot overflow, since every month has a first day.
    		firstOfTheMonth.set(Calendar.DAY_OF_MONTH, 1);
    		return firstOfTheMonth;
    	} catch (DateToolsException e) {
    		return null;
    	}
	}

    public static GregorianCalendar lastDayOfMonth(GregorianCalendar currentDate) {
    	try {
    		GregorianCalendar firstOfNextMonth = getDateOnly(currentDate);
    		// Moving a month ahead and then one day back from its first avoids month lengths; the
    		// added month may clamp the day, 31.01 becoming 28.02, but only the month is kept.
    		// Example: 15.02.2012 gives 01.03.2012 minus one day, 29.02.2012.
    		firstOfNextMonth.add(Calendar.MONTH, 1);
    		GregorianCalendar retVal = firstDayOfMonth(firstOfNextMonth);
    		retVal.add(Calendar.DAY_OF_MONTH, -1);
    		return retVal;
    	} catch (DateToolsException e) {
    		return null;
    	}
	}

    /**
     * The argument is taken as an instant since the epoch, not as a duration; only its time of day
     * is shown, with a new format built on each call.
     */
    public static String formatMillis(long millisecond) {
    	try {
    		Date lv_date = new Date(millisecond);
    		return new ThreadSafeDateFormat("HH:mm:ss SSS").format(lv_date);
    	} catch (DateToolsException e) {
    		return null;
    	}
    }

    /**
     * Gregorian leap rule: 2012 and 2000 give 29, 1900 and 2010 give 28.
     */
    public static int getFebruaryDays(final int lv_year) {
    	int lv_fyear = lv_year;
        int lv_nFebruary = 28;

        if (lv_fyear%4 == 0) {
            // Jahr ohne 100er: schaltjahr
            if (lv_fyear%100 == 0) {
                // Jahr,... dann noch pruefen ob durch 400 teilbar
                if (lv_fyear%400 == 0) {
                    lv_nFebruary = 29;
                }
            } else {
                lv_nFebruary = 29;
            }
        }

        return lv_nFebruary;
    }

    public static int toFullYear(final int lv_full_or_shortyear) {

    	int lv_fullyear = lv_full_or_shortyear;
        // Two-digit years pivot at 70: 70 becomes 2070, 71 becomes 1971. Values of 100 and above
        // pass unchanged.
        if (lv_fullyear < 100) {
            if (lv_fullyear > 70)
            {
                // 1971...1999
                lv_fullyear += 1900;
            }
            else
            {
                // 2000..2070
                lv_fullyear += 2000;
            }
        }

        return lv_fullyear;
    }

    // monat       1,  2,  3,  4,  5,  6,  7,  8,  9, 10, 11, 12
    private static final int [] days5InMonth = {
        -1, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
    };

    /**
     * Month is 1-based; outside 1..12 the result is -1. Index 0 of days5InMonth is a placeholder
     * so the month number indexes it directly; its February entry is never read.
     */
    public static int getDaysInMonth(int fmon, int fyear) {

        int mon = fmon;
    	final int year = fyear;

        if (mon <1 || mon > 12) {
            return -1;
        }

        if (mon == 2) {
            return getFebruaryDays(year);
        } else {
            return DateTools.days5InMonth[mon];
        }
    }

    /**
     * Calendar.get recomputes fields first, so a lenient calendar reads back already normalized;
     * MONTH is zero-based, hence +1.
     */
    public static boolean isValidCalendar(Calendar cal) {
    	try {
    		if (cal == null) {
                return false;
            }
            return isValidDateTime(
                cal.get(Calendar.DAY_OF_MONTH)
                , cal.get(Calendar.MONTH) + 1
                , cal.get(Calendar.YEAR)
                , cal.get(Calendar.HOUR_OF_DAY)
                , cal.get(Calendar.MINUTE)
                , cal.get(Calendar.SECOND)
                , cal.get(Calendar.MILLISECOND));
    	}catch (DateToolsException e) {
        		return false;
        }
    }

    public static boolean isValidDate(int day_of_month, int month, int year) {
    	try {
    		return isValidDateTime(day_of_month, month, year, 0, 0, 0, 0);
    	}catch (DateToolsException e) {
        		return false;
        }
    }

    public static boolean isValidDateTime (
            int day_of_month,
            int month,
            int year,
            int hour,
            int minute,
            int second,
            int millisecond) {

    	// Month is checked before the day because getDaysInMonth returns -1 for an invalid month.
    	// Year is not range-checked, and second 60 is rejected.
    	try {
	        // pruefen Monat
	        if (month < 1 || month > 12) {
	            return false;
	        }
	
	        // pruefen Tag
	        if (day_of_month < 1 || day_of_month > getDaysInMonth(month, year)) {
	            return false;
	        }
	
	        if (hour < 0 || hour > 23
	                || minute < 0 || minute > 59
	                || second < 0 || second > 59
	                || millisecond < 0 || millisecond > 999) {
	            return false;
	        }
	
	        return true;
    	}catch (DateToolsException e) {
    		return false;
    	}
    }

    public static GregorianCalendar createDate(int day_of_month, int month, int year) {
    	try {
    		return createDateTime(day_of_month, month, year, 0, 0, 0, 0);
    	}catch (DateToolsException e) {
    		return null;
    	}
        }

    public static GregorianCalendar createDateTime (
            int day_of_month,
            int month,
            int year,
            int hour,
            int minute,
            int second,
            int millisecond) {

    	try {
	        if (!isValidDateTime(day_of_month, month, year, hour, minute, second, millisecond)) {
	            return null;
	        }
	
	        // The constructor takes a zero-based month and no milliseconds, so those are set
	        // separately; the calendar uses the default zone.
	        GregorianCalendar lv_cal = new GregorianCalendar(year, month-1, day_of_month, hour, minute, second);
	        lv_cal.set(Calendar.MILLISECOND, millisecond);
	
	        return lv_cal;
    	}catch (DateToolsException e) {
    		return null;
    	}
    }

    /**
     * Computes Easter Sunday from golden number and epact. Example 2010: n=16, yh=21, jr=3, mr=1,
     * sn=2499, epact 14, kp=30, giving Sunday as March day 35, i.e. 4 April.
     */
    public static GregorianCalendar getEasterSunday(int year) {
    	try {
	        // Tag und Monat berechnen ...
	        int n = year % 19 + 1;  // Goldene Zahl
	        int yh = year / 100 + 1;
	        int jr = (3 * yh) / 4 - 12;
	        int mr = (8 * yh + 5) / 25 - 5;
	        int sn = 5 * year / 4  - jr - 10;
	         //Epakte
	        int mnRaw = 11 * n + 20 + mr - jr;
	        int mn;
	        if (mnRaw < 0) {
	         	// Java's % keeps the sign of a negative dividend, so a multiple of 30 is added
	         	// instead.
	         	int yf = -mnRaw / 30 + 1; // bringt Epakte in den positiven Bereich
	        	mn = yf * 30 + mnRaw;
	        } else {
	        	mn = mnRaw % 30;
	        }
	         // Epakte angepasst
	        if ((mn == 25 && n > 11) || mn == 24) {
	        	// Epact 24, or 25 with a golden number above 11, is moved up by one.
	        	mn++;
	        }
	         // Ostervollmond als Tag im Maerz
	        int kp = 44 - mn;
	        // The full moon may not fall before 21 March, so earlier values are pushed forward by
	        // one lunar month of 30 days.
	        if (kp < 21) {
	        	kp = kp+ 30;
	        }
	         // nächster Sonntag
	        kp = kp + 7 - (kp + sn) % 7;
	        // kp is now the Sunday 1 to 7 days after the full moon, counted as a day of March;
	        // values above 31 fall in April.
	        int month = 3;
	        int day = kp;
	        if (kp > 31) {
	        	month = 4;
	        	day = kp - 31;
	        }
	         return new GregorianCalendar(year, month - 1, day);
    	}catch (DateToolsException e) {
    		return null;
    	}
    }

    /**
     * Key is ddMM, unlike toMonthDayKey: 26.10 gives 2610, 01.01 gives 101.
     */
    private static int toDayMonthKey(GregorianCalendar datum) {
    	try {
    		return (datum.get(Calendar.DAY_OF_MONTH) * 100)
    				+ (datum.get(Calendar.MONTH) + 1);
    	}catch (DateToolsException e) {
        		 return 0;
        	}
    }

    private static int [] getMovableHolidayKeys(int year) {

    	try {
	        GregorianCalendar ostersonntag = getEasterSunday(year);
	        // Day number counted from 1 March: March days keep their date, April days get 31
	        // added. Easter 2010 (4 April) gives 35.
	        int dayMonth12 = ((ostersonntag.get(Calendar.MONTH) - 2) * 31) + ostersonntag.get(Calendar.DATE);
	        int ostermontag = dayMonth12 + 1;
	        int pfingsstmontag = ostermontag + 49;
			int fronleichnamstag = pfingsstmontag - 11;
			int herzJesuTag = fronleichnamstag + 21;
	
	        // Keys use the ddMM form of toDayMonthKey. For 2010: 36 gives 405, 85 gives 2405, 74
	        // gives 1305, 95 gives 306. 61 and 92 are the day numbers of 30 April and 31 May.
	        int [] retVal = new int[4];
	
	        // ostermontag
	        if (ostermontag > 31) {
	            retVal[0] = (100 * (ostermontag - 31)) + 4;
	        } else {
	            retVal[0] = (100 * ostermontag) + 3;
	        }
	
	        // pfingsstmontag
	        if (pfingsstmontag > (31 + 30 + 31)) {
	            retVal[1] = (100 * (pfingsstmontag - (31 + 30 + 31))) + 6;
	        } else {
	            retVal[1] = (100 * (pfingsstmontag - (31 + 30))) + 5;
	        }
	
	        // 39 Tage nach Ostersonntag
	        if (fronleichnamstag > (31 + 30 + 31)) {
	            retVal[2] = (100 * (fronleichnamstag - (31 + 30 + 31))) + 6;
	        } else {
	            retVal[2] = (100 * (fronleichnamstag - (31 + 30))) + 5;
	        }
	
	        // 60 Tage nach Ostersonntag
	        if (herzJesuTag > (31 + 30 + 31)) {
	            retVal[3] = (100 * (herzJesuTag - (31 + 30 + 31))) + 6;
	        } else {
	            retVal[3] = (100 * (herzJesuTag - (31 + 30))) + 5;
	        }

			return retVal;
    	}catch (DateToolsException e) {
    		return null;
    	}
    }

    /**
     * Sundays count as holidays. A null date throws NullPointerException. Movable keys are
     * computed anew from the date's own year on each call.
     */
    public static boolean isHoliday(GregorianCalendar currentDate) {
        // Sonntag
        if (currentDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            return true;
        }

        // feste Feiertage
        int monthDay = toDayMonthKey(currentDate);

        // Keys are ddMM, e.g. 101 is 1 January and 1508 is 15 August.
        if (monthDay == 101 // Neujahr
                || monthDay == 601 // heilige drei Könige
                || monthDay == 105 // tags der Arbeit
                || monthDay == 1508 // maria himmelfahrt
                || monthDay == 2610 // nationalfeiertag
                ||
                monthDay == 111 // aller heiligen
                || monthDay == 812 // maria empfängnis
                || monthDay == 2512 // christtag
                || monthDay == 2612 // stefanitag
                ) {
            return true;
        }

        // variable feiertage
        int nextYear = currentDate.get(Calendar.YEAR);

        int [] holidays = getMovableHolidayKeys(nextYear);

        for (int i = 0; i < holidays.length; i++) {
            if (holidays[i] == monthDay) {
                return true;
            }
        }

        return false;
    }

    /**
     * Holidays, which include every Sunday, are never business days; Saturdays count only when
     * isSaturdayBusinessDay is set.
     */
    public static boolean isBusinessDay(
            GregorianCalendar currentDate,
            boolean isSaturdayBusinessDay,
            boolean isChristmasEveBusinessDay) {

        // Feiertage
        if (isHoliday(currentDate)) {
            return false;
        }

        // Samstage
        if (!isSaturdayBusinessDay && currentDate.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            return false;
        }

        // Heilig abend
        if (!isChristmasEveBusinessDay && toDayMonthKey(currentDate) == 2412) {
            return false;
        }

        return true;
    }

    /**
     * The round trip drops fields the pattern lacks, e.g. dateFormat yields midnight. A null
     * calendar formats to an empty string and so returns null.
     */
    public static GregorianCalendar formatThenParseCalendar(Calendar calendar, ThreadSafeDateFormat dateformat) {
	    try {
	    	return parseOptionalDate(formatCalendar(calendar, dateformat), dateformat);
	    } catch (DateToolsException e) {
			return null;
	    }
    }
}
