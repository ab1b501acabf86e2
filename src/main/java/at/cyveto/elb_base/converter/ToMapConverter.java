package at.cyveto.elb_base.converter;

import at.cyveto.elb_base.bo.TwoVals;
import at.cyveto.elb_base.tools.CommonTools;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.collections.IteratorUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;
import org.apache.commons.collections.iterators.ArrayIterator;

/**
 * Konvertiert alle aus einer {@link java.util.Collection} erhaltbaren Objekte in eine {@link Map}
 */
public final class ToMapConverter implements ConditionalConverter {

	@SuppressWarnings("unchecked")
	@Override
	public boolean accepts(Object fromData, Class<?> toType) {
		
		boolean canCast = false;
		// Null input or a non-Map target is never accepted.
		if ((fromData != null) && Map.class.isAssignableFrom(toType)) {
			if (fromData.getClass().isArray()) {
				// Only element 0 is inspected. Further elements are checked in convert, and an
				// empty array passes only by its component type.
				if (Array.getLength(fromData) > 0 && Array.get(fromData, 0) != null && Array.get(fromData, 0).getClass().isArray()
					&& Array.getLength(Array.get(fromData, 0)) == 2){
					//eindimensionales Array aus Arrays der Laenge 2
					canCast = true;
				}else if (fromData.getClass().getComponentType().equals(TwoVals.class) || fromData.getClass().getComponentType().equals(Map.Entry.class)){
					//eindimensionales Array aus TwoVals bzw. Map.Entry
					canCast = true;
				}		
			} else {
				// Iterables, enumerations and iterators are accepted without looking at their
				// elements.
				canCast = (fromData instanceof Iterable || fromData instanceof Enumeration || fromData instanceof Iterator);
			}
		}
		return canCast;
	}

	@Override
	public Class<?> getTargetType() {
		return null;
	}

	/**
	 * Fuellt die Map mit Key/Value Paaren, sofern diese in Form von Arrays der Laenge 2, TwoVals oder Map.Entry in fromData enthalten sind.
	 * <br>param steuert, wie mit den einzelnen Values innerhalb der Paare verfahren wird.
	 * <br>Als param wird entweder ein Class-Objekt erwartet, in dessen Typ die Values konvertiert werden,
	 * <br>oder ein Transformer Objekt fuer vielseitigere Transformationen,
	 * <br>oder ein Predicate Objekt fuer das Filtern von Daten. 
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object convert(Object fromData, Class<?> toType, final Object param) throws Exception {
		// toType must be a concrete Map class with a no-argument constructor.
		Map inst = (Map)toType.newInstance();
		Class<?> converter = null;
        Transformer tf = null;
        Predicate pred = null;
        // param acts on values only, and keys are always put unchanged. A Predicate drops every
        // pair whose value it rejects.
        if (param instanceof Class<?>) {
        	converter = (Class<?>) param;
        } else if (param instanceof Transformer) {
        	tf = (Transformer)param;
        } else if (param instanceof Predicate) {
        	pred = (Predicate)param;
        }
		
		if (fromData instanceof Enumeration<?>) {
			fromData = IteratorUtils.asIterator((Enumeration<?>)fromData);
		} else if (fromData instanceof Iterable<?>) {
			fromData = ((Iterable<?>)fromData).iterator();
		} else if (fromData.getClass().isArray()) {
			fromData = new ArrayIterator(fromData);
		}
		// If fromData is none of these kinds, the empty map is returned.
		if (fromData instanceof Iterator<?>) {
			
			for(Iterator iter = (Iterator<?>)fromData; iter.hasNext(); ) {
				Object e = iter.next();
				Object key = null;
				Object value = null;
				// TwoVals is checked first, then any array of length 2, then Map.Entry. For
				// example, {"a", 1} gives key "a" and value 1.
				if (e instanceof TwoVals<?,?>) {
					key = ((TwoVals<?,?>)e).getValue();
					value = ((TwoVals<?,?>)e).getSecond();
				} else if (e.getClass().isArray() && Array.getLength(e) == 2) {
					key = Array.get(e, 0);
					value = Array.get(e, 1);
				} else if (e instanceof Map.Entry<?,?>) {
					key = ((Map.Entry<?,?>)e).getKey();
					value = ((Map.Entry<?,?>)e).getValue();
				} else {
					// Any other element aborts the whole conversion with null, and pairs already
					// put are lost.
					assert(CommonTools.checkCondition(false));
					return null;
				}
	        	if (converter != null) {
        			value = Converter.convert(value, converter);
        		} else if (tf != null) {
        			value = tf.transform(value);
        		} else if (pred != null) {
        			if (!pred.evaluate(value)) {
        				continue;
					}
        		}
				// For a duplicate key, the later pair overwrites the earlier one.
				inst.put(key, value);
			}
		}
		return inst;
	}
}
