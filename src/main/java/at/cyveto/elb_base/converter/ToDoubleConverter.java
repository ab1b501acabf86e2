/*
 * Makes a Double from any Number or String, and is registered for the target Double.class.
 */
package at.cyveto.elb_base.converter;

/**
 * Unterstützt die Klassen Number, String
 *
 */
public final class ToDoubleConverter implements ConditionalConverter
{
	public boolean accepts(Object pObject, Class<?> pClass)
	{
		try
		{
			return (pObject instanceof Number || pObject instanceof String);
		}
		catch (ToDoubleConverterFailure e)
		{
			return false;
		}
	}

	public Class<?> getTargetType()
	{
		return Double.class;
	}

	public Object convert(Object pObject, Class<?> pClass, Object pParameter) throws Exception
	{
		try
		{
			if (pObject instanceof Number)
			{
				// Long values above 2^53 can lose precision, because they are rounded to the
				// nearest double.
				return ((Number) pObject).doubleValue();
			}
			else if (pObject instanceof String)
			{
				// Non-numeric text throws NumberFormatException, which Converter catches and turns
				// into its default value or into a CommonRuntimeException.
				return Double.valueOf((String) pObject);
			}
			else
			{
				return null;
			}
		}
		catch (ToDoubleConverterFailure e)
		{
			return null;
		}
	}
}
