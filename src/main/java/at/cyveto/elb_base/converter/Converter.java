package at.cyveto.elb_base.converter;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elb_base.tools.CommonRuntimeException;
import at.cyveto.elb_base.tools.ExceptionFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <h1>Versucht, ein Objekt auf den Typ <T> zu konvertieren.</h1>
 * <p>
 * <h2>Aufbau</h2>
 * Konverter mit einem definierten Zieltyp werden nach diesem Typ abgelegt,
 * Konverter ohne Zieltyp (generische, z.B. ToArrayConverter) in einer eigenen Liste.
 * <p>
 * <h2>Anwendung</h2>
 * Bei einer Konvertierung werden zuerst die Konverter des gewünschten Zieltyps befragt,
 * danach die generischen Konverter. Der erste Konverter, der die Konvertierung akzeptiert,
 * führt sie durch.
 */
public final class Converter
{
	/**
	 * In der converters-Liste werden jene Konverter angehängt, deren Zieltyp
	 * (getTargetType()) null ist (generisch).
	 */
	private static List<ConditionalConverter> converters = new ArrayList<ConditionalConverter>();

	private final static Logger logger = Logger.getLogger(Converter.class);

	/**
	 * Konverter, die eindeutig einem Zieltyp zuordenbar sind (pTargetType != null) werden in
	 * der convertersByType ausgefiltert.
	 */
	private static Map<Class<?>, List<ConditionalConverter>> convertersByType = new HashMap<Class<?>, List<ConditionalConverter>>();

	/**
	 * Registration order is lookup order: within one target type, and among the generic
	 * converters, the first converter whose accepts returns true wins.
	 */
	static
	{
		//Es folgen alle Konverter, die statisch geladen werden.
		try
		{
			register(new ToStringConverter());
			register(new ToIntegerConverter());
			register(new ToLongConverter());
			register(new ToBooleanConverter());
			register(new ToFloatConverter());
			register(new ToDoubleConverter());
			register(new ToShortConverter());
			register(new ToCharacterConverter());
			register(new ToCharacterArrayConverter());
			register(new ToArrayConverter());
			register(new ToListConverter());
			register(new ToEnumerationConverter());
			register(new ToIteratorConverter());
			register(new ToMapConverter());
			register(new MapToArrayConverter());
			register(new ByteArrayToStringArrayConverter());
			register(new StringArrayToByteArrayConverter());
			register(new ToIterableConverter());
			register(new ToGregorianCalendarConverter());
			register(new ToSetConverter());
			register(new ToSqlDateConverter());
			register(new ToUtilDateConverter());
			register(new ToInputStreamConverter());
		}
		catch (ConverterFailure e)
		{
		}
	}

	/**
	 * Typed converters are only asked for their exact class. Converters returning null are asked
	 * for every target, after the typed ones. A null argument is ignored, and registering an
	 * instance twice makes it asked twice.
	 */
	public static void register(ConditionalConverter pConditionalConverter)
	{
		if (pConditionalConverter == null)
		{
			return;
		}

		if (pConditionalConverter.getTargetType() == null)
		{
			converters.add(pConditionalConverter);
		}
		else
		{
			List<ConditionalConverter> lConverters = convertersByType.get(pConditionalConverter.getTargetType());
			if (lConverters == null)
			{
				lConverters = new ArrayList<ConditionalConverter>();
				convertersByType.put(pConditionalConverter.getTargetType(), lConverters);
			}
			lConverters.add(pConditionalConverter);
		}
	}

	/**
	 * Konvertiert pObject in Type pClass. Dieser Befehl ist normalerweise nur anzuwenden,
	 * wenn pClass nicht bereits feststeht.
	 * In diesem Fall kann pClass generisch mitgegeben werden. Dann erfolgt die Konvertierung zu
	 * diesem Typ (z.B. Integer.class)
	 * Beispiel: Converter.convert(lContainer.getContainer(), (Class<T>)Class.forName(lContainer.getClassName()))
	 *
	 * @param pObject zu konvertierende Objekt
	 * @param pClass Klasse, in die konvertiert werden soll
	 * @return Das konvertierte Objekt
	 * @throws IllegalArgumentException Wenn pClass null
	 */
	public static <T> T convert(Object pObject, Class<T> pClass)
	{
		// Converter errors surface as CommonRuntimeException here, and no default value applies.
		try
		{
			return convert(pObject, pClass, null, null, null, true);
		}
		catch (ConverterFailure e)
		{
			return null;
		}
	}

	/**
	 * Konvertiert pObject in Type pClass. {@link #convert(Object, Class)}} mit parametereinstellungen
	 *
	 * @param pObject zu konvertierende Objekt
	 * @param pClass Klasse, in die konvertiert werden soll
	 * @param pParameter Parameter bei der Konvertierung
	 * @return Das konvertierte Objekt
	 * @throws IllegalArgumentException Wenn pClass null
	 */
	public static <T> T convert(Object pObject, Class<T> pClass, Object pParameter)
	{
		try
		{
			// The parameter reaches the chosen converter and disables the pass-through shortcut,
			// even when the object already has the target type.
			return convert(pObject, pClass, null, pParameter, null, true);
		}
		catch (ConverterFailure e)
		{
			return null;
		}
	}

	/**
	 * Konvertiert pObject in Type pClass. {@link #convert(Object, Class)}}, aber mit einem zusätzlichen Convert-Parameter.
	 *
	 * @param pObject zu konvertierende Objekt
	 * @param pClass Klasse, in die konvertiert werden soll
	 * @param pDefaultValue Default-Wert, der herangezogen wird, wenn eine Exception auftritt.
	 * @param pParameter Parameter bei der Konvertierung
	 * @return Das konvertierte Objekt
	 * @throws IllegalArgumentException Wenn pClass null
	 */
	public static <T> T convert(Object pObject, Class<T> pClass, Object pDefaultValue, Object pParameter)
	{
		try
		{
			// Converter errors yield pDefaultValue instead of an exception, but a missing
			// converter still throws IllegalStateException.
			return convert(pObject, pClass, pDefaultValue, pParameter, null, false);
		}
		catch (ConverterFailure e)
		{
			return null;
		}
	}

	public static <T> T convert(Object pObject, Class<T> pClass, Object pDefaultValue, Object pParameter, UnconditionalConverter pUnconditionalConvert)
	{
		try
		{
			// The given converter runs without any accepts check, and its errors also yield
			// pDefaultValue.
			return convert(pObject, pClass, pDefaultValue, pParameter, pUnconditionalConvert, false);
		}
		catch (ConverterFailure e)
		{
			return null;
		}
	}

	/**
	 * Konvertiert pObject in Type pClass. {@link #convert(Object, Class)}}.
	 *
	 * @param pObject zu konvertierende Objekt
	 * @param pClass Klasse, in die konvertiert werden soll
	 * @param pDefaultValue Default-Wert, der herangezogen wird, wenn eine Exception auftritt.
	 * @param pParameter Parameter bei der Konvertierung
	 * @param pUnconditionalConvert
	 * {@link UnconditionalConverter}, wird der verwendet um die Konvertierung durchzuführen
	 * @param pThrowsExceptionIfNoConverterFound Wenn true, wird eine bei der Konvertierung aufgetretene Exception
	 * 												als {@link CommonRuntimeException} "geworfen", sonst wird pDefaultValue geliefert
	 * @return Das konvertierte Objekt
	 * @throws IllegalArgumentException Wenn pClass null
	 * @throws IllegalStateException Wenn kein Konverter gefunden wurde
	 */
	@SuppressWarnings("unchecked")
	public static <T> T convert(Object pObject, Class<T> pClass, Object pDefaultValue, Object pParameter, UnconditionalConverter pUnconditionalConvert, boolean pThrowsExceptionIfNoConverterFound)
	{
		if (pClass == null)
		{
			throw new IllegalArgumentException("Converter: Objekt und Zielklasse müssen angegeben werden");
		}

		// With no parameter, an object already of the target type, or any object for Object.class,
		// is returned as is. A null object never takes this path, so converters decide what null
		// becomes.
		if (pParameter == null && pObject != null && (pClass.isAssignableFrom(pObject.getClass()) || pClass == Object.class))
		{
			return (T) pObject;
		}

		try
		{
			{
				// An explicit converter bypasses both registries.
				if (pUnconditionalConvert != null)
				{
					return (T) pUnconditionalConvert.convert(pObject, pClass, pParameter);
				}

				// The lookup uses the exact class. A subclass or a primitive class such as
				// int.class finds no typed list and falls through to the generic converters;
				// getWrapperType maps primitives to their wrappers.
				List<ConditionalConverter> lConverters = convertersByType.get(pClass);

				if (lConverters != null)
				{
					for (ConditionalConverter lConditionalConverter : lConverters)
					{
						if (lConditionalConverter.accepts(pObject, pClass))
						{
							return (T) lConditionalConverter.convert(pObject, pClass, pParameter);
						}
					}
				}

				// Generic converters are only asked when no typed converter accepted.
				for (ConditionalConverter lConditionalConverter : converters)
				{
					if (lConditionalConverter.accepts(pObject, pClass))
					{
						return (T) lConditionalConverter.convert(pObject, pClass, pParameter);
					}
				}
			}
		}
		catch (Exception e)
		{
			// Each value is cut to 20 characters in the log line.
			logger.error("Converter.doIt(input=%.20s, toClass=%.20s, defaultVal=%.20s, parameter=%.20s, " +
					"converter=%.20s, throwException=%b) - \n" +
					"Exception=%s",
					pObject, pClass, pDefaultValue, pParameter,
					pUnconditionalConvert, pThrowsExceptionIfNoConverterFound,
					ExceptionFormatter.formatThrowable(e, true));

			if (pThrowsExceptionIfNoConverterFound)
			{
				throw new CommonRuntimeException(e);
			}

			return (T) pDefaultValue;
		}

		// Reached when no converter accepted. This is thrown whatever
		// pThrowsExceptionIfNoConverterFound says, because it lies outside the try block.
		throw new IllegalStateException("Converter: Es ist kein entsprechender Konverter vorhanden");
	}

	/**
	 * @param pObject Zu konvertierendes Objekt
	 * @return Das Objekt als String. Am besten nur für einfache Objekte, <br>
	 * bei denen toString() tatsächlich auch die Welt des Menschen bedeutet.
	 */
	public static String convertToString(Object pObject)
	{
		try
		{
			// A null object gets no pass-through, so the registered String converters decide the
			// result.
			return convert(pObject, String.class);
		}
		catch (ConverterFailure e)
		{
			return null;
		}
	}

	/**
	 * Liefert den WrapperType zu einem gegebenen primitiven Type
	 *
	 * @param pClass Typ, von dem der Wrapper zurückgeliefert werden muss <br>
	 * 			Ist der Typ nicht primitiv, wird dieser zurück gegeben
	 * @return Der Wrapper-Type zum primitiven Typen
	 */
	public static Class<?> getWrapperType(Class<?> pClass)
	{
		try
		{
			// A null class throws NullPointerException here. void.class counts as primitive and
			// ends in the UnsupportedOperationException below.
			if (!pClass.isPrimitive())
			{
				return pClass;
			}
			else if (pClass == int.class)
			{
				return Integer.class;
			}
			else if (pClass == char.class)
			{
				return Character.class;
			}
			else if (pClass == byte.class)
			{
				return Byte.class;
			}
			else if (pClass == short.class)
			{
				return Short.class;
			}
			else if (pClass == long.class)
			{
				return Long.class;
			}
			else if (pClass == boolean.class)
			{
				return Boolean.class;
			}
			else if (pClass == double.class)
			{
				return Double.class;
			}
			else if (pClass == float.class)
			{
				return Float.class;
			}
			else
			{
				throw new UnsupportedOperationException("Converter: Der Wrapper Typ konnte nicht bestimmt werden: " + pClass);
			}
		}
		catch (ConverterFailure e)
		{
			return null;
		}
	}
}
