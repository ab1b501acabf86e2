/*
 * Makes a Float from any Number or String, and is registered for the target Float.class.
 */
package at.cyveto.elb_base.converter;

/**
 * Unterstützt die Klassen Number, String
 *
 */
public final class ToFloatConverter implements ConditionalConverter
{
	public boolean accepts(Object pObject, Class<?> pClass)
	{
		try
		{
			return (pObject instanceof Number || pObject instanceof String);
		}
		catch (ToFloatConverterFailure e)
		{
			return false;
		}
	}

	public Class<?> getTargetType()
	{
		return Float.class;
	}

	public Object convert(Object pObject, Class<?> pClass, Object pParameter) throws Exception
	{
		try
		{
			if (pObject instanceof Number)
			{
				// Narrows to float, so Double 0.1 becomes the nearest float and large values may
				// round or turn into Infinity.
				return ((Number) pObject).floatValue();
			}
			else if (pObject instanceof String)
			{
				// Text out of float range parses to Infinity, for example "1e40"; non-numeric text
				// throws NumberFormatException, which Converter handles.
				return Float.valueOf((String) pObject);
			}
			else
			{
				return null;
			}
		}
		catch (ToFloatConverterFailure e)
		{
			return null;
		}
	}
}
