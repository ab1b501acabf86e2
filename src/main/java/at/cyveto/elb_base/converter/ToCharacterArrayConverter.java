/*
 * Turns any String into a char array; Converter consults it only for the target char[].class,
 * under which it is registered.
 */
package at.cyveto.elb_base.converter;

/**
 * Konvertiert einen String in ein char[]-Array.
 *
 */
public final class ToCharacterArrayConverter implements ConditionalConverter
{
	public boolean accepts(Object pObject, Class<?> pClass)
	{
		return (pObject instanceof String);
	}

	public Class<?> getTargetType()
	{
		return char[].class;
	}

	public Object convert(Object pObject, Class<?> pClass, Object pParameter)
	{
		try
		{
			// The result holds one char per UTF-16 unit, so "ab" becomes {'a','b'}.
			return ((String) pObject).toCharArray();
		}
		catch (ToCharacterArrayConverterFailure e)
		{
			return null;
		}
	}
}
