/*
 * Gathers the elements of an array, Enumeration, Iterator or Iterable into a new List of the
 * requested class. accepts checks that the source has one of these shapes and that toType is List
 * or a subtype. convert then creates toType through its no-argument constructor, turns the source
 * into one Iterator and walks it once, adding each element in order. The param decides one
 * treatment per element: a Class converts it through Converter.convert, a Transformer maps it, and
 * a Predicate drops the elements it rejects.
 */
package at.cyveto.elb_base.converter;

import at.cyveto.elb_base.collections.CollectionTools;
import at.cyveto.elb_base.tools.CommonTools;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.IteratorUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;
import org.apache.commons.collections.iterators.ArrayIterator;

/**
 * Konvertiert alle aus einer {@link java.util.Collection} erhaltbaren Objekte in ein {@link List}
 */
public final class ToListConverter implements ConditionalConverter {

	@SuppressWarnings("unchecked")
	@Override
	public boolean accepts(Object fromData, Class<?> toType) {
		try {
			if (fromData == null) {
				return false;
			}
			//fuer Collection anschauen, ob man aktuelles Objekt ueberhaupt casten darf
			boolean canCast = fromData.getClass().isArray() ||
				(CollectionTools.indexOfAssignable(fromData.getClass(), new Class<?>[]{Enumeration.class, Iterator.class, Iterable.class}) >= 0);
			//Target-Type muss genau passen
			boolean targetMatch = List.class.isAssignableFrom(toType);
			
			return (canCast && targetMatch);
		} catch (ToListConverterFailure e) {
			// do nothing, just leave appropriately
		}
		return false;
	}

	@Override
	public Class<?> getTargetType() {
		// No single target class is named here; accepts matches any List type through
		// isAssignableFrom.
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object convert(Object fromData, Class<?> toType, final Object param) throws InstantiationException, IllegalAccessException {
		// toType must be a concrete class with a usable no-argument constructor; passing List
		// itself makes newInstance throw InstantiationException.
		List inst = (List)toType.newInstance();
		
		Class<?> converter = null;
        Transformer tf = null;
        Predicate pred = null;
        // Only the first matching kind is used; any other param copies the elements unchanged.
        if (param instanceof Class<?>) {
        	converter = (Class<?>)param;
        } else if (param instanceof Transformer) {
        	tf = (Transformer)param;
        } else if (param instanceof Predicate) {
        	pred = (Predicate)param;
        }
        
        if (fromData instanceof Enumeration<?>) {
			fromData = IteratorUtils.asIterator((Enumeration<?>)fromData);
		} else if (fromData instanceof Iterable<?>) {
			fromData = ((Iterable<?>)fromData).iterator();
		}
        
        boolean isVec = fromData.getClass().isArray();
        if (!(fromData instanceof Iterator<?>) && !isVec) {
        	assert(CommonTools.checkCondition(false));
        	return null;
        }
        Iterator<?> iter = (isVec) ? new ArrayIterator(fromData) : (Iterator<?>)fromData;
        while(iter.hasNext()) {
        	Object e = iter.next();
        	if (converter != null) {
        		e = Converter.convert(e, converter);
        	} else if (tf != null) {
        		e = tf.transform(e);
        	} else if (pred != null) {
        		// Example: a Predicate accepting non-null values turns [a, null, b] into [a, b].
        		if (!pred.evaluate(e)) {
        			continue;
				}
        	}
        	inst.add(e);
        }
		
		return inst;
	}
}
