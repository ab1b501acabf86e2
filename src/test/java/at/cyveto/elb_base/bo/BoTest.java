/*
 * Exercises the bean helpers of this package: the value holders ThreeVals and TwoVals with its map
 * key, and PropertyChangeInformer through a subclass that opens up its protected fire methods.
 * Listener events are captured as strings of the form "name:property=old>new" in one shared list.
 * Each test can then check the exact order and content of all events with a single string
 * comparison.
 */
package at.cyveto.elb_base.bo;

import static org.junit.Assert.*;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class BoTest {

    /** Informer, der seine geschuetzten fire-Methoden freigibt. */
    private static final class Informer extends PropertyChangeInformer {
        /**
         * Fires unconditionally; the tests expect the old value to arrive as null.
         */
        void fire(String key, Object newValue) {
            firePropertyChange(key, newValue);
        }

        /**
         * Passes on the result that tells whether the two values differed and an event went out.
         */
        boolean fireIfChanged(String key, Object oldValue, Object newValue) {
            return firePropertyChangeIfChanged(key, oldValue, newValue);
        }
    }

    /**
     * Formats each event as name:property=old>new; firing key "k" with value 1 logs "k:k=null>1".
     */
    private static PropertyChangeListener recorder(final String name, final List<String> log) {
        return e -> log.add(name + ":" + e.getPropertyName() + "=" + e.getOldValue() + ">" + e.getNewValue());
    }

    @Test
    public void valueHoldersKeepTheirValues() {
        ThreeVals<String, Integer, Boolean> vals = new ThreeVals<String, Integer, Boolean>("a", 1, true);
        vals.setSecond(2);
        // getValue returns the first of the three values.
        assertEquals("a", vals.getValue());
        assertEquals(Integer.valueOf(2), vals.getSecond());
        assertEquals(Boolean.TRUE, vals.getThird());
    }

    @Test
    public void twoValsKeyFindsMapEntryByValue() {
        Map<Object, String> map = new HashMap<Object, String>();
        map.put(new TwoVals.TwoValsKey<Integer, Integer>(1, 2), "x");
        assertEquals("x", map.get(new TwoVals.TwoValsKey<Integer, Integer>(1, 2)));
        assertNull(map.get(new TwoVals.TwoValsKey<Integer, Integer>(1, 3)));
        // Order matters: (2, 1) is a different key from (1, 2).
        assertNull(map.get(new TwoVals.TwoValsKey<Integer, Integer>(2, 1)));
    }

    @Test
    public void twoValsKeyEqualityRules() {
        TwoVals.TwoValsKey<Integer, Integer> key = new TwoVals.TwoValsKey<Integer, Integer>(1, 2);
        // The exact hash value is fixed here, so changing how the key combines its two values
        // breaks this assertion.
        assertEquals(33, key.hashCode());
        // nur ein anderer Key ist gleich, ein schlichtes TwoVals (Identitaet) nicht
        assertFalse(key.equals(new TwoVals<Integer, Integer>(1, 2)));
        assertFalse(new TwoVals<Integer, Integer>(1, 2).equals(new TwoVals<Integer, Integer>(1, 2)));
    }

    @Test
    public void listenersReceivePropertyChanges() {
        Informer informer = new Informer();
        List<String> log = new ArrayList<String>();
        informer.addListener(recorder("all", log));
        informer.addListener("k", recorder("k", log));

        informer.fire("k", 1);
        informer.fire("other", 2);

        // The global listener sees both properties and is logged before the keyed one; the keyed
        // listener only sees "k".
        assertEquals("[all:k=null>1, k:k=null>1, all:other=null>2]", log.toString());
    }

    @Test
    public void listenerRegistrationAndChangeDetection() {
        Informer informer = new Informer();
        List<String> log = new ArrayList<String>();
        PropertyChangeListener keyed = recorder("k", log);

        assertTrue(informer.addListener("k", keyed));
        // Adding the same listener for the same key a second time returns false.
        assertFalse(informer.addListener("k", keyed));
        // getListeners stays null because only a keyed listener was registered.
        assertNull(informer.getListeners());

        // tief gleiche Werte loesen nichts aus
        assertFalse(informer.fireIfChanged("k", new int[] {1}, new int[] {1}));
        assertTrue(informer.fireIfChanged("k", 1, 2));
        assertEquals("[k:k=1>2]", log.toString());

        assertTrue(informer.removeListener("k", keyed));
        assertFalse(informer.removeListener("k", keyed));
        informer.fire("k", 3);
        // The removed listener no longer receives events, so the log keeps its single entry.
        assertEquals(1, log.size());
    }
}
