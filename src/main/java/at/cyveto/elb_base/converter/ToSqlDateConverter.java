/*
 * Builds a java.sql.Date from a Long millisecond count, any java.util.Date (java.sql.Date
 * included, as a copy), a GregorianCalendar or a date string. accepts admits exactly these four
 * source kinds, and any other input leaves convert returning null. For strings the third argument
 * serves as the format handed to ThreadSafeDateFormat.parseCalendar.
 */
package at.cyveto.elb_base.converter;

import at.cyveto.elb_base.tools.CommonTools;
import at.cyveto.elb_base.tools.ThreadSafeDateFormat;

import java.sql.Date;
import java.util.GregorianCalendar;

/**
 * Konvertiert Long, java.util.Date, GregorianCalendar und Strings in ein {@link Date}
 */
public final class ToSqlDateConverter implements ConditionalConverter {

	@Override
	public Object convert(Object fromData, Class<?> toType, Object optionsMimic) throws Exception {
		Object result = null;
		try {
			if (fromData instanceof Long){
				result = new Date(((Long)fromData).longValue());
			} else if (fromData instanceof java.util.Date){
				result = new Date(((java.util.Date)fromData).getTime());
			} else if (fromData instanceof GregorianCalendar){
				result = new Date(((GregorianCalendar)fromData).getTimeInMillis());
			} else if (fromData instanceof String){
				// optionsMimic must be a String or null, else the cast throws ClassCastException;
				// when parseCalendar returns null the result stays null.
				GregorianCalendar tempDate = ThreadSafeDateFormat.parseCalendar((String)optionsMimic, (String)fromData);
				assert CommonTools.checkCondition(tempDate != null) : "Fehlerhafter Datumsstring!";
				if (tempDate != null) {
					result = new Date(tempDate.getTimeInMillis());
				}
			}
		} catch (ToSqlDateConverterFailure e) {
			// do nothing, just leave appropriately
		}

		return result;
	}

	@Override
	public boolean accepts(Object fromData, Class<?> toType) {
		return ((fromData instanceof Long) ||
				(fromData instanceof java.util.Date) ||
				(fromData instanceof GregorianCalendar) ||
				(fromData instanceof String));
	}

	@Override
	public Class<?> getTargetType() {
		return Date.class;
	}

}
