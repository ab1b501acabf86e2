package at.cyveto.elb_base.converter;

import at.cyveto.elb_base.collections.CollectionTools;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * Konvertiert alle aus einer {@link Collection} erhaltbaren Objekte in ein {@link Set}
 */
public final class ToSetConverter implements ConditionalConverter {

	@SuppressWarnings("unchecked")
	@Override
	public boolean accepts(Object fromData, Class<?> toType) {
		if (fromData == null) {
			return false;
		}
		//fuer Collection anschauen, ob man aktuelles Objekt ueberhaupt casten darf
		boolean canCast = fromData.getClass().isArray() ||
			(CollectionTools.indexOfAssignable(fromData.getClass(), new Class<?>[]{Enumeration.class, Iterator.class, Iterable.class}) >= 0);
		//Target-Type muss genau passen
		boolean targetMatch = Set.class.isAssignableFrom(toType);
		
		return (canCast && targetMatch);
	}

	@Override
	public Class<?> getTargetType() {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object convert(Object fromData, Class<?> toType , Object parameter) throws InstantiationException, IllegalAccessException {
		Set inst = (Set)toType.newInstance();
		
		// Collections are added directly and parameter is ignored. Other inputs first become a
		// LinkedList through the List conversion, where parameter applies.
		Collection tempCol = (fromData instanceof Collection) ? (Collection)fromData :
			(Collection)Converter.convert(fromData, LinkedList.class, parameter); 
		// Duplicates collapse according to the target Set's own equality.
		inst.addAll(tempCol);
		
		return inst;
	}
}
