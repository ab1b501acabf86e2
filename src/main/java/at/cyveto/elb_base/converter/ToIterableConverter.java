package at.cyveto.elb_base.converter;

import at.cyveto.elb_base.collections.CollectionTools;
import at.cyveto.elb_base.collections.IteratorIterable;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Konvertiert alle in einer Collection-Hierarchie erhaltbaren Objekte in ein
 * <code>java.lang.Iterable</code>, realisiert durch {@link IteratorIterable}.
 */
public final class ToIterableConverter implements ConditionalConverter {

	@Override
	public boolean accepts(Object fromData, Class<?> toType) {
		try {
			if (fromData == null) {
				return false;
			}
			//fuer Collection anschauen, ob man aktuelles Objekt ueberhaupt casten darf
			boolean canCast = fromData.getClass().isArray() ||
				(CollectionTools.indexOfAssignable(fromData.getClass(), new Class<?>[]{Collection.class, Enumeration.class, Iterable.class, Iterator.class}) >= 0);
			//Target-Type muss genau passen
			boolean targetMatch = (Iterable.class.equals(toType));
			
			// Accepts arrays, collections, enumerations, iterables and iterators, but only when
			// the target is exactly Iterable, not a subtype of it.
			return (canCast && targetMatch);
		} catch (ToIterableConverterFailure e) {
			// do nothing, just leave appropriately
		}
		return false;
	}

	@Override
	public Class<?> getTargetType() {
		return Iterable.class;
	}

	@Override
	public Object convert(Object fromData, Class<?> toType, Object parameter) {
		Object result = null;
		try {
			/*
			 *  zuerst in einen Iterator konvertieren, dann als Iterable verpacken
			 */
			Object temp = Converter.convert(fromData, Iterator.class, parameter);
			// Goes through the Iterator conversion first, with parameter passed on unchanged, and
			// then wraps the resulting iterator.
			result = IteratorIterable.of((Iterator<?>)temp);
		} catch (ToIterableConverterFailure e) {
			// do nothing, just leave appropriately
		}
		
		return result;
	}
}
