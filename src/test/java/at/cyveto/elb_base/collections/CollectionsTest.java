/*
 * Covers the collection helpers: the array and list utilities of CollectionTools, the
 * fresh-collection factories, iteration adapters over enumerations, iterators and null, the
 * counting set and predicate, enum lookup by name, and RunnableQueue. Each test compares against
 * literal expected arrays or strings. The examples therefore also fix argument order, index
 * boundaries and null handling.
 */
package at.cyveto.elb_base.collections;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.PredicateUtils;
import org.junit.Test;

public class CollectionsTest {

    @Test
    public void collectionToolsCombineArraysAndLists() {
        assertArrayEquals(new String[] {"a", "b", "c"}, CollectionTools.concatArrays(new String[] {"a"}, "b", "c"));
        assertArrayEquals(new String[] {"a", "x", "b"}, CollectionTools.insertArrayAt(new String[] {"a", "b"}, new String[] {"x"}, 1));
        // Every occurrence of 2 is removed, not just the first.
        assertArrayEquals(new int[] {1, 3}, CollectionTools.removeInts(new int[] {1, 2, 3, 2}, 2));
        // Chunks have size 2; the last chunk holds the one remaining element.
        assertEquals("[[1, 2], [3, 4], [5]]", CollectionTools.partitionList(Arrays.asList(1, 2, 3, 4, 5), 2).toString());
    }

    @Test
    public void arrayIndexRules() {
        // Ausschnitt [1,3) aus inserts, eingefuegt vor Index 1
        assertArrayEquals(new String[] {"a", "y", "z", "b", "c"},
                CollectionTools.spliceArray(new String[] {"a", "b", "c"}, new String[] {"x", "y", "z", "w"}, 1, 1, 3));
        // The end index is exclusive: indices 1 and 2 go, leaving 0, 3, 4.
        assertArrayEquals(new String[] {"0", "3", "4"}, CollectionTools.removeRange(new String[] {"0", "1", "2", "3", "4"}, 1, 3));
        // Each argument removes one occurrence, the first one: removing a and c from a, b, a, c
        // leaves b, a.
        assertArrayEquals(new String[] {"b", "a"}, CollectionTools.removeItems(new String[] {"a", "b", "a", "c"}, "a", "c"));
        // A null array is treated as empty; when both sides are null the result stays null.
        assertArrayEquals(new String[] {"c"}, CollectionTools.concatArrays(null, "c"));
        assertNull(CollectionTools.concatArrays(null, (String[]) null));
        // Also works on primitive arrays, so the result comes back as Object and is cast.
        assertArrayEquals(new int[] {1, 2, 3}, (int[]) CollectionTools.concatObjects(new int[] {1}, new int[] {2, 3}));
    }

    @Test
    public void comparisonAndAggregationRules() {
        Map<String, Object> m1 = new HashMap<String, Object>();
        Map<String, Object> m2 = new HashMap<String, Object>();
        m1.put("k", new int[] {1});
        m2.put("k", new int[] {1});
        // Array values inside maps are compared by content.
        assertTrue(CollectionTools.deepEquals(m1, m2));
        // Same contents but different array component types count as unequal.
        assertFalse(CollectionTools.deepEquals(new Integer[] {1}, new Object[] {1}));
        assertFalse(CollectionTools.sameElements(Arrays.asList(1, 2), Arrays.asList(1, 3)));
        // Null elements in the list are skipped without error.
        assertTrue(CollectionTools.containsIgnoreCase(Arrays.asList(null, "Abc"), "aBC"));
        // A null search value never matches.
        assertFalse(CollectionTools.containsIgnoreCase(Arrays.asList("Abc"), null));

        // The first argument selects the aggregation; the expected values fix the result for each
        // of these three codes.
        assertEquals(6L, CollectionTools.aggregateNumbers(65531, 1, 2, 3));
        assertEquals(5, CollectionTools.aggregateNumbers(65532, 1, 5, 3));
        assertEquals(2, CollectionTools.aggregateNumbers(65533, 4, 2, 3));
        try {
            // An unknown selector is rejected with IllegalArgumentException.
            CollectionTools.aggregateNumbers(1, 1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // The expected answer is the shared interface List.
        assertEquals(List.class, CollectionTools.commonSuperclass(ArrayList.class, java.util.LinkedList.class));
    }

    @Test
    public void generatorCreatesFreshCollections() {
        GenericCollectionsGenerator.<String>newArrayList().add("x");
        // The earlier add went to a separate list, so this new list is empty.
        assertTrue(GenericCollectionsGenerator.newArrayList().isEmpty());
        assertNotSame(GenericCollectionsGenerator.newHashMap(), GenericCollectionsGenerator.newHashMap());
    }

    @Test
    public void iterationAdaptersWalkTheirSource() {
        List<String> seen = new ArrayList<String>();
        for (String s : EnumerationIterable.wrap(new ArrayEnumeration<String>(new String[] {"a", "b"})))
            seen.add(s);
        for (Integer i : IteratorIterable.of(Arrays.asList(1).iterator()))
            seen.add("" + i);
        // A null source gives an empty iterable, so the loop body never runs and "null?" never
        // appears.
        for (Object o : CollectionTools.nonNullIterable(null))
            seen.add("null?");
        assertEquals("[a, b, 1]", seen.toString());
    }

    @Test
    public void iterationAdapterLimits() {
        ArrayEnumeration<String> en = new ArrayEnumeration<String>(new String[] {"a"});
        en.nextElement();
        assertFalse(en.hasMoreElements());
        try {
            // Reading past the end throws instead of returning null.
            en.nextElement();
            fail();
        } catch (NoSuchElementException expected) {
        }
        try {
            // The iterator over a wrapped enumeration offers no removal.
            EnumerationIterable.wrap(Collections.enumeration(Arrays.asList("x"))).iterator().remove();
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        Iterator<?> none = NullIterator.getInstance();
        try {
            none.next();
            fail();
        } catch (NoSuchElementException expected) {
        }
        // A null iterator is wrapped as an empty one.
        assertFalse(IteratorIterable.of(null).iterator().hasNext());
    }

    @Test
    public void countingSetCountsAdds() {
        CountingSet<String> set = new CountingSet<String>();
        assertTrue(set.add("x"));
        // add returns true only for the first occurrence, but the second add is still counted.
        assertFalse(set.add("x"));
        assertEquals(Integer.valueOf(2), set.countOf("x"));
        // size counts distinct elements, not adds.
        assertEquals(1, set.size());
    }

    @Test
    public void countingSetRemoveRules() {
        CountingSet<String> set = new CountingSet<String>();
        set.add("x");
        assertTrue(set.remove("x"));
        // Removing decrements the count; when it reaches 0 the element stays in the set.
        assertEquals(Integer.valueOf(0), set.countOf("x"));
        assertTrue(set.contains("x"));
        assertFalse(set.remove("y"));

        // setRemoveWhenEmpty returns the set for chaining; from then on an element whose count
        // reaches 0 is dropped.
        set.setRemoveWhenEmpty(true).add("y");
        set.remove("y");
        assertFalse(set.contains("y"));
    }

    @Test
    public void countingPredicateCountsTrueResults() {
        CountingPredicate p = new CountingPredicate(PredicateUtils.notNullPredicate());
        p.evaluate(null);
        p.evaluate(1);
        assertTrue(p.evaluate(2));
        // null fails the not-null check while 1 and 2 pass, giving a count of 2.
        assertEquals(2, p.getCount());
        // EMPTY evaluates to false.
        assertFalse(CountingPredicate.EMPTY.evaluate(1));
    }

    @Test
    public void stringToEnumTransformsNames() {
        assertEquals(TimeUnit.SECONDS, new StringToEnum(TimeUnit.class).transform("SECONDS"));
        try {
            // Names are matched case-sensitively.
            new StringToEnum(TimeUnit.class).transform("seconds");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void runnableQueueRunsPreparedRunners() {
        // Synchronized because the Thread entry writes to the log from another thread.
        final List<String> log = Collections.synchronizedList(new ArrayList<String>());
        RunnableQueue<Runnable> queue = new RunnableQueue<Runnable>() {
            @Override
            protected Runnable prepare(final Runnable r) {
                log.add("prepare");
                return r;
            }
        };
        queue.add(() -> log.add("plain"));
        queue.add(new Thread(() -> log.add("thread")));
        // The log shows each entry is prepared and run before the next one is prepared.
        queue.run();
        // Threads werden gestartet und abgewartet
        assertEquals("[prepare, plain, prepare, thread]", log.toString());
    }
}
