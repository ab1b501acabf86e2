/*
 * Builds a GregorianCalendar from a String, a Long or a Date, only when the target is exactly
 * GregorianCalendar.class. A String is parsed with the conversion parameter as its format. Longs
 * and Dates are taken as milliseconds since the epoch and set on a new calendar in the default
 * time zone.
 */
package at.cyveto.elb_base.converter;

import at.cyveto.elb_base.tools.CommonTools;
import at.cyveto.elb_base.tools.ThreadSafeDateFormat;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Konvertiert String (mit dem Parameter als Format), Long und Date in einen GregorianCalendar.
 *
 */
public final class ToGregorianCalendarConverter implements ConditionalConverter
{
	public Object convert(Object pObject, Class<?> pClass, Object pParameter) throws Exception
	{
		try
		{
			GregorianCalendar lCal = null;

			if (pObject instanceof String)
			{
				// The parameter is cast to String as the format; a parameter that is not a String
				// throws ClassCastException, which Converter catches.
				return ThreadSafeDateFormat.parseCalendar((String) pParameter, (String) pObject);
			}
			else if (pObject instanceof Long)
			{
				lCal = new GregorianCalendar();
				// The Long is used as epoch milliseconds, so 0L gives the calendar at
				// 1970-01-01T00:00Z, shown in the default time zone.
				lCal.setTimeInMillis((Long) pObject);
				return lCal;
			}
			else if (pObject instanceof Date)
			{
				lCal = new GregorianCalendar();
				lCal.setTimeInMillis(((Date) pObject).getTime());
				return lCal;
			}
			else if (pObject instanceof java.sql.Date)
			{
				lCal = new GregorianCalendar();
				lCal.setTimeInMillis(((java.sql.Date) pObject).getTime());
				return lCal;
			}
			else
			{
				assert CommonTools.check(false) : "Zu diesen Aufruf dürfte es gar nicht kommen";
			}

			return null;
		}
		catch (ToGregorianCalendarConverterFailure e)
		{
			return null;
		}
	}

	public boolean accepts(Object pObject, Class<?> pClass)
	{
		try
		{
			if ((pObject instanceof String || pObject instanceof Long || pObject instanceof Date || pObject instanceof java.sql.Date))
			{
				// String, Long and Date inputs are accepted only for the exact class
				// GregorianCalendar, not for its supertype Calendar.
				return GregorianCalendar.class.equals(pClass);
			}

			return false;
		}
		catch (ToGregorianCalendarConverterFailure e)
		{
			return false;
		}
	}

	public Class<?> getTargetType()
	{
		return GregorianCalendar.class;
	}
}
