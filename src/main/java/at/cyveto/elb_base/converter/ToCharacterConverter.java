/*
 * Makes a Character from a one-character String or from any Number, and is registered for the
 * target Character.class.
 */
package at.cyveto.elb_base.converter;

/**
 * Akzeptiert String, das ein Zeichen enthält
 * oder eine Zahl.
 *
 */
public final class ToCharacterConverter implements ConditionalConverter
{
	public boolean accepts(Object pObject, Class<?> pClass)
	{
		// && binds tighter than ||, so a String of length 1 or any Number passes; "ab" is refused,
		// and Converter then tries the generic converters.
		return pObject instanceof String && ((String) pObject).length() == 1 ||
			pObject instanceof Number;
	}

	public Class<?> getTargetType()
	{
		return Character.class;
	}

	public Object convert(Object pObject, Class<?> pClass, Object pParameter)
	{
		if (pObject instanceof String)
		{
			return ((String) pObject).charAt(0);
		}
		else if (pObject instanceof Number)
		{
			// The int is cut to 16 bits: 65 gives 'A', 65.9 gives 'A' as well, and 65601 (65536 +
			// 65) also gives 'A'.
			return (char) ((Number) pObject).intValue();
		}
		else
		{
			return null;
		}
	}
}
