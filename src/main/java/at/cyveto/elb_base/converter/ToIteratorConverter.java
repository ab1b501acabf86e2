package at.cyveto.elb_base.converter;

import at.cyveto.elb_base.collections.CollectionTools;
import at.cyveto.elb_base.tools.CommonTools;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import org.apache.commons.collections.IteratorUtils;
import org.apache.commons.collections.iterators.ArrayIterator;
import org.apache.commons.collections.iterators.EmptyIterator;

/**
 * Konvertiert alle aus einer {@link Collection} erhaltbaren Objekte in einen {@link Iterator}
 */
public final class ToIteratorConverter implements ConditionalConverter {

	@SuppressWarnings("unchecked")
	@Override
	public boolean accepts(Object fromData, Class<?> toType) {
		
		if (fromData == null) {
			return false;
		}
		
		//fuer Collection anschauen, ob man aktuelles Objekt ueberhaupt casten darf
		boolean canCast = fromData.getClass().isArray() ||
			(CollectionTools.indexOfAssignable(fromData.getClass(), new Class<?>[]{Collection.class, Enumeration.class, Iterable.class}) >= 0);
		//Target-Type muss genau passen
		boolean targetMatch = (Iterator.class.equals(toType));
		
		// Unlike the Iterable converter, an Iterator input is not accepted here. The target must
		// be exactly Iterator.
		return (canCast && targetMatch);
	}

	@Override
	public Class<?> getTargetType() {
		return Iterator.class;
	}

	@Override
	public Object convert(Object fromData, Class<?> toType, Object parameter)  {
		Object result = null;
		try {
			// Null input yields the shared empty iterator rather than null, though accepts already
			// rejects null.
			if (fromData == null) {
				result = EmptyIterator.INSTANCE;
			} else {
				Iterator<?> tempIter = null;
				// Arrays are tested first, so primitive arrays are iterated as well. Collection
				// and Iterable both end in iterator().
				if (fromData.getClass().isArray()) {
					tempIter = new ArrayIterator(fromData);	
				} else if (fromData instanceof Collection) {
					tempIter = ((Collection<?>)fromData).iterator();
				} else if (fromData instanceof Iterable) {
					tempIter = ((Iterable<?>)fromData).iterator();
				} else if (fromData instanceof Enumeration) {
					tempIter = IteratorUtils.asIterator((Enumeration<?>)fromData);
				}
				
				assert(CommonTools.checkCondition(tempIter != null));
				
				// A Class parameter wraps the source so that each element is converted to that
				// type only when next() reads it. No list is built.
				if (tempIter != null && (parameter instanceof Class<?>)) {
					/*
					 * wenn Konversion durchgefuehrt werden soll, wird jedes Element erst beim
					 * Iterieren einzeln konvertiert, ohne eine Liste zu erzeugen.
					 */
					final Iterator<?> srcIter = tempIter;
					final Class<?> eleType = (Class<?>)parameter;
					tempIter = new Iterator<Object>() {
						@Override
						public boolean hasNext() {
							try{
								return srcIter.hasNext();
							} catch (ToIteratorConverterFailure e) {
								// do nothing, just leave appropriately
							}
							return false;
						}

						@Override
						public Object next() {
							try{
								Object retVal = Converter.convert(srcIter.next(), eleType);
								return retVal;
							} catch (ToIteratorConverterFailure e) {
								// do nothing, just leave appropriately
							}
							return null;
						}

						// Removal is passed through to the source iterator, so it changes the
						// underlying collection.
						@Override
						public void remove() {
							try{
								srcIter.remove();
							} catch (ToIteratorConverterFailure e) {
								// do nothing, just leave appropriately
							}
						}
					};
				}
				result = tempIter;
			}
		} catch (ToIteratorConverterFailure e) {
			// do nothing, just leave appropriately
		}
		
		// Stays null if fromData is none of the handled kinds.
		return result;
	}
}
