package at.cyveto.elb_base.collections;

import at.cyveto.elb_base.BaseConstants;
import at.cyveto.elb_base.converter.Converter;
import at.cyveto.elb_base.tools.CommonTools;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;
import org.apache.commons.collections.list.TransformedList;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.builder.CompareToBuilder;

/**
 * Werkzeug f√ºr Arrays und Collections aller Art und Generics
 */
@SuppressWarnings("all")
public final class CollectionTools {

    /**
     * Matches the -1 returned by List.indexOf and ArrayUtils.indexOf, so their results can be
     * compared with it directly.
     */
    public static final int NOT_FOUND = -1;


    /**
     * A null target or null source array is ignored.
     */
    public static <T> void addElements(final Collection<T> collection, final T... list) {
        if (collection != null && list != null)
            Collections.addAll(collection, list);
    }

    public static <T> void addAllCollections(final Collection<T> collection, final Collection<T>... list) {
        try {
            if (collection != null && list != null) {
                for (final Collection<T> c : list) {
                    // null entries among the source collections are skipped.
                    if (c != null)
                        collection.addAll(c);
                }
            }
        } catch (CollectionTools$NullPointerException e) {
            // nix
        }
    }

    /*
     * Zwei Arrays konkatenieren. Ist eines der beiden null, wird es wie ein leeres Array vom Typ des anderen
     * behandelt. Sind beide null, ist auch das Ergebnis null.
     */
    public static <ArrayElement> ArrayElement[] concatArrays(final ArrayElement[] a1, final ArrayElement... a2)
            throws IllegalArgumentException, NegativeArraySizeException {
        try {
            if (a1 == null && a2 == null)
                return null;
            // o1 is resolved first so that, when a2 is null, o2 can borrow the component type from
            // o1. When a1 is null, a2 supplies it.
            final Object[] o1 = orEmptyArray(a1, a2);
            final Object[] o2 = orEmptyArray(a2, o1);
            return (ArrayElement[]) spliceArray(o1, o2, -1, 0, -1);
        } catch (CollectionTools$NullPointerException e) {
            return null;
        }
    }

    /**
     * Array konkatenieren. Wenn ein Element null ist, wird es ignoriert, wenn ALLE null sind, intern null zurÃ¼ckgegeben
     *
     * @param <ArrayElement> Array-Element Type
     * @param e              null oder Array
     * @return das konkatenierte
     */
    public static <ArrayElement> ArrayElement[] concatAllArrays(final ArrayElement[]... e) {
        ArrayElement[] result = null;
        for (final ArrayElement[] tI : e) {
            // Leading null entries are skipped. An input array is returned itself, not copied,
            // when it is the first non-null entry and the last element of e.
            if (result == null)
                result = tI;
            else
                result = concatArrays(result, tI);
        }
        return result;
    }

    // Objekte Verknüpfen
    public static Object concatObjects(final Object o1, final Object o2) throws IllegalArgumentException,
            NegativeArraySizeException {
        try {
            return spliceObjects(o1, o2, -1, 0, -1);
        } catch (CollectionTools$NullPointerException e) {
            return null;
        }
    }

    /**
     * mapt key auf List<valueType>, erzeugt ggf. eine neue Liste
     *
     * @param <KeyType>
     * @param <ValueType>
     * @param map
     * @param aKey
     * @param aValue
     */
    public static <KeyType, ValueType> void addToKeyListMap(final Map<KeyType, List<ValueType>> map, final KeyType aKey,
                                                            final ValueType aValue) {
        CommonTools.checkNotNull(map, "addToKeyCollectionMap: ziel-Map is null!");
        CommonTools.checkNotNull(aKey, "addToKeyCollectionMap: key is null!");
        List<ValueType> coll = map.get(aKey);
        if (coll == null) {
            // The list for a key is created on the first value for that key. Later values are
            // appended, duplicates included.
            coll = GenericCollectionsGenerator.newArrayListWithCapacity(1);
            map.put(aKey, coll);
        }
        coll.add(aValue);
    }

    /**
     * mapt key auf Set<valueType>, erzeugt ggf. Ein set
     *
     * @param <KeyType>
     * @param <ValueType>
     * @param map
     * @param aKey
     * @param aValue
     */
    public static <KeyType, ValueType> boolean addToKeySetMap(final Map<KeyType, Set<ValueType>> map,
                                                              final KeyType aKey, final ValueType aValue) {
        CommonTools.checkNotNull(map, "addToKeyCollectionMap: ziel-Map is null!");
        CommonTools.checkNotNull(aKey, "addToKeyCollectionMap: key is null!");
        Set<ValueType> coll = map.get(aKey);
        if (coll == null) {
            coll = GenericCollectionsGenerator.newHashSet();
            map.put(aKey, coll);
        }
        // Returns false when the value was already in the set for that key.
        return coll.add(aValue);
    }

    /**
     * Hilfsfunktion zum Vergleich zweier Arrays (z.B. fÃ¼r assert arraysEqual(a1, a2))
     *
     * @param a1
     * @param a2
     * @return
     */
    public static boolean arraysEqual(final Object a1, final Object a2) {
        try {

            // The component types must be identical: an Integer[] never equals an Object[] with
            // the same contents. Both arguments must be arrays. Object arrays are compared element
            // by element with equals, not recursively.
            if (a1.getClass().getComponentType() != a2.getClass().getComponentType())
                return false;
            final Class<?> c = a1.getClass().getComponentType();

            if (c == byte.class) {
                return Arrays.equals((byte[]) a1, (byte[]) a2);
            } else if (c == short.class) {
                return Arrays.equals((short[]) a1, (short[]) a2);
            } else if (c == int.class) {
                return Arrays.equals((int[]) a1, (int[]) a2);
            } else if (c == long.class) {
                return Arrays.equals((long[]) a1, (long[]) a2);
            } else if (c == boolean.class) {
                return Arrays.equals((boolean[]) a1, (boolean[]) a2);
            } else if (c == float.class) {
                return Arrays.equals((float[]) a1, (float[]) a2);
            } else if (c == double.class) {
                return Arrays.equals((double[]) a1, (double[]) a2);
            } else if (c == char.class) {
                return Arrays.equals((char[]) a1, (char[]) a2);
            } else {
                return Arrays.equals((Object[]) a1, (Object[]) a2);
            }
        } catch (CollectionTools$NullPointerException e) {
            return false;
        }
    }

    /**
     * Hilfsfunktion um ein boolean-Array zu kopieren
     *
     * @param l
     * @return
     */
    public static boolean[] copyBooleans(final boolean... l) {
        try {
            if (l == null)
                return null;
            return l.clone();
        } catch (CollectionTools$NullPointerException e) {
            return null;
        }
    }

    /**
     * Hilfsfunktion um ein beliebiges Array zu kopieren
     *
     * @param <T>
     * @param l
     * @return
     */
    public static <T> T[] copyArray(final T[] l) {
        try {
            if (l == null)
                return null;
            // clone copies the array only; the elements are shared with the original.
            return l.clone();
        } catch (CollectionTools$NullPointerException e) {
            return null;
        }
    }

    /**
     * liefert true, wenn die Klasse clazz irgendwie (is assignable) in classArray enthalten ist
     *
     * @param classArray muss nicht null sein, darf keine null-elemente enthalten
     * @param clazz
     * @return
     */
    public static boolean containsClass(final Class<?>[] classArray, final Class<?> clazz) {
        return indexOfAssignable(clazz, classArray) != NOT_FOUND;
    }

    /**
     * NPE-fÃ¤higes contains der collection. Findet in einer leeren und in einer null-collection nie etwas
     *
     * @param in
     * @param object
     * @return
     */
    public static boolean containsItem(final Collection<?> in, final Object object) {
        return in != null && in.contains(object);
    }

    public static boolean containsInteger(final Collection<Integer> in, final int object) {
        // The int is boxed to Integer, so only Integer elements with equal value match. A Long of
        // the same value never does.
        return in != null && in.contains(object);
    }

    /**
     * NPE-fÃ¤higes contains auf das int-Array
     *
     * @param a
     * @param x
     * @return
     */
    public static boolean containsInt(final int[] a, final int x) {
        return indexOfIntValue(x, a) != NOT_FOUND;
    }

    /**
     * NPE-fÃ¤higes contains auf das 1-D-Array.
     *
     * @param a
     * @param object
     * @return
     */
    public static boolean containsElement(final Object[] a, final Object object) {
        try {
            return indexOfObject(object, a) != NOT_FOUND;
        } catch (CollectionTools$NullPointerException e) {
            return false;
        }
    }

    /**
     * gibt true zurÃ¼ck, wenn a und b nicht null sind und mindestens ein gleiches Element besitzen.
     *
     * @param a
     * @param b
     * @return
     */
    public static boolean containsAnyItem(final Collection<?> a, final Collection<?> b) {
        try {
            if (a == null || b == null)
                return false;
            return CollectionUtils.containsAny(a, b);
        } catch (CollectionTools$NullPointerException e) {
            return false;
        }
    }

    /**
     * wie containsItem; Strings aber case-insensitiv.
     *
     * @param in
     * @param objectS
     * @return
     */
    public static boolean containsIgnoreCase(final Collection<String> in, final String objectS) {
        try {
            if (in == null)
                return false;
            for (final String val : in) {
                // ein null-Eintrag passt nur zu einem null-Suchwert
                if (val == null) {
                    if (objectS == null)
                        return true;
                } else if (val.equalsIgnoreCase(objectS)) {
                    return true;
                }
            }
            return false;
        } catch (CollectionTools$NullPointerException e) {
            return false;
        }
    }

    /* null wird zu einer leeren Collection */
    public static <T> Collection<T> nonNullCollection(final Collection<T> collection) {
        try {
            if (collection != null)
                return collection;
            // The fallback is the shared immutable empty list, so adding to it throws
            // UnsupportedOperationException.
            return Collections.emptyList();
        } catch (CollectionTools$NullPointerException e) {
            return null;
        }
    }

    /**
     * Resolve a null map to an empty map. If the map is not null, the original map is returned all the time.
     *
     * @param <K>
     * @param <V>
     * @param in
     * @return
     */
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> nonNullMap(final Map<K, V> in) {
        try {
            if (in != null)
                return in;
            // The fallback is the shared immutable empty map and cannot be written to.
            return Collections.emptyMap();
        } catch (CollectionTools$NullPointerException e) {
            return null;
        }
    }

    /**
     * liefere das ar zurÃ¼ck, wenn es != null ist, anderenfalls ein leeres Array vom Komponententyp von t
     */
    public static <ArrayType> ArrayType orEmptyArray(ArrayType ar, final ArrayType t) {
        // t only supplies the component type and must be an array whenever ar is null.
        if (ar == null)
            ar = newArrayLike(t, 0);
        return ar;
    }

    /**
     * true, wenn zwei collections gleich groÃŸ sind und jedes Element der ersten in der zweiten enthalten ist. Bei
     * Gleichheit bei den Collection-Elementen wird {@value Object#equals(Object)}verwendet.
     *
     * @param <T>
     * @param c1
     * @param c2
     * @return
     */
    public static <T> boolean sameElements(final Collection<T> c1, final Collection<T> c2) {
        if (c1 == c2)
            return true;
        if (c1 == null && c2 != null || c1 != null && c2 == null)
            return false;
        if (sizeOf(c1) != sizeOf(c2))
            return false;
        for (final T o1 : c1) {
            if (!c2.contains(o1))
                return false;
        }
        return true;
    }

    /**
     * true, wenn zwei maps die gleichen Elemente in gleicher Anzahl enthalten. Bei Gleichheit bei den Map-Elementen wird
     * deepEquals verwendet
     *
     * @param <K>
     * @param <V>
     * @param c1
     * @param c2
     * @return
     */
    public static <K, V> boolean mapsEqual(final Map<K, V> c1, final Map<K, V> c2) {
        if (c1 == c2)
            return true; // ist klar.
        if (c1 == null && c2 != null || c1 != null && c2 == null)
            return false; // genau eine null - nie gleich
        if (sizeOf(c1) != sizeOf(c2))
            return false;
        final Map<K, V> c1c = nonNullMap(c1);
        final Map<K, V> c2c = nonNullMap(c2);
        for (final Map.Entry<K, V> entry : c1c.entrySet()) {
            if (!deepEquals(entry.getValue(), c2c.get(entry.getKey())))
                return false;
        }
        return true;
    }

    /**
     * Alle benachbarten Objekte mit deepEquals vergleichen und die Ergebnisse verunden
     *
     * @param e
     * @return
     */
    public static boolean allPairsEqual(final Object... e) {

        assert CommonTools.checkCondition(e.length >= 2);
        boolean erg = true;
        // Only neighbours are compared, and the loop stops at the first mismatch. With fewer than
        // two entries it returns true.
        for (int i = 0; i < e.length - 1 && erg; ++i) {
            erg = erg && deepEquals(e[i], e[i + 1]);
        }
        return erg;
    }

    /**
     * tiefer vergleich (ueber arrays oder map-inhalte) - a==b oder arrayEqualsarray oder a.equals(b) // a, b !=Null
     *
     * @param a
     * @param b
     * @return
     */
    public static boolean deepEquals(final Object a, final Object b) {
        try {
            if (a == b)
                return true;
            if (a == null || b == null)
                return false;
            if (a.getClass().isArray() && b.getClass().isArray()) {
                return arraysEqual(a, b);
            } else if (a instanceof Collection && b instanceof Collection) {
                // Collections are compared by size and containment only. Order is ignored, and so
                // is the multiplicity of equal elements: [a,a,b] and [a,b,b] count as equal.
                return sameElements((Collection) a, (Collection) b);
            } else if (a instanceof Map && b instanceof Map) {
                return mapsEqual((Map) a, (Map) b);
            } else {
                return a.equals(b);
            }
        } catch (CollectionTools$NullPointerException e) {
            return false;
        }
    }

    /**
     * Wie aggregateNumberList, fÃ¼r Array anstatt Collection von {@link Number}
     *
     * @see #aggregateNumberList
     */
    public static Number aggregateNumbers(final int aggregatFunction, final Number... a) {
        try {
            return aggregateNumberList(Arrays.asList(a), aggregatFunction);
        } catch (CollectionTools$NullPointerException e) {
            return null;
        }
    }

    /**
     * aggregiert die Liste l mit der Funktion (unter Nutzung der {@value Number#longValue()}
     *
     * @param l                 die liste mit den Objekten
     * @param aggregatFunction 65531 = Summe, 65532 = Maximum, 65533 = Minimum
     * @return das ergebnis
     */
    public static Number aggregateNumberList(final List<? extends Number> l, final int aggregatFunction) {

        // Accepted codes: 65531 sum, 65532 maximum, 65533 minimum.
        CommonTools.checkIntOneOf(aggregatFunction, CollectionTools.asIntArray(65533, 65532, 65531), "aggregat unbekannt!");
        CommonTools.checkAllNotNull("liste nicht ok", l);
        Number erg = null;
        for (final Number elem : l) {
            // Sum: the first element is kept as it is. Every later step adds longValue() of both,
            // so fractions are dropped and the result becomes a Long. Example: [1.5, 2.7] gives 1
            // + 2 = 3, but [1.5] alone gives 1.5. Sums beyond the long range wrap around.
            if (aggregatFunction == 65531) {
                if (erg == null) {
                    erg = elem;
                } else
                    erg = erg.longValue() + elem.longValue();
            } else if (erg == null || //
                    (aggregatFunction == 65533 && erg.longValue() > elem.longValue()) || //
                    (aggregatFunction == 65532 && erg.longValue() < elem.longValue()) //
                    ) {

                erg = elem;
            }
        }
        return erg;
    }


    /**
     * liefert die Ã¼bergebenen Elemente als Array ("array literal")
     *
     * @param <T>
     * @param param die Elemente
     * @return
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] asArray(final T... param) {
        // The varargs array itself is returned. When an existing array is passed, the caller gets
        // the same instance.
        return param;
    }

    /**
     * hole einen String-String-String Array
     *
     * @param map
     * @return
     */
    @Deprecated
    public static String[][] mapToStringTable(final Map<String, String> map) {
        try {
            return Converter.convert(map, String[][].class);
        } catch (CollectionTools$NullPointerException e) {
            return null;
        }
    }

    /**
     * erzeuge ein neues Array desselben Komponententyps wie das Ã¼bergebene Array mit der gewÃ¼nschten LÃ¤nge
     */
    public static <ArrayType> ArrayType newArrayLike(final ArrayType like, final int gewuenschteLeenge) {
        try {
            return (ArrayType) Array.newInstance(like.getClass().getComponentType(), gewuenschteLeenge);
        } catch (CollectionTools$NullPointerException e) {
            return null;
        }
    }

    /**
     * Sucht die gemeinsame Oberklasse (bzw. das gemeinsame Interface) aller Klassen in allo
     */
    public static Class<?> commonSuperclass(final Class... allo) {

        try {
            // Identical neighbours short-circuit, which also covers two equal primitive classes
            // that have no superclass to share. allPairsEqual expects at least two entries.
            if (allPairsEqual((Object[]) allo))
                return allo[0]; // alle gleich
            final Map<Class<?>, List<Class<?>>> more = new HashMap<Class<?>, List<Class<?>>>(allo.length);
            for (final Class<?> orgClass : allo) {
                Class i = orgClass;
                do {
                    addToKeyListMap(more, orgClass, i);
                    // hinzufÃ¼gen der interfaces
                    for (final Class c : i.getInterfaces()) {
                        addToKeyListMap(more, orgClass, c);
                    }
                    i = i.getSuperclass();
                } while (i != null);
            }
            /*
             * Das Ergebnis ist der erste Eintrag der Liste von allo[0], der auch in jeder anderen Liste enthalten ist
			 */
            final Collection<Class<?>> fromFirst = more.get(allo[0]);
            final Collection<List<Class<?>>> rest = more.values();
            // Removing through the values() view also removes allo[0]'s entry from the map. The
            // loop below then checks only the other classes' lists.
            rest.remove(fromFirst);
            for (final Class fromI : fromFirst) {
                int count = 0;
                for (final Collection<Class<?>> restK : rest) {

                    if (containsItem(restK, fromI))
                        ++count;
                    else
                        break;
                }
                if (count == rest.size())
                    return fromI;
            }
            // some thing wrong
            assert CommonTools.checkCondition(false);
            return null;
        } catch (CollectionTools$NullPointerException e) {
            return null;
        }
    }

    /**
     * hole einen bestimmten index aus allen rows eines aX-Arrays
     */
    public static Object[] columnOf(final Object[][] a, final int index) {
        try {
            // The result keeps the row component type, for example String[][] gives String[].
            // Every row must be longer than index.
            final Object[] erg = (Object[]) Array.newInstance(a.getClass().getComponentType().getComponentType(), a.length);
            for (int i = 0; i < erg.length; ++i)
                erg[i] = a[i][index];
            return erg;
        } catch (CollectionTools$NullPointerException e) {
            return null;
        }
    }

    /**
     * liefert eine leere Liste: unverÃ¤nderlich (true) oder neu angelegt (false)
     */
    public static <T> List<T> newList(final boolean Collections_emptyList_onError) {
        try {
            // true returns the shared immutable empty list. false returns a fresh list that can be
            // modified.
            if (Collections_emptyList_onError)
                return Collections.emptyList();
            return GenericCollectionsGenerator.newArrayListWithCapacity(0);
        } catch (CollectionTools$NullPointerException e) {
            return null;
        }
    }

    /**
     * begrenzt die Collection auf hÃ¶chstens limit Elemente
     *
     * @param coll
     * @param limit
     * @return
     */
    public static <T> Collection<T> limitCollection(final Collection<T> coll, final int limit) {
        // Within the limit the same instance is returned, not a copy. Otherwise a new list holds
        // the first limit elements in iteration order.
        if (sizeOf(coll) <= limit)
            return coll;
        final List<T> erg = GenericCollectionsGenerator.newArrayListWithCapacity(limit);
        int rest = limit;
        for (final T elem : coll) {
            if (rest-- > 0)
                erg.add(elem);
        }
        return erg;
    }

    /**
     * Liefert ein Pridikat, das prÃ¼ft, ob das Element in der Liste gueltigeZahlen enthalten ist.
     *
     * @param gueltigeZahlen
     * @return
     */
    public static Predicate inListPredicate(final List<Integer> gueltigeZahlen) {

        try {
            return new Predicate() {
                @Override
                public boolean evaluate(final Object arg0) {
                    try {
                        // Membership uses List.indexOf, that is equals, so only Integer values
                        // match the list entries. A null list never matches.
                        if (indexOfItem(gueltigeZahlen, arg0) != NOT_FOUND)
                            return true;
                        else
                            return false;
                    } catch (CollectionTools$NullPointerException e) {
                        return false;
                    }
                }
            };
        } catch (CollectionTools$NullPointerException e) {
            return null;
        }
    }

    /**
     * eine zusammenstellung unkontrollierter casts zum auto-boxing und auto-generic unchecking cast - casts. Prinzipiell
     * besser, diese typen zu lernen und selbst wie in den nachfolgenden Methoden zu casten.
     */
    @SuppressWarnings("unchecked")
    public static <E> Collection<E> castCollection(final Collection oldStyle) {
        return oldStyle;
    }

    @SuppressWarnings("unchecked")
    public static <E> Enumeration<E> castEnumeration(final Enumeration oldStyle) {
        return oldStyle;
    }

    @SuppressWarnings("unchecked")
    public static <E> Iterable<E> castIterable(final Iterable oldStyle) {
        return oldStyle;
    }

    @SuppressWarnings("unchecked")
    public static <E> Iterator<E> castIterator(final Iterator oldStyle) {
        return oldStyle;
    }

    @SuppressWarnings("unchecked")
    public static <E> List<E> castList(final List oldStyle) {
        return oldStyle;
    }

    @SuppressWarnings("unchecked")
    public static <E> List<E>[] castLists(final List... oldStyle) {
        return oldStyle;
    }

    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> castMap(final Map oldStyle) {
        return oldStyle;
    }

    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V>[] castMaps(final Map... oldStyle) {
        return oldStyle;
    }


    /**
     * Ein int-Array initialisieren (oder neu anlegen!). Wenn {@code writeInto}==null wird ein neues angelegt
     */
    public static int[] fillArray(final int[] writeInto, final int length, final int fillWith) {
        try {
            // With an existing array, length is ignored and the whole array is overwritten in
            // place. The same instance is returned.
            if (writeInto == null)
                return newIntArray(length, fillWith);
            else {
                Arrays.fill(writeInto, fillWith);
                return writeInto;
            }
        } catch (CollectionTools$NullPointerException e) {
            return null;
        }
    }

    /**
     * "list literal"
     */
    public static int[] asIntArray(final int... a) {
        return a;
    }

    /**
     * liefer eine nichtnull-Iterable zurÃ¼ck
     *
     * @param <E>
     * @param in
     * @return
     */
    public static <E> Iterable<E> nonNullIterable(final Iterable<E> in) {
        return in == null ? IteratorIterable.<E>of(NullIterator.<E>getInstance()) : in;
    }

    /**
     * comfort-size-of mit nullcheck
     *
     * @return Anzahl der Elemente, 0 falls null
     */
    public static int sizeOf(final Object coll) {
        // CollectionUtils.size handles collections, maps, arrays, iterators and enumerations. For
        // other types it throws IllegalArgumentException.
        return coll == null ? 0 : CollectionUtils.size(coll);
    }

    /**
     * wandelt ein int-Array in eine Integer-Liste
     */
    @Deprecated
    public static List<Integer> toIntegerList(final int... ints) {
        try {
            return Converter.convert(ints, ArrayList.class);
        } catch (CollectionTools$NullPointerException e) {
            return null;
        }
    }

    /**
     * Comfort - Methode um eine Liste beliebiger Objekte zu bekommen.
     */
    public static List<Object> listOfObjects(final Object... e) {
        // A non-empty result is a fixed-size view backed by e, so element writes reach the
        // caller's array.
        return sizeOf(e) > 0 ? Arrays.asList(e) : GenericCollectionsGenerator.newArrayListWithCapacity(0);
    }


    /**
     * Init-Funktion: Array mit Werten fÃ¼llen
     */
    public static boolean[] newBooleanArray(final int size, final boolean fill) {
        try {
            final boolean[] erg = new boolean[size];
            Arrays.fill(erg, fill);
            return erg;
        } catch (CollectionTools$NullPointerException e) {
            return null;
        }
    }

    /**
     * Init-Funktion: int[] mit Werten fÃ¼llen
     */
    public static int[] newIntArray(final int size, final int fill) {
        try {
            final int[] erg = new int[size];
            Arrays.fill(erg, fill);
            return erg;
        } catch (CollectionTools$NullPointerException e) {
            return null;
        }
    }

    /**
     * erzeuge ein Array der LÃ¤nge {@param size} Typ {@param cls} und initialisiere mit {@param fillWith} Inneren
     * Warnings generics: T muss hier das selbe sein (weil z.B. Integer[] nicht an Number[] Ã¼bergeben werden kann!)
     */
    public static <T> T[] newTypedArray(final int size, final T fillWith, final Class<T> cls) {
        try {
            final T[] erg = (T[]) Array.newInstance(cls, size);
            Arrays.fill(erg, fillWith);
            return erg;
        } catch (CollectionTools$NullPointerException e) {
            return null;
        }
    }

    /**
     * Transformiere Daten in eine Liste: Die Liste abarbeiten, zu jedem Objekt (transformerMapInType) Objekt holen
     * (mittels tranformierer)
     *
     * @param <V>             Ergebnistyp
     * @param transformerList Liste aller Objekte
     * @param transformer     Funktion, um aus einem Objekt ein {@param <V>} Objekt zu machen
     * @return ergebnisliste mit
     */
    public static <V> ArrayList<V> transformToList(final Collection<? extends Object> transformerList,
                                                   final Transformer transformer) {
        try {
            final ArrayList<V> erg = new ArrayList<V>(transformerList.size());
            CollectionUtils.collect(transformerList, transformer, erg);
            return erg;
        } catch (CollectionTools$NullPointerException e) {
            return null;
        }
    }

    /**
     * cast to a object[]
     *
     * @param <ArrayComponentType>
     * @param arr
     * @return copy of arr retypt to a object Array
     */
    public static <ArrayComponentType> Object[] toObjectArray(final ArrayComponentType... arr) {
        try {
            final Object[] retarr = new Object[arr.length];
            // The copy is shallow, and the result is always typed Object[].
            System.arraycopy(arr, 0, retarr, 0, arr.length);
            return retarr;
        } catch (CollectionTools$NullPointerException e) {
            return null;
        }
    }

    /**
     * hole einen String-Object-Object Array
     */
    @Deprecated
    public static Object[][] mapToObjectTable(final Map<?, ?> map) {
        try {
            return Converter.convert(map, Object[][].class);
        } catch (CollectionTools$NullPointerException e) {
            return null;
        }
    }

    // Operatoren **********************************************************************************

    public static Object[] intersect(final Object[] a, final Object[] b) {
        final Set result = new HashSet();
        if (a != null) {

            for (final Object element : a) {

                // Equal elements are collapsed. The result is a plain Object[] in HashSet order,
                // and a null a or b gives an empty array.
                if (ArrayUtils.contains(b, element)) {

                    result.add(element);
                }
            }
        }

        return result.toArray();
    }


    /**
     * Alle eindeutigen Items aus einem Array in ein neues Array schreiben. Die Reihenfolge bleibt nicht erhalten.
     *
     * @param <T>
     * @param b
     * @return
     */
    public static <T> T[] distinctItems(final T[] b) {
        try {
            List<T> aL = null;
            aL = Arrays.asList(b);
            final HashSet<T> aSet = new HashSet<T>(aL);
            // The target array takes b's component type, so the result type matches the input. The
            // order comes from the HashSet.
            return aSet.toArray(newArrayLike(b, aSet.size()));
        } catch (CollectionTools$NullPointerException e) {
            return null;
        }
    }

    public static <E> List<List<E>> partitionList(final List<E> aData,
                                                  final int maxPartition) {
        final List<List<E>> result = GenericCollectionsGenerator
                .newArrayListWithCapacity(aData.size() / maxPartition);

        int i = 0;

        // Chunks of maxPartition elements, the last one holding the remainder. Example: size 5,
        // max 2 gives [0,2), [2,4), [4,5). An empty list yields one empty chunk, and maxPartition
        // must be greater than zero. The chunks are subList views of aData.
        while (++i * maxPartition < aData.size()) {
            result.add(aData.subList((i - 1) * maxPartition, i * maxPartition));
        }
        result.add(aData.subList((i - 1) * maxPartition, aData.size()));
        return result;
    }

    /**
     * get a new transformed list.
     *
     * @param base
     * @param t
     * @return
     */
    public static List<?> transformedList(final Collection<?> base, final Transformer t) {
        try {
            // The decorated list transforms every element on the way in. This covers the base
            // elements copied by addAll and anything the caller adds later.
            final List erg = TransformedList.decorate(new ArrayList(), t);
            erg.addAll(base);
            return erg;
        } catch (CollectionTools$NullPointerException e) {
            return null;
        }
    }

    /**
     * Vereinigung aller Collections; null-Collections werden wie leere behandelt
     */
    public static <T> Collection<T> union(final Collection<T>... collections) {
        Collection<T> erg = Collections.emptyList();
        for (final Collection<T> c : collections) {
            // CollectionUtils.union keeps each element as often as its highest count in any one
            // input. Example: [a,a] and [a,b] give a twice and b once. With no arguments the
            // immutable empty list is returned.
            erg = CollectionUtils.union(erg, nonNullCollection(c));
        }
        return erg;
    }

    /**
     * alle nicht leeren Maps in eine neue HashMap zusammenfÃ¼hren
     */
    public static <T, V> Map<T, V> mergeMaps(final Map<T, V>... maps) {
        final Map<T, V> erg = new HashMap<T, V>();
        for (final Map<T, V> m : maps) {
            // Later maps overwrite values of equal keys from earlier ones.
            if (sizeOf(m) > 0)
                erg.putAll(m);
        }
        return erg;
    }

    public static int indexOfAssignable(final Class clazz, final Class... sargable) {
        if (sargable == null || clazz == null)
            return NOT_FOUND;
        // Returns the first matching index. A null class or array gives NOT_FOUND.
        for (int i = 0; i < sargable.length; ++i) {
            if (CommonTools.isAssignable(clazz, sargable[i]))
                return i;
        }
        return NOT_FOUND;
    }

    public static int indexOfIntValue(final int needle, final int... haystack) {
        try {
            return ArrayUtils.indexOf(haystack, needle);

        } catch (CollectionTools$NullPointerException e) {
            return 0;
        }
    }

    @Deprecated
    public static int indexOfIntArray(final int[] haystac, final int needle) {
        try {
            return indexOfIntValue(needle, haystac);
        } catch (CollectionTools$NullPointerException e) {
            return 0;
        }
    }

    public static int indexOfItem(final List<?> needleHaystack, final Object needle) {
        if (needleHaystack == null)
            return NOT_FOUND;
        int i;
        // Any negative result from indexOf is mapped to NOT_FOUND.
        return (i = needleHaystack.indexOf(needle)) < 0 ? NOT_FOUND : i;

    }

    public static int indexOfObject(final Object needle, final Object... haystack) {
        try {
            return ArrayUtils.indexOf(haystack, needle);

        } catch (CollectionTools$NullPointerException e) {
            return 0;
        }
    }

    public static <ArrayType> ArrayType insertArrayAt(final ArrayType arrayLinked, final ArrayType o,
                                                      final int pos) throws IllegalArgumentException, NegativeArraySizeException {
        try {
            // o is inserted before index pos of arrayLinked, and -1 appends. Example: [a,b,c] with
            // [x] at 1 gives [a,x,b,c].
            return spliceArray(arrayLinked, o, pos, 0, -1);
        } catch (CollectionTools$NullPointerException e) {
            return null;
        }
    }

    /**
     * zwei Arrays unter dem Gemeinsamen Fortolgetyp verbinden
     *
     * @param arrayLinked -  ArrayComponentType[]
     * @param o           -ArrayComponentType[]
     * @param posInThis   (punkt nach dem eingefÃ¼gt werden soll (element des arrayLinked achtung, indexfortlaufend))
     * @param posInO      wird eingefÃ¼gt
     * @param lengthInO
     * @return
     */
    public static <ArrayType> ArrayType spliceArray(final ArrayType arrayLinked, final ArrayType o,
                                                    final int posInThis, final int posInO, final int lengthInO)
            throws IllegalArgumentException, NegativeArraySizeException {
        try {
            return (ArrayType) spliceObjects(arrayLinked, o, posInThis, posInO, lengthInO);
        } catch (CollectionTools$NullPointerException e) {
            return null;
        }
    }

    public static List appendToList(List l, final Object newObject) {
        if (l == null)
            l = GenericCollectionsGenerator.newArrayList();
        // A new list is created when l is null, so callers must keep the returned list.
        l.add(newObject);
        return l;
    }

    /**
     * fÃ¼gt ein Objekt oder ein Oen Array bei posInThis in arrayLinked ein
     */
    public static Object insertObjectsAt(final Object arrayLinked, final Object o, final int pos)
            throws IllegalArgumentException, NegativeArraySizeException {
        try {
            return spliceObjects(arrayLinked, o, pos, 0, -1);
        } catch (CollectionTools$NullPointerException e) {
            return null;
        }
    }

    /**
     * zwei Arrays unter dem Gemeinsamen Fortolgetyp verbinden
     *
     * @param arrayLinked - ArrayComponentType[]
     * @param inserts     -ArrayComponentType[]
     * @param posInThis   (punkt nach dem eingefÃ¼gt werden soll (element des arrayLinked achtung, indexfortlaufend))
     * @param posInO      wird eingefÃ¼gt
     * @param lengthInO
     * @return
     */
    public static Object spliceObjects(final Object arrayLinked, final Object inserts, int posInThis,
                                       int posInO, int lengthInO) throws IllegalArgumentException, NegativeArraySizeException {
        // -1 in posInThis appends at the end of arrayLinked. -1 in lengthInO takes the whole
        // inserts array. lengthInO acts as an exclusive end index into inserts, not a count:
        // posInO 1 with lengthInO 3 copies inserts[1] and inserts[2].
        if (posInThis == -1)
            posInThis = Array.getLength(arrayLinked);
        if (lengthInO == -1)
            lengthInO = Array.getLength(inserts);

        // The result's component type comes from commonSuperclass of both component types, so
        // mixed reference arrays become an array of their first shared ancestor. Two primitive
        // arrays of the same type keep that primitive type.
        final Object ar = Array.newInstance(commonSuperclass(arrayLinked.getClass().getComponentType(),
                inserts.getClass().getComponentType()), Array.getLength(arrayLinked) + (lengthInO - posInO));
        // Three copies: the head of arrayLinked, then the slice of inserts, then the tail of
        // arrayLinked shifted right. Example: [a,b,c] spliced with [x,y,z,w], posInThis 1, posInO
        // 1, lengthInO 3 gives length 3+2=5: [a,y,z,b,c].
        System.arraycopy(arrayLinked, 0, ar, 0, posInThis);
        System.arraycopy(inserts, posInO, ar, posInThis, lengthInO - posInO);
        System.arraycopy(arrayLinked, posInThis, ar, posInThis + lengthInO - posInO, Array
                .getLength(arrayLinked)
                - posInThis);

        return ar;
    }

    /**
     * TRUE wenn kein element in @param e ungleich null ist.
     *
     * @param e
     * @return
     */
    public static boolean allNull(final Object... e) {
        try {
            if (e == null)
                return true;
            for (final Object i : e)
                if (i != null)
                    return false;
            return true;
        } catch (CollectionTools$NullPointerException ex) {
            return false;
        }
    }

    /**
     * ist objekt ein Array vom Typ classType ?
     */
    public static boolean isArrayOf(final Object obj, final Class classType) {
        try {
            return obj == null ? false : obj.getClass().isArray()
                    && obj.getClass().getComponentType().equals(classType);
        } catch (CollectionTools$NullPointerException e) {
            return false;
        }
    }

    /**
     * ist das objekt leer? true bei null oder wenn es (Array, Collection, Map ...) keine Elemente hat
     *
     * @param object
     * @return
     */
    public static boolean isEmptyObject(final Object object) {
        try {
            // A null object counts as empty. Objects that sizeOf cannot measure raise its
            // IllegalArgumentException.
            return sizeOf(object) == 0;
        } catch (CollectionTools$NullPointerException e) {
            return false;
        }
    }

    /**
     * remove ints from array
     */
    public static int[] removeInts(final int[] toProceed, final int... itemsToRemove) {
        final List<Integer> erg = GenericCollectionsGenerator.newArrayList();
        if (toProceed != null) {
            for (final int proceed : toProceed) {
                // Unlike removeItems, every occurrence is dropped and the order of the rest is
                // kept. A null itemsToRemove keeps all values, because ArrayUtils.indexOf reports
                // not found for a null array.
                if (!containsInt(itemsToRemove, proceed)) {
                    erg.add(proceed);
                }
            }
        }
        return Converter.convert(erg, int[].class);
    }

    /**
     * entfernt die Elemente von from (inklusive) bis to (exklusive)
     */
    public static <ArrayType> ArrayType removeRange(final ArrayType target, final int from, final int to) {
        try {
            final int size = Array.getLength(target);
            // Out-of-range bounds return target unchanged rather than a copy. Otherwise from must
            // lie between 0 and to. Example: size 5, from 1, to 3 gives newSize 3: [t0, t3, t4].
            if (from >= size || to > size)
                return target;
            final int newSize = size - (to - from);
            final Object erg = Array.newInstance(target.getClass().getComponentType(), newSize);
            System.arraycopy(target, 0, erg, 0, from);
            System.arraycopy(target, to, erg, from, newSize - from);
            return (ArrayType) erg;
        } catch (CollectionTools$NullPointerException e) {
            return null;
        }
    }

    /**
     * entfernt je das erste Vorkommen jedes Elements aus {@param itemsToRemove} aus {@param toProceed}
     */
    public static <ArrayType> ArrayType removeItems(ArrayType toProceed, final Object... itemsToRemove) {
        if (sizeOf(itemsToRemove) == 0)
            return toProceed;
        for (final Object itemToRemove : itemsToRemove) {
            // Only the first occurrence is removed per listed item, so an item listed twice
            // removes two occurrences. toProceed must be an Object array, and each hit builds a
            // new array.
            final int i = indexOfObject(itemToRemove, (Object[]) toProceed);
            if (i != NOT_FOUND)
                toProceed = removeRange(toProceed, i, i + 1);
        }
        return toProceed;
    }

    /**
     * removes a Value from a Map<key,Set>
     *
     * @param <KeyType>
     * @param <ValueType>
     * @param map
     * @param aKey
     * @param value
     * @return
     */
    public static <KeyType, ValueType> boolean removeFromKeySetMap(final Map<KeyType, Set<ValueType>> map,
                                                                   final KeyType aKey, final ValueType value) {
        try {
            CommonTools.checkNotNull(map, "removeFromKeySetMap: ziel-Map is null!");
            CommonTools.checkNotNull(aKey, "removeFromKeySetMap: key is null!");
            final Set<ValueType> coll = map.get(aKey);
            // An absent key or absent value gives false. A set emptied this way stays in the map.
            if (containsItem(coll, value))
                return coll.remove(value);
            return false;
        } catch (CollectionTools$NullPointerException e) {
            return false;
        }
    }

    /**
     * Stringcomparator
     *
     * @param <CharSequenceChild>
     */
    public static final class StringComparator<CharSequenceChild extends CharSequence> implements Comparator {

        private final boolean _ignoreCase;

        public StringComparator(final boolean ignoreCase) {
            _ignoreCase = ignoreCase;
        }

        /**
         * @param o1   .
         * @param o2   .
         * @return .
         */
        public int compareSequences(final CharSequenceChild o1, final CharSequenceChild o2) {
            try {


                // null sorts before every non-null value. Non-null values are compared through
                // toString(), with case folding if _ignoreCase is set.
                if (o1 == o2)
                    return 0;

                if (o1 == null && o2 != null) {
                    return -1;
                }

                if (o1 != null && o2 == null) {
                    return 1;
                }

                return _ignoreCase ? o1.toString().compareToIgnoreCase(o2.toString()) : o1.toString()
                        .compareTo(o2.toString());
            } catch (CollectionTools$NullPointerException e) {
                return 0;
            }
        }

        @SuppressWarnings("unchecked")
        public int compare(final Object o1, final Object o2) {
            try {
                // The arguments must be CharSequence instances or null.
                return compareSequences((CharSequenceChild) o1, (CharSequenceChild) o2);

            } catch (CollectionTools$NullPointerException e) {
                return 0;
            }
        }
    }

    /**
     * a linked list with filter -> no empty values
     */
    public static final class NoNullValueList<E> extends LinkedList<E> {

        /**
         * Null elements are dropped silently, but add still reports true. Only add(E) and
         * addAll(Collection) filter, because the other LinkedList insert methods are not
         * overridden.
         */
        @Override
        public boolean add(final E e) {
            return e == null ? true : super.add(e);
        }

        @Override
        public boolean addAll(final Collection<? extends E> e) {
            if (e == null || e.isEmpty())
                return true;
            boolean erg = true;
            for (final E ee : e) {
                erg = erg && add(ee);
            }
            return erg;
        }
    }

    /**
     * Implementiert Predicate-Interface mit dem Compareable-Interface
     */
    public final static class ComparatorPredicate<A> implements Predicate {

        private final Comparator<A> vglFunction;
        private final A verglErwartung;
        private final BaseConstants.CompareTyp funcCase;
        private final boolean normalizeSign;

        public ComparatorPredicate(final Comparator<A> vglFunction, final A verglErwartung, final BaseConstants.CompareTyp funcCase, final boolean normalizeSign) {
            CommonTools.checkOneOf(funcCase, CollectionTools.asArray(BaseConstants.CompareTyp.EQUAL, BaseConstants.CompareTyp.LESS, BaseConstants.CompareTyp.GREATER, BaseConstants.CompareTyp.NOT_EQUAL), "ComparatorPredicate - verglErwartung hat ungültigen Wert");
            this.vglFunction = vglFunction;
            this.verglErwartung = verglErwartung;
            this.funcCase = funcCase;
            this.normalizeSign = normalizeSign;
        }

        @Override
        public boolean evaluate(final Object obj) {
            // The evaluated object is passed first, the expected value second. normalizeSign
            // reduces the result to -1, 0 or 1 before CompareTyp.fromComparison maps it.
            int erg = vglFunction.compare((A) obj, verglErwartung);
            if (normalizeSign)
                erg = Integer.signum(erg);
            // NOT_EQUAL must be handled here, since any non-zero result, negative or positive,
            // satisfies it.
            if (funcCase == BaseConstants.CompareTyp.NOT_EQUAL)
                return erg != 0;
            return BaseConstants.CompareTyp.fromComparison(erg) == funcCase;
        }
    }

    /**
     * Comparator fÃ¼r beliebige Objekte mittels CompareToBuilder.
     */
    public static final class AnyComparator<A> implements Comparator<A> {

        @Override
        public int compare(final A o1, final A o2) {
            try {
                // CompareToBuilder orders nulls first, compares arrays element by element, and
                // needs the other objects to be Comparable.
                return new CompareToBuilder().append(o1, o2).toComparison();
            } catch (CollectionTools$NullPointerException e) {
                return 0;
            }
        }
    }

    /**
     * liefert eine neue, veraenderbare Liste mit den Elementen der Collection
     */
    public static <T> List<T> toList(final Collection<? extends T> coll) {
        return new ArrayList<T>(coll);
    }

    /**
     * @return die Texte in Kleinbuchstaben, ohne umschliessende Leerzeichen (null bleibt null)
     */
    public static String[] normalize(final String[] values) {
        final String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i] == null ? null : values[i].trim().toLowerCase();
        }
        return result;
    }
}
