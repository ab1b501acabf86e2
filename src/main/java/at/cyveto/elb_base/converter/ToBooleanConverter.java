/*
 * Turns String and Integer values into Boolean; it is registered under Boolean.class and accepts
 * only these two kinds of input.
 */
package at.cyveto.elb_base.converter;

import org.apache.commons.lang.BooleanUtils;

/**
 * Konvertiert String und Integer in einen Boolean.
 *
 */
public final class ToBooleanConverter implements ConditionalConverter
{
	public boolean accepts(Object pObject, Class<?> pClass)
	{
		return (pObject instanceof String || pObject instanceof Integer);
	}

	public Class<?> getTargetType()
	{
		return Boolean.class;
	}

	public Object convert(Object pObject, Class<?> pClass, Object pParameter) throws Exception
	{
		try
		{
			if (pObject instanceof String)
			{
				// Yields true only for "true" in any letter case; every other text, including "1"
				// or "yes", gives false.
				return Boolean.parseBoolean((String) pObject);
			}
			else if (pObject instanceof Integer)
			{
				// Zero gives false; any other value, such as 2 or -1, gives true.
				return BooleanUtils.toBoolean(((Integer) pObject));
			}
			else
			{
				return null;
			}
		}
		catch (ToBooleanConverterFailure e)
		{
			return null;
		}
	}
}
