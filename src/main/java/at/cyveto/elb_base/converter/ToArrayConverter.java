/*
 * Converts null, arrays, collections, enumerations, iterators and iterables into an array of the
 * requested array class. Because its target type is null, Converter keeps it in the generic list
 * and asks it only after the type-specific converters. convert first turns every non-collection
 * input into a collection. It then copies the elements into a new array of the target component
 * type. Each element may first be changed by a Transformer parameter, and it goes back through
 * Converter when it does not already fit the boxed component type.
 */
package at.cyveto.elb_base.converter;

import at.cyveto.elb_base.collections.CollectionTools;
import at.cyveto.elb_base.collections.IteratorIterable;
import at.cyveto.elb_base.tools.CommonTools;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import org.apache.commons.collections.EnumerationUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.collections.iterators.ArrayIterator;

/**
 * <p>Konvertiert Arrays, Collections, Enumerations, Iterators und Iterables in ein Array des gewünschten Types.</P>
 */
public final class ToArrayConverter implements ConditionalConverter
{
	/**
	 * {@link ConditionalConverter#accepts(Object, Class)}
	 */
	public boolean accepts(Object pObject, Class<?> pClass)
	{
		// null wird ebenfalls akzeptiert und bei der Konvertierung zu null
		boolean lAccept = ((pObject == null) ||
			CollectionTools.indexOfAssignable(pObject.getClass(), new Class[] { Collection.class, Enumeration.class, Iterator.class, Iterable.class }) >= 0 ||
			pObject.getClass().isArray());

		// Both conditions must hold: a List with target String[].class is accepted, but a List
		// with target List.class is not; null input with an array target is accepted.
		return lAccept && pClass.isArray();
	}

	public Class<?> getTargetType()
	{
		return null;
	}

	public Object convert(Object pObject, Class<?> pClass, Object pParameter)
	{
		if (pObject == null)
		{
			return null;
		}

		// Anything that is neither a Collection nor an array is first normalised into a
		// collection, so the copy loop below handles only two shapes.
		if (!isCollectionOrArray(pObject))
		{
			if (pObject instanceof Iterable<?>)
			{
				// An Iterable becomes its iterator here, so the following branch treats it like
				// any other iterator.
				pObject = ((Iterable<?>) pObject).iterator();
			}

			if (pObject instanceof Iterator<?>)
			{
				pObject = Converter.convert(pObject, ArrayList.class);
			}
			else if (pObject instanceof Enumeration<?>)
			{
				pObject = EnumerationUtils.toList((Enumeration<?>) pObject);
			}
		}

		if (isCollectionOrArray(pObject))
		{
			boolean lIsArray = pObject.getClass().isArray();
			Class<?> lComponentType = pClass.getComponentType();
			// The result length comes from the array length or the collection size, so an
			// int[]{1,2,3} with target Integer[].class gives an Integer[3].
			Object lResult = Array.newInstance(lComponentType, lIsArray ? Array.getLength(pObject) : ((Collection<?>) pObject).size());

			int i = 0;
			// Primitive component types map to their wrapper class so that the assignability check
			// below sees boxed elements: for int[] the check uses Integer.class.
			Class<?> lRealComponentType = Converter.getWrapperType(lComponentType);
			// Arrays are walked through commons ArrayIterator, so primitive arrays are read
			// element by element as boxed values.
			for (Object lRawObject : (lIsArray ? IteratorIterable.of(new ArrayIterator(pObject)) : (Collection<?>) pObject))
			{
				Object lObject = lRawObject;
				if (pParameter instanceof Transformer)
				{
					lObject = ((Transformer) pParameter).transform(lObject);
				}
				// Null elements and elements that already fit are stored unchanged; others go
				// through Converter, so "7" copied into Integer[] becomes 7 via
				// ToIntegerConverter.
				if (lObject != null && !lRealComponentType.isAssignableFrom(lObject.getClass()))
				{
					lObject = Converter.convert(lObject, lRealComponentType);
				}

				Array.set(lResult, i++, lObject);
			}

			return lResult;
		}
		else
		{
			assert CommonTools.check(false);
			return null;
		}
	}

	private static boolean isCollectionOrArray(Object pObject)
	{
		// Dereferences pObject, which is why convert returns early for null before calling it.
		return pObject instanceof Collection<?> || pObject.getClass().isArray();
	}
}
