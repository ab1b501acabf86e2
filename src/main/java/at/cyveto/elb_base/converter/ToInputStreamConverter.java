/*
 * Builds an in-memory ByteArrayInputStream from a String, a String array or a boxed Byte array,
 * and is registered for the target InputStream.class. Strings are encoded with the platform
 * default charset. Array elements are joined with a newline after each one.
 */
package at.cyveto.elb_base.converter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 *
 * Unterstützt die Klassen String, String[] sowie Byte[]
 *
 */
public final class ToInputStreamConverter implements ConditionalConverter
{
	public boolean accepts(Object pObject, Class<?> pClass)
	{
		try
		{
			// Only the boxed Byte[] is accepted; a primitive byte[] does not match instanceof
			// Byte[].
			return (pObject instanceof String || pObject instanceof String[] || pObject instanceof Byte[]);
		}
		catch (ToInputStreamConverterFailure e)
		{
			return false;
		}
	}

	public Class<?> getTargetType()
	{
		return InputStream.class;
	}

	public Object convert(Object pObject, Class<?> pClass, Object pParameter) throws Exception
	{
		if (pObject instanceof String)
		{
			// getBytes() without an argument uses the platform default charset, so the bytes of
			// non-ASCII text depend on the JVM settings.
			return new ByteArrayInputStream(((String) pObject).getBytes());
		}
		else if (pObject instanceof String[])
		{
			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < ((String[]) pObject).length; i++) {
				sb.append(((String[]) pObject)[i]);
				// A newline follows every element, including the last: {"a","b"} gives "a\nb\n",
				// and a null element is appended as the text "null".
				sb.append('\n');
			}

			return new ByteArrayInputStream(sb.toString().getBytes());
		}
		else if (pObject instanceof Byte[])
		{
			byte[] lBytes = new byte[((Byte[]) pObject).length];

			for (int i = 0; i < ((Byte[]) pObject).length; i++) {
				// Each Byte is unboxed here, so a null element throws NullPointerException.
				lBytes[i] = ((Byte[]) pObject)[i];
			}

			return new ByteArrayInputStream(lBytes);
		}
		else
		{
			return null;
		}
	}
}
