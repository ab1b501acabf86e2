package at.cyveto.elb_base.converter;

/**
 * Unterstützt die Klassen String, Number
 *
 */
public final class ToLongConverter implements ConditionalConverter
{
	public boolean accepts(Object pObject, Class<?> pClass)
	{
		// pClass is ignored. Null is rejected, as it is neither a String nor a Number.
		return pObject instanceof String || pObject instanceof Number;
	}

	public Class<?> getTargetType()
	{
		return Long.class;
	}

	public Object convert(Object pObject, Class<?> pClass, Object pParameter)
	{
		if (pObject instanceof String)
		{
			// parseLong rejects spaces and decimals by throwing NumberFormatException.
			return Long.parseLong((String) pObject);
		}
		else if (pObject instanceof Number)
		{
			// Fractions are cut off: 2.7 gives 2.
			return ((Number) pObject).longValue();
		}
		return null;
	}
}
