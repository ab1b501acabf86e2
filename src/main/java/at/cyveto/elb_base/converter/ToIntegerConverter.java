/*
 * Makes an Integer from a String or any Number, and is registered for the target Integer.class.
 */
package at.cyveto.elb_base.converter;

/**
 * Unterstützt die Klassen String, Number
 *
 */
public final class ToIntegerConverter implements ConditionalConverter
{
	public boolean accepts(Object pObject, Class<?> pClass)
	{
		return pObject instanceof String || pObject instanceof Number;
	}

	public Class<?> getTargetType()
	{
		return Integer.class;
	}

	public Object convert(Object pObject, Class<?> pClass, Object pParameter)
	{
		try
		{
			if (pObject instanceof String)
			{
				// parseInt takes an optional sign and decimal digits only; "12.5" or " 12" throws
				// NumberFormatException, which Converter handles.
				return Integer.parseInt((String) pObject);
			}
			else if (pObject instanceof Number)
			{
				// intValue cuts off fractions and wraps wide values: 12.9 gives 12, and Long
				// 4294967297 gives 1.
				return ((Number) pObject).intValue();
			}
			else
			{
				return null;
			}
		}
		catch (ToIntegerConverterFailure e)
		{
			return null;
		}
	}
}
