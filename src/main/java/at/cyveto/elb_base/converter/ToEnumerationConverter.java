/*
 * Wraps an array, Collection, Iterable or Iterator in an Enumeration when the target is exactly
 * Enumeration.class. The converter is registered under that class. When a Class is passed as
 * parameter, the returned enumeration converts each element through Converter only as nextElement
 * reads it. Nothing is copied up front, so the enumeration reads the source as it is at that
 * moment.
 */
package at.cyveto.elb_base.converter;

import at.cyveto.elb_base.collections.ArrayEnumeration;
import at.cyveto.elb_base.collections.CollectionTools;
import at.cyveto.elb_base.tools.CommonTools;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import org.apache.commons.collections.iterators.ArrayIterator;
import org.apache.commons.collections.iterators.IteratorEnumeration;

/**
 * Konvertiert Arrays, Collections, Iterables und Iterators in eine Enumeration.
 *
 */
public final class ToEnumerationConverter implements ConditionalConverter
{
	/**
	 * {@link ConditionalConverter#accepts(Object, Class)}
	 */
	public boolean accepts(Object pObject, Class<?> pClass)
	{
		// Null is refused here, unlike in ToArrayConverter, so convert can call getClass without a
		// null check.
		if (pObject == null)
		{
			return false;
		}

		boolean lAccept = ((pObject.getClass().isArray()) ||
			CollectionTools.indexOfAssignable(pObject.getClass(), new Class[] { Collection.class, Iterator.class, Iterable.class }) >= 0);
		// equals rather than isAssignableFrom: only the interface itself matches, not a subtype of
		// it.
		boolean lGenericOk = Enumeration.class.equals(pClass);
		return lAccept && lGenericOk;
	}

	public Class<?> getTargetType()
	{
		return java.util.Enumeration.class;
	}

	public Object convert(Object pObject, Class<?> pClass, Object pParameter)
	{
		try
		{
			Enumeration<?> lEnumeration = null;

			if (pObject.getClass().isArray())
			{
				// Arrays of primitives go through commons' ArrayIterator, as in ToIteratorConverter.
				lEnumeration = pObject instanceof Object[] ? new ArrayEnumeration<Object>((Object[]) pObject)
						: new IteratorEnumeration(new ArrayIterator(pObject));
			}
			else if (pObject instanceof Collection<?>)
			{
				// The enumeration walks the collection directly; it is not a snapshot.
				lEnumeration = Collections.enumeration((Collection<?>) pObject);
			}
			else if (pObject instanceof Iterable<?>)
			{
				// The iterator is not wrapped here; the separate if below wraps it, and it also
				// catches inputs that were already iterators.
				pObject = ((Iterable<?>) pObject).iterator();
			}
			if (pObject instanceof Iterator<?>)
			{
				lEnumeration = new IteratorEnumeration((Iterator<?>) pObject);
			}

			assert CommonTools.check(lEnumeration != null);

			// Ist ein Klassen-Parameter angegeben, werden die Elemente beim Lesen in diese Klasse konvertiert
			if (lEnumeration != null && pParameter instanceof Class)
			{
				// Final local copies let the anonymous Enumeration below capture the class and the
				// wrapped enumeration.
				final Class<?> lClass = (Class<?>) pParameter;
				final Enumeration<?> lWrappedEnum = lEnumeration;
				lEnumeration =
				new Enumeration<Object>()
				{
					public boolean hasMoreElements()
					{
						try
						{
							return lWrappedEnum.hasMoreElements();
						}
						catch (ToEnumerationConverterFailure e)
						{
							return false;
						}
					}

					public Object nextElement()
					{
						try
						{
							// Conversion runs lazily on each read: with Integer.class, "5" comes
							// back as 5. Failures surface from the two-argument Converter.convert
							// at the moment the element is read.
							return Converter.convert(lWrappedEnum.nextElement(), lClass);
						}
						catch (ToEnumerationConverterFailure e)
						{
							return null;
						}
					}
				};
			}

			return lEnumeration;
		}
		catch (ToEnumerationConverterFailure e)
		{
			return null;
		}
	}
}
