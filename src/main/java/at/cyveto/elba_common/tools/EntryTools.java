package at.cyveto.elba_common.tools;

import at.grz.core.Variant;
import at.grz.core.VariantTools;
import at.grz.kernel.AbstractEntryPropDesc;
import at.grz.kernel.Entry;
import at.grz.kernel.EntryDescriptor;
import at.grz.kernel.EntryList;
import at.grz.kernel.EntryManager;
import at.grz.kernel.IgnoreFor;
import at.grz.kernel.NoSuchEntryPropException;
import at.grz.kernel.persistence.CancelFetchingException;
import at.grz.kernel.persistence.FetchHandler;
import at.cyveto.elb_base.BaseConstants;
import at.cyveto.elb_base.collections.CollectionTools;
import at.cyveto.elb_base.collections.GenericCollectionsGenerator;
import at.cyveto.elb_base.converter.Converter;
import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elb_base.tools.StringTools;
import at.cyveto.elb_base.tools.ThreadSafeDateFormat;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.PredicateUtils;
import org.apache.commons.collections.Transformer;

/**
 * Werkzeugklasse rund um Entity-Objekte
 */
public final class EntryTools {
	private static final Logger logger = Logger.getLogger(EntryTools.class);

	/**
	 * Setzt eine Property auf den übergebenen Wert bei einer Liste an Entries.
	 * 
	 * @param entries     Liste der Entries
	 * @param propName    Name der Property, die gesetzt werden soll
	 * @param propValue   Neuer Wert für die Property
	 */
	@SuppressWarnings("unchecked")
	public static void setPropertyForEntries(List<? extends Entry> entries, String propName, Object propValue) {
		// A ParseException ends the loop silently: entries before the failing one keep the new
		// value, and the rest stay unchanged.
		try {
			Class entryClass = null;
			AbstractEntryPropDesc entryPropDesc = null;
			
			Iterator<? extends Entry> it = entries.iterator();
			while (it.hasNext()) {
				Entry entry = (Entry) it.next();
				// The property descriptor is looked up again only when the entry class differs
				// from the previous entry's class, so a list of one class needs a single lookup.
				if (entryClass == null || entryClass != entry.getClass() || entryPropDesc == null) {
					entryClass = entry.getClass();
					entryPropDesc = EntryManager.getEntryPropDescFor(entry, propName);
				}
				
				entryPropDesc.setProperty(entry, propValue);
			}
		} catch (ParseException e) {
			return;
		}
	}
	
	/**
	 * Returns true only if no checked property exceeds its precision. A null entry or a class
	 * without a descriptor also counts as valid. Only persistent, never-ignored properties of data
	 * type 11 with a precision above 0 are checked, and their value must be a String. Example:
	 * precision 10 and a 12-character value gives a logged error and false.
	 */
	public static boolean checkFieldLengths(Entry entry) {
		try {
			boolean result = true;
			
			if (entry != null) {
				EntryDescriptor ed = EntryManager.getEntryDescriptorUncheckedFor(entry);
				if (ed != null) {
					Enumeration<?> e = ed.getDescriptors();
					while (e.hasMoreElements()) {
						AbstractEntryPropDesc propDesc = (AbstractEntryPropDesc) e.nextElement();
						if (propDesc.isPersistent() && propDesc.getIgnoreFor() == IgnoreFor.NOTHING && 
								propDesc.getPrecision() > 0 && propDesc.getDataType() == 11) {
							String value = (String) propDesc.getProperty(entry);
							if (value != null && value.length() > propDesc.getPrecision()) {
								String attrName = ed.getTableName() + "." + propDesc.getDbAttr();
								logger.error("Datenbankfeldlänge überschritten: (" + value + ") -> " + value.length() + 
										" Zeichen \nFür " + attrName + " sind nur " + propDesc.getPrecision() + 
										" Zeichen erlaubt.");
								// Keeps looping instead of returning, so every overlong field of
								// the entry is logged.
								result = false;
							}
						}
					}
				}
			}
			
			return result;
		} catch (ParseException e) {
			return false;
		}
	}
	
	/**
	 * Prüft, ob ein Entry-Objekt ein bestimmtes Wertemuster aufweist - also in bestimmten Properties bestimmte Werte hat
	 * 
	 * @param entry   Das zu überprüfende Entry
	 * @param properties  Liste an Property-Namen, die überprüft werden sollen
	 * @param values      Liste an Werten, mit denen die Properties verglichen werden
	 */
	public static boolean matches(Entry entry, String[] properties, Object[] values) {
		// properties[i] is compared with values[i], so values must be at least as long as
		// properties. An empty properties array yields true.
		boolean result = true;
		EntryDescriptor ed = EntryManager.getEntryDescriptorFor(entry);
		int i = 0;
		// Stops at the first mismatch, because result can no longer become true.
		while (result && i < properties.length) {
			AbstractEntryPropDesc propDesc = ed.getEntryPropDesc(properties[i]);
			Object entryValue = propDesc.getProperty(entry);
			Object testValue = values[i];
			result &= CollectionTools.deepEquals(entryValue, testValue);
			i++;
		}
		
		if (logger.isTraceEnabled())
			logger.traceFormat("EntryTools.compare(\n\t PropertySupport obj1=%s, \n\t int[] propIndices=%s, \n\t Object[] propValues=%s): ->\n\t Return-Value(boolean)=%b", entry, Converter.convert(properties, String.class), Converter.convert(values, String.class), result);

		return result;
	}

	/**
	 * A null or empty map leaves target untouched. Keys are used through toString() as property
	 * names.
	 */
	public static void copyFromMap(Map<?, ?> src, Entry target, boolean checks) {
		if (src == null || src.size() < 1) {
			if (logger.isDebugEnabled())
				logger.debug("EntryTools.copy: no values");
			return;
		}

		EntryDescriptor ed = EntryManager.getEntryDescriptorFor(target);

		Iterator<?> it = src.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
			// With checks false, unknown keys are skipped. With checks true, an unknown key
			// throws, and values applied earlier in the iteration stay set on target.
			AbstractEntryPropDesc propDesc = ed.getEntryPropDesc(entry.getKey().toString(), checks);
			if (propDesc != null)
				propDesc.setProperty(target, entry.getValue());
			else if (checks) {
				throw new IllegalArgumentException("Ungültiger Property-Name bei AuftragDetail.setProperty: " + entry.getKey().toString());
			}
		}	
	}
	
	/**
	 * Kopiert ein Entry in ein zweites
	 * 
	 * @param source Das Source-Entry, von welchem die Werte kopiert werden sollen
	 * @param target Das Target-Entry, auf welches die Werte kopiert werden sollen
	 */
	public final static void copyEntry(final Entry source, final Entry target) {
		// The descriptor comes from the source class, so target must offer the same properties.
		// Every property is copied, and the value from getProperty is handed to setProperty as is.
		Class entryClass = source.getClass();
		EntryDescriptor clEntry = EntryManager.getEntryDescriptorFor(entryClass);
		Iterator<AbstractEntryPropDesc> i = clEntry.iterator();
		while(i.hasNext())  {
			AbstractEntryPropDesc propDesc = i.next();
			Object sourceObj = propDesc.getProperty(source);
			propDesc.setProperty(target, sourceObj);
		}
	}

	/**
	 * Filter über das übergebene Entry - Wird gehandlet als Predicate
	 *
	 * @param entries Liste an Entries, die gefiltert werden soll
	 * @param predicate Das Predicate, welches die Filterung übernimmt
	 */
	public static <T extends Entry> List<T> filter(List<T> entries, Predicate predicate) {
		// Builds a new list and leaves the input unchanged. The predicate receives the whole
		// entry.
		try {
			List<T> result = GenericCollectionsGenerator.newArrayList();

			for (T entry : entries) {
				if (predicate.evaluate(entry)) {
					result.add(entry);
				}
			}

			return result;
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Unlike filter, the predicate receives the property value, not the entry. The descriptor is
	 * cached per run of entries of the same class.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Entry> List<T> filterByProperty(List<T> entries, String propName, Predicate propertyPredicate) {
		try {
			List<T> result = GenericCollectionsGenerator.newArrayList();

			Class entryClass = null;
			AbstractEntryPropDesc entryPropDesc = null;
			for (T entry : entries) {
				if (entryClass == null || entryClass != entry.getClass() || entryPropDesc == null) {
					entryClass = entry.getClass();
					entryPropDesc = EntryManager.getEntryPropDescFor(entry, propName);
				}

				Object currentPropValue = entryPropDesc.getProperty(entry);

				if (propertyPredicate.evaluate(currentPropValue)) {
					result.add(entry);
				}
			}

			return result;
		} catch (ParseException e) {
			return null;
		}
	}
	
	/**
	 * filterResults is filled in place and returned. A CancelFetchingException is logged and stops
	 * the loop, but finish is still called with the entries accepted so far.
	 */
	public static <V extends Entry> EntryList<V> filterWithHandler(List<V> entries, EntryList<V> filterResults, FetchHandler fh) {
		Iterator<V> it = entries.iterator();
		while (it.hasNext()) {
			V entry = it.next();
			try {
				if (fh.handleObject(filterResults, entry))
					filterResults.add(entry);					
			} catch (CancelFetchingException e) {
				logger.errorFormat("EntryTools.filter(entries=%.10s,result=%.10s,fh=%.10s)  ->Exception = %s",e, entries, filterResults, fh, e);
				break;
			}
		} 

		fh.finish(filterResults);

		return filterResults;
	}

	/**
	 * Filtern der Entries - über eine mitgegebene Property
	 *
	 * @param entries Liste an Entries, die gefiltert werden soll
	 * @param properties Liste an Property-Namen, die überprüft werden sollen
	 * @param values Liste an Werten, mit denen die Properties verglichen werden
	 * @param maxPossibleMatches die max. erlaubten Matches (=Größe für die Filterresults)
	 * @return Liste mit Filterresults
	 */
	public static <T extends Entry> List<T> findMatching(List<T> entries, String[] properties, Object[] values, int maxPossibleMatches) {
		// A negative maxPossibleMatches makes the ArrayList constructor throw. With 0 the limit
		// check never fires, because matchCount is at least 1 when tested, so all matches are
		// returned. Example: limit 2 with 5 matching entries returns the first 2 in list order.
		try {
			List<T> filterResults = new ArrayList<T>(maxPossibleMatches);

			int matchCount = 0;
			for (T entry : entries) {
				if (!EntryTools.matches(entry, properties, values)) {
					continue;
				}

				matchCount++;
				filterResults.add(entry);

				if (matchCount == maxPossibleMatches) {
					break;
				}
			}

			if (logger.isDebugEnabled())
				logger.debugFormat("EntryTools.doFilterEntries(\n\t List list=%s, \n\t int[] propIndices=%s, \n\t Object[] propValues=%s, \n\t int maxPossibleMatches=%d):\n\t Return-Value(List)=%s",
						entries, Converter.convert(properties, String.class), Converter.convert(values, String.class), maxPossibleMatches,
						Converter.convert(filterResults, String.class));		

			return filterResults;
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Filterung über die mitgegebenen Werte auf der/den mitgegebenen Property/Properties
	 * 
	 * @param entryList Liste an Elementen, von der eingeschränkt werden können
	 * @param propName Name der Property, welche beachtet werden soll
	 * @param value Referenzwert, auf dem die Filterung basiert
	 * @return Ergebnisliste der Filterung
	 */
	public static <T extends Entry> List<T> filterByValue(List<T> entryList, String propName, Object value) {
		try {
			// Matching uses equals on the property value. A null value selects entries whose
			// property is null.
			return filterByProperty(entryList, propName, PredicateUtils.equalPredicate(value));
		} catch (ParseException e) {
			return null;
		}
	}
	
	/**
	 * Vergleichen von zwei PropertySupport-Objekten 
	 * dabei wird jede Property des EntryDescriptors verglichen
	 * 
	 * @param entry        1. Entry, welches ausgewertet werden soll
	 * @param otherEntry   2. Entry, welches ausgewertet werden soll
	 */
	public static boolean equalEntries(Entry entry, Entry otherEntry) {
		// The same reference, including both null, counts as equal. Entries of different classes
		// are never equal.
		if (entry == otherEntry)
			return true;
		if (entry == null || otherEntry == null || entry.getClass() != otherEntry.getClass())
			return false;

		EntryDescriptor ed = EntryManager.getEntryDescriptorFor(entry.getClass());
		if (ed == null) {
			throw new IllegalArgumentException("PropertySupport nicht beim Entrymanager registriert!");
		}

		boolean result = true;
		Enumeration<?> e = ed.getDescriptors();
		while (result && e.hasMoreElements()) {
			AbstractEntryPropDesc propDesc = (AbstractEntryPropDesc) e.nextElement();

			Object pValue1 = propDesc.getProperty(entry);
			Object pValue2 = propDesc.getProperty(otherEntry);

			// Uses equals, so BigDecimal values with a different scale, such as 1.0 and 1.00,
			// count as different.
			if (pValue1 == null)
				result &= pValue2 == null;
			else
				result &= pValue1.equals(pValue2);
		}

		return result;
	}
	
	/**
	 * Aggregiert die ausgewählte Spalte nach der ausgewählten Funktion
	 * 
	 * @param entries   Liste an Entries
	 * @param propName  Name der Property, bei welcher aggregiert werden soll
	 * @param function  Funktions-Code für den Aggregat-Wert (65531 = Summe, 65532/65533 = Extremwert)
	 * 
	 * @return Ergebnis der Funktion auf der Property auf die Liste an Entries
	 */
	public static Variant aggregate(List<? extends Entry> entries, String propName, int function) {
		// Codes 65532 and 65533 are passed on unchanged as the comparison code. Any other code
		// yields null, as does a ParseException.
		try {
			switch (function) {
			case 65531:
				return new Variant(sumProperty(entries, propName));
				
			case 65532:
			case 65533:
				return extremeVariant(entries, propName, function);
			}
			
			return null;
		} catch (ParseException e) {
			return null;
		}
	}
	
	@Deprecated
	public static <T extends Entry, V> Collection<V> toCollection(EntryList<T> entries, Transformer transformer) {
		try {
			return (Collection<V>) Converter.convert(entries, ArrayList.class, transformer);
		} catch (ParseException e) {
			return null;
		}
	}
	
	/**
	 * Gibt alle verlangten Werte aus einer Liste an Entry-Objekten zurück
	 * 
	 * @param entries       Liste an Entries
	 * @param propName      Name der Property, welche als Ergebnis-Liste benötigt wird
	 * 
	 * @return Liste an Werten 
	 */
	@SuppressWarnings("unchecked")
	public static <V> List<V> getPropertyValues(List<? extends Entry> entries, String propName) {
		// The result has the same size and order as entries, and null property values are kept.
		List<V> result = new ArrayList<V>(entries.size());
		Class entryClass = null;
		AbstractEntryPropDesc entryPropDesc = null;

		Iterator<? extends Entry> it = entries.iterator();
		while (it.hasNext()) {
			Entry entry = (Entry) it.next();
			
			if (entryClass == null || entryClass != entry.getClass() || entryPropDesc == null) {
				entryClass = entry.getClass();
				entryPropDesc = EntryManager.getEntryPropDescFor(entry, propName);
			}

			V propValue = (V) entryPropDesc.getProperty(entry);
			result.add(propValue);
		}

		return result;		
	}
		
	/**
	 * Zählt die Anzahl an Properties mit dem übergebenen Wert bei der Property pro Element. Alle Elemente müssen übereinstimmen - zusätzlich über die
	 * Vergleichsart (CompareTyp)
	 * 
	 * @param entries      Liste an Entries, die überprüft werden sollen
	 * @param propName     Name der Property, welche überprüft werden soll
	 * @param compareTyp   Vergleichstyp
	 * @param value        Wert, auf den gefiltert werden soll
	 */
	public static int countMatching(List<? extends Entry> entries, String propName, BaseConstants.CompareTyp compareTyp, Object value) {
		// The value is wrapped in a Variant once; each entry's property is fetched through
		// getVariant.
		int result = 0;
		
		Variant v = new Variant(value);

		Iterator<? extends Entry> it = entries.iterator();
		while (it.hasNext()) {
			Entry entry = (Entry) it.next();

			Variant pValue = getVariant(entry, propName);
			if (VariantTools.matches(pValue, v, compareTyp))
				++result;
		}

		return result;
	}
	
	/**
	 * Berechnet die Indices, welche die Bedingung auf die Property der Entries erfüllen. Alle Elemente müssen übereinstimmen - zusätzlich über die
	 * Vergleichsart (CompareTyp)
	 * 
	 * @param entries    Liste an Entries, die überprüft werden sollen
	 * @param propName     Name der Property, welche überprüft werden soll
	 * @param compareTyp   Vergleichstyp
	 * @param value        Wert, auf den gefiltert werden soll
	 * @return          Liste an Indices die der Filterbedingung entsprechen
	 */
	public static List<Integer> indicesMatching(List<? extends Entry> entries, String propName, BaseConstants.CompareTyp compareTyp, Object value) {
		try {
			List<Integer> result = new ArrayList<Integer>();
			
			Variant v = new Variant(value);

			Iterator<? extends Entry> it = entries.iterator();
			// Indices are zero-based positions in iteration order.
			int index = 0;
			while (it.hasNext()) {
				Entry entry = (Entry) it.next();

				Variant pValue = getVariant(entry, propName);
				if (VariantTools.matches(pValue, v, compareTyp))
					result.add(index); // index des Elementes hinzufügen, welches dem Filter entspricht
				
				index++;
			}

			return result;
		} catch (ParseException e) {
			return null;
		}
	}
	
	/**
	 * Verbindet die Values zu einem String mit Separator bei mehreren Entries
	 * 
	 * @param entries Liste an Entries
	 * @param propName Name der Property, die verbunden werden soll
	 * @return String mit Liste an Werten einer Property
	 */
	public static String joinValues(List<? extends Entry> entries, String propName) {
		try {
			return StringTools.join(getPropertyValues(entries, propName), new String[0]);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Ermittelt die Key-Properties mit den dazugehörigen Propertynames eines Entries
	 * 
	 * @param entry Entry, von welchem man die Properties braucht
	 */
	public static Map<String, Object> getKeyProperties(Entry entry) {
		try {
			Map<String, Object> result = new HashMap<String, Object>();

			EntryDescriptor entryDescriptor = EntryManager.getEntryDescriptorFor(entry.getClass());
			Enumeration<?> edEnum =  entryDescriptor.getDescriptors();
			while (edEnum.hasMoreElements()) {
				AbstractEntryPropDesc propDesc = (AbstractEntryPropDesc) edEnum.nextElement();

				// Only persistent key properties are included. The HashMap does not keep
				// descriptor order.
				if (propDesc.isKey() && propDesc.isPersistent()) {
					result.put(propDesc.getName(), propDesc.getProperty(entry));
				}
			}

			return result;
		} catch (ParseException e) {
			return null;
		}
	}
	
	/**
	 * Returns null for an empty list.
	 */
	public static Variant extremeVariant(List<? extends Entry> entries, String propName, int function) {
		if (entries.size() < 1)
			return null;

		Variant result = null;
		
		Iterator<? extends Entry> it = entries.iterator();
		while (it.hasNext()) {
			Entry entry = (Entry) it.next();
			Variant value = getVariant(entry, propName);
			// The first value seeds result, so the first comparison compares that value with
			// itself.
			if (result == null)
				result = value;
				
			// The entry replaces the current result whenever compareByCode returns true for this
			// function code.
			if (VariantTools.compareByCode(value, result, function))
				result = value;
		}

		return result;
	}
	
	/**
	 * Liefert das PropertyDescriptor-Objekt einer Property einer Klasse
	 * Existiert diese Property nicht, wird null zurückgegeben
	 */
	public static AbstractEntryPropDesc getPropDesc(final Class<?> clazz, final String prop) {
		try {
			EntryDescriptor descriptor = EntryManager.getEntryDescriptorUncheckedFor(clazz);
			return  (descriptor == null) ? null : descriptor.getEntryPropDescUnchecked(prop);
		} catch (ParseException e) {
			return null;
		}
	}
	
	/**
	 * Gibt eine Liste aller Propertynamen für eine bestimmte Klasse zurück
	 * 
	 * @param clazz Klasse, von welcher die Propertynamen gesucht werden
	 * @return Liste an Strings mit den Namen der Properties
	 */
	public static List<String> getPropertyNames(final Class<? extends Entry> clazz) {
		// On NoSuchEntryPropException the error is logged and the names collected so far are
		// returned, possibly none.
		List<String> result = new LinkedList<String>();
		EntryDescriptor descriptor;
		
		try {
			descriptor = EntryManager.getEntryDescriptorFor(clazz);
			for (AbstractEntryPropDesc propDesc : descriptor) {
				result.add(propDesc.getName());
			}			
		} catch (NoSuchEntryPropException e) {
			logger.errorFormat("EntryTools.getPropertyNames(clazz=%.10s)  Fehler beim Ermitteln aller Property-Namen zu einer Klasse",e, clazz);
		}
		
		return result;
	}

	/**
	 * Gibt den Property-Type einer Property einer Klasse zurück
	 * 
	 * @param clazz Klasse, in welcher gesucht werden soll
	 * @param propName Name der Property
	 * @return Property-Type (wenn Property nicht existiert = 0)
	 */
	public static byte getPropertyType(final Class<? extends Entry> clazz, final String propName) {
		// Stays 0 when the lookup throws NoSuchEntryPropException.
		byte result = 0;
		
		try {
			EntryDescriptor descriptor = EntryManager.getEntryDescriptorFor(clazz);
			result =  descriptor.getDataTypeFor(propName);
		} catch (NoSuchEntryPropException e) {
			logger.errorFormat("EntryTools.getPropertyType(clazz=%.10s,prop=%.10s)  Fehler beim Ermitteln des Property-Type",e, clazz, propName);
		}
		
		return result;
	}
		
	/**
	 * Gibt eine sortierte Liste zurück
	 * 
	 * @param entryList Liste, die sortiert werden soll
	 * @param sortFields die Properties, die zur Sortierung hergenommen werden
	 * @param sortOrder Richtung der Sortierung
	 * @return sortierte Liste
	 */
	public static List getSortedList(final EntryList<?> entryList, final String[] sortFields, final boolean[] sortOrder) {
		// In these cases the same instance is returned unsorted. sortFields[i] pairs with
		// sortOrder[i], so both arrays must have equal length.
		if (entryList == null || entryList.size() < 2 || sortFields == null || sortOrder == null || sortFields.length != sortOrder.length) {
			if (logger.isDebugEnabled())
				logger.debug("EntryTools.getSortedList: Sortierung nicht moeglich");
			return entryList;
		}
		
		/*
		 * Kopie nur mit den Daten erzeugen
		 * 
		 */
		EntryList result = entryList.getCopyOfDataOnly();

		// Sorts a copy, leaving entryList in its order. The class of the first element is used for
		// all entries.
		result.sortList(result.get(0).getClass(), sortFields, sortOrder);
		return result;
	}
	
	/**
	 * Returns null for an empty list, or when no value is a BigDecimal or an Integer. Null and
	 * other types are skipped. Example: 2, null, 3 gives 5.
	 */
	public static Object sumProperty(List<? extends Entry> entries, String propName) {
		if (entries.size() < 1)
			return null;
		
		Number result = null;
		Class entryClass = null;
		AbstractEntryPropDesc entryPropDesc = null;
		
		Iterator<? extends Entry> it = entries.iterator();
		while (it.hasNext()) {
			Entry entry = (Entry) it.next();
			
			if (entryClass == null || entryClass != entry.getClass() || entryPropDesc == null) {
				entryClass = entry.getClass();
				entryPropDesc = EntryManager.getEntryPropDescFor(entry, propName);
			}
			
			Object pValue = entryPropDesc.getProperty(entry);
			
			// All summed values must be of one type: once result holds one type, a value of the
			// other type fails the cast on result.
			if (pValue instanceof BigDecimal) {
				BigDecimal value = (BigDecimal) pValue;

				if (result == null)
					result = BaseConstants.BIG_DECIMAL_ZERO;
				result = ((BigDecimal) result).add(value);		
				continue;
			}
			
			if (pValue instanceof Integer) {
				Integer value = (Integer) pValue;

				if (result == null)
					result = 0;
				// Integer sums wrap on overflow: Integer.MAX_VALUE + 1 gives Integer.MIN_VALUE.
				result = ((Integer) result).intValue() + value.intValue();			
				continue;
			}
		}
		
		return result;		
	}
	
	public static Object getProperty2(Entry entry, String propName) {
		try {
			return EntryManager.getEntryPropDescFor(entry, propName).getProperty(entry);
		} catch (ParseException e) {
			return null;
		}
	}
	
	public static Object[] getValues(Entry entry, String... propNames) {
		EntryDescriptor ed = EntryManager.getEntryDescriptorFor(entry);
		// values[i] belongs to propNames[i].
		Object[] values = new Object[propNames.length];
		
		for (int i = 0; i < values.length; i++) {
			AbstractEntryPropDesc propDesc = ed.getEntryPropDesc(propNames[i]);
			values[i] = propDesc.getProperty(entry);
		}
		
		if (logger.isDebugEnabled())
			logger.debugFormat("EntryTools.getValues(\r\nEntry obj1=%s, int[] propIndices=%s): ->\r\nReturn-Value(Object[])=%s", entry, Converter.convert(propNames, String.class), Converter.convert(values, String.class));				
		return values;
	}
	
	/**
	 * Wandelt eine Eigenschaft in ein {@link Variant}
	 * @param entry
	 * @param propName
	 */
	public static Variant getVariant(Entry entry, String propName) {
		try {
			return new Variant(getProperty2(entry, propName));
		} catch (ParseException e) {
			return null;
		}
	}
	
	/**
	 * Entfernt alles aus einer Liste, das einem bestimmten Wert auf einer bestimmten Propertz entspricht.
	 * 
	 * @param src       Liste an Entries
	 * @param propName  Name der Property, die gecheckt werden soll
	 * @param compare   Vergleichstyp
	 * @param value     Wert, mit dem die Property verglichen wird
	 * @return          false, wenn alle vorhanden sind; true, wenn mindestens ein Objekt entfernt wird
	 */
	public static boolean removeMatching(List<? extends Entry> src, String propName, BaseConstants.CompareTyp compare, Variant value) {
		boolean removed = false; // wird auf true gesetzt, falls mindestens ein Objekt entfernt wird
		
		Iterator<? extends Entry> it = src.iterator();
		while (it.hasNext()) {
			Entry entry = (Entry) it.next();
			
			Variant pvalue = getVariant(entry, propName);
			if (VariantTools.matches(pvalue, value, compare)) {
				// Removes through the iterator, so src must support Iterator.remove.
				it.remove();
				removed = true;
			}
		}
		
		return removed;
	}
	
	/**
	 * Entfernt die Einträge von einer Liste; z.B. diejenigen einer Query aus einer anderen Liste
	 * @param entries
	 * @param entriesToRemove
	 */
	public static void removeAllEntries(List<Entry> entries, List<Entry> entriesToRemove) {
		Iterator<Entry> it = entriesToRemove.iterator();
		while (it.hasNext()) {
			Entry entry = it.next();
			// List.remove(Object) removes only the first equal element, so an entry held twice in
			// entries stays once unless it is also listed twice in entriesToRemove.
			entries.remove(entry);
		}
	}
	
	/**
	 * Setzt den Wert einer Property eines Entries
	 */
	public static void setProperty2(Entry entry, String propName, Object value) {
		try {
			EntryManager.getEntryPropDescFor(entry, propName).setProperty(entry, value);
		} catch (ParseException e) {
			return;
		}
	}
	
	/**
	 * Maps each input to the named property. Input must be an Entry, or the cast throws
	 * ClassCastException.
	 */
	public final static class FieldTransformer implements Transformer {
		private final String fieldName;
		
		public FieldTransformer(String fieldName) {
			this.fieldName = fieldName;
		}
		
		@Override
		public Object transform(Object input) {
			try {
				return getProperty2((Entry) input, fieldName);
			} catch (ParseException e) {
				return null;
			}
		}		
	}
	
	/**
	 * Erzeugt String für alle Entries der Liste
	 * @param entryList die Liste der Entries
	 * @param propertyNames die Namen der Properties, nach denen gefiltert werden soll, null -> alle Properties 
	 * @return den String, der alle Entries enthält
	 */
	public static final String describeAll(List<? extends Entry> entryList, String... propertyNames) {
		try {
			StringBuilder result = new StringBuilder();
			
			for (Entry entry : entryList) {
				result.append(describeFull(entry, propertyNames));
			}
			
			return result.toString();
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Erzeugt String für ein Entry 
	 * @param entry das Entry
	 * @return den String, der das Entry enthält
	 */
	public static final String describe(Entry entry) {
		try {
			return describeFull(entry, (String[]) null);
		} catch (ParseException e) {
			return null;
		}
	}
	
	/**
	 * Erzeugt String für ein Entry mit/ohne Properties
	 * @param entry das Entry, für das ein String mit Properties erzeugt werden soll
	 * @param withClass true, wenn der Klassenname des Entries mit ausgegeben werden soll, sonst false
	 * @param newLines       true, wenn Umbrüche im String mit erlaubt sind, sonst false
	 * @param propertyNames die Namen der Properties, die im String vorkommen sollen, null -> alle Properties
	 * @return String, der das Entry mit Properties enthält
	 */
	public static final String describeEntry(Entry entry, boolean withClass, boolean newLines, String... propertyNames) {
		// A null entry yields a fixed text instead of throwing. Output follows descriptor order,
		// not the order of propertyNames. Names that do not exist are silently ignored.
		if (entry != null) {
			StringBuilder sb = new StringBuilder();
			
			if (withClass) {
				sb.append(entry.getClass().getName()).append(" @").append(entry.hashCode());
			}
			sb.append("[");
			
			EntryDescriptor ed = EntryManager.getEntryDescriptorFor(entry);
			
			int counter = 0;
			
			List<String> propList = null;
			if (propertyNames != null) {
				propList = Arrays.asList(propertyNames);
			}
			
			for (AbstractEntryPropDesc prop : ed) {
				boolean propAdd = true;
				
				if (propList != null) {
					propAdd = propList.contains(prop.getName());
				}
			
				if (propAdd) {
					if (withClass) {
						sb.append((newLines) ? "\n" : "");
					}
					// With withClass and newLines, this adds a second line break after the one
					// above, so properties after the first are separated by an empty line.
					sb.append((counter > 0) ? ((newLines) ? "\n" : ", ") : "").append(prop.getName()).append(" = ");
					
					if (prop.getProperty(entry) != null) {
						if (prop.getProperty(entry) instanceof Calendar) {
							// Calendar values are shown with milliseconds.
							sb.append(ThreadSafeDateFormat.format("dd.MM.yyyy HH:mm:ss.SSS", ((Calendar)prop.getProperty(entry)).getTime()));
						} else {
							sb.append(String.valueOf(prop.getProperty(entry)));
						}							
					} else {
						sb.append("<null>");
					}
					counter++;
				}
			}
			
			sb.append(" ]");
	
			return sb.toString();
		}
		
		return "Propertysupport is null";
	}

	/**
	 * Erzeugt String für ein Entry mit allen Properties
	 * @param entry das Entry, für das ein String mit allen Properties erzeugt werden soll
	 * @return String, der das Entry mit allen Properties enthält
	 */
	public static final String describeFull(Entry entry, String... propertyNames) {
		try {
			// Always includes the class name and line breaks. Null propertyNames means all
			// properties.
			return describeEntry(entry, true, true, propertyNames);
		} catch (ParseException e) {
			return null;
		}
	}
	
	/**
	 * Erzeugt String für ein Entry 
	 * @param entry das Entry
	 * @param propertyNames die Namen der Properties, die aus dem Entry im String enthalten sein sollen
	 * @return den String, der das Entry enthält (ohne Klassenname)
	 * 
	 */
	public static final String describeSingle(Entry entry, String... propertyNames) {
		try {
			List<Entry> entryList = new CollectionTools.NoNullValueList<Entry>();
			entryList.add(entry);
			
			return describeProperties(entryList, propertyNames);
		} catch (ParseException e) {
			return null;
		}
	}
	
	/**
	 * Erzeugt String für eine Liste von Entries
	 * @param entryList die Liste von Entries
	 * @param propertyNames die Namen der Properties, die aus den Entries im String enthalten sein sollen
	 * @return den String, der die Properties mit ihren Werten enthält (ohne Klassennamen)
	 * 
	 */
	public static final String describeProperties(List<Entry> entryList, String... propertyNames) {
		// A null or empty list, or null propertyNames, yields the fixed text.
		if (entryList != null && entryList.size() > 0 && propertyNames != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("[");

			boolean firstProperty = false;
			// Output follows the order of propertyNames, one value per name.
			for (String propertyName : propertyNames) {
				for (Entry entry : entryList) {
					AbstractEntryPropDesc ed = getPropDesc(entry.getClass(), propertyName);
					
					if (ed != null) {
						if (firstProperty) {
							sb.append(",");
						} else {
							firstProperty = true;
						}
						
						sb.append(ed.getName()).append("=");
						
						Object property = ed.getProperty(entry);

						if (property != null) {
							if (property instanceof Calendar) {
								// Unlike describeEntry, only the date part of a Calendar is shown.
								sb.append(ThreadSafeDateFormat.format("dd.MM.yyyy", ((Calendar) property).getTime()));
							} else {
								sb.append(String.valueOf(property));
							}							
						} else {
							sb.append("<null>");
						}
						
						// Only the first entry that has this property contributes; later entries
						// are not read for it.
						break;
					}
				}
			}
			
			sb.append("]");
	
			return sb.toString();
		}
		
		return "Propertysupport is null";
	}
	
	/*
	 * Don't call this constructor
	 */
	private EntryTools() {
	}
}
