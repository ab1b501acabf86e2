/*
 * Tests how EntryManager reads and writes entry properties through descriptors built from
 * annotations or by hand, and how ExpandableEntryList keeps filtered views, sorting, expansion and
 * change events in step. register adds the descriptors once before any test, through static calls
 * on EntryManager, so every test relies on the property names registered there. Person has
 * annotated fields, accessors, a change callback and a computed value; Knoten adds child nodes for
 * expansion; Manuell has no annotations.
 */
package at.grz.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.collections.Predicate;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Entries described by annotations and by hand, their properties through EntryManager, and
 * EntryList.
 */
public class EntryManagerTest {

    @EntryDesc(table = "person", alias = "p")
    public static class Person extends BaseEntry {
        @Property(name = "name", dbField = "name") String name;
        @Property(name = "alter", dbField = "alter_") int alter;
        /**
         * The field is a long but the property is declared with type 9, and the date test shows it
         * written and read as a GregorianCalendar.
         */
        @Property(name = "geburt", type = 9) long geburt;
        /**
         * Counters the tests use to check that the annotated setter and callback ran.
         */
        int setterCalls;
        int onSetCalls;

        public Person() {
        }

        Person(String name, int alter) {
            this.name = name;
            this.alter = alter;
        }

        /**
         * The getter adds 100, so a value read through EntryManager differs from the field: 30
         * becomes 130.
         */
        @Getter("alter")
        int liesAlter() {
            return alter + 100;
        }

        @Setter("alter")
        void schreibAlter(int a) {
            setterCalls++;
            alter = a;
        }

        /**
         * The test counts one call when "name" is set through EntryManager.
         */
        @OnSetProperty({"name"})
        void nameGesetzt() {
            onSetCalls++;
        }

        @FieldComputer(name = "anzeige")
        String anzeige() {
            return name + "/" + alter;
        }
    }

    /** described by hand: reflection accessors plus an index-based property */
    public static class Manuell implements PropertySupport {
        private Integer wert;
        /**
         * Storage for the property addressed by index 0.
         */
        private final Object[] slots = new Object[1];

        public Integer getWert() { return wert; }
        public void setWert(Integer wert) { this.wert = wert; }
        public Object getProperty(int index) { return slots[index]; }
        public Object setProperty(int index, Object value) { slots[index] = value; return this; }
    }

    /** expandable item for EntryList */
    @EntryDesc(table = "person")
    public static class Knoten extends Person implements Expandable {
        /**
         * Children that the list inserts after this node when it is expanded.
         */
        List<Knoten> kinder = new ArrayList<Knoten>();

        Knoten(String name, int alter, Knoten... kinder) {
            super(name, alter);
            this.kinder.addAll(Arrays.asList(kinder));
        }

        public boolean isExpandable() { return !kinder.isEmpty(); }
        public List<?> getExpandableItems() { return kinder; }
        public int getItemDepth() { return 0; }
    }

    @BeforeClass
    public static void register() {
        // Knoten gets its own descriptor, registered apart from the one for its superclass Person.
        EntryManager.addEntryDescriptor(AnnotationEntryPropDesc.createEntryDescriptorFor(Person.class));
        EntryManager.addEntryDescriptor(AnnotationEntryPropDesc.createEntryDescriptorFor(Knoten.class));
        EntryDescriptor manuell = new EntryDescriptor(Manuell.class);
        // wert uses a reflection descriptor, while slot goes through getProperty and setProperty
        // at index 0, as the test reads back from slots[0].
        manuell.addEntryPropDesc(new ReflectionEntryPropDesc("wert", (byte) 2));
        manuell.addEntryPropDesc(new EntryPropDesc("slot", 0, (byte) 11, "slot", true));
        EntryManager.addEntryDescriptor(manuell);
    }

    @Test
    public void annotatedEntryProperties() {
        Person p = new Person("Eva", 30);
        assertEquals(130, EntryManager.getProperty(p, "alter"));
        // setProperty goes through the annotated setter rather than the field, which setterCalls
        // shows.
        EntryManager.setProperty(p, "alter", 31);
        assertEquals(1, p.setterCalls);
        assertEquals(31, p.alter);
        EntryManager.setProperty(p, "name", "Ida");
        assertEquals(1, p.onSetCalls);
        assertEquals("Ida/31", EntryManager.getProperty(p, "anzeige"));

        EntryDescriptor d = EntryManager.getEntryDescriptorFor(Person.class);
        assertEquals("person", d.getTableName());
        // The database attribute joins the given alias with dbField, not with the property name.
        assertEquals("p.alter_", d.getEntryPropDesc("alter").getDbAttr("p"));
        assertFalse(d.getEntryPropDesc("anzeige").isPersistent());
        assertEquals(IgnoreFor.ALL, d.getEntryPropDesc("anzeige").getIgnoreFor());
    }

    @Test
    public void longFieldDeclaredAsDateConvertsBothWays() {
        Person p = new Person();
        GregorianCalendar cal = new GregorianCalendar(2024, 2, 15);
        // A calendar is stored as its milliseconds and read back as a calendar; null is stored as
        // Long.MIN_VALUE and read back as null.
        EntryManager.setProperty(p, "geburt", cal);
        assertEquals(cal.getTimeInMillis(), p.geburt);
        assertEquals(cal.getTimeInMillis(), ((GregorianCalendar) EntryManager.getProperty(p, "geburt")).getTimeInMillis());
        EntryManager.setProperty(p, "geburt", null);
        assertEquals(Long.MIN_VALUE, p.geburt);
        assertNull(EntryManager.getProperty(p, "geburt"));
    }

    @Test
    public void entryDescribedByHand() {
        Manuell m = new Manuell();
        EntryManager.setProperty(m, "wert", 7);
        EntryManager.setProperty(m, "slot", "x");
        assertEquals(7, EntryManager.getProperty(m, "wert"));
        assertEquals("x", m.slots[0]);
        // the constructor's nullValue flag does not make the property a key
        assertFalse(EntryManager.getEntryPropDescFor(m, "slot").isKey());
        assertEquals(Integer.class, EntryManager.getEntryPropDescFor(m, "wert").getDataTypeClass());
    }

    @Test
    public void entryListListenersFilterSortExpand() {
        Knoten kind = new Knoten("Kind", 1);
        Knoten a = new Knoten("Anna", 40, kind), b = new Knoten("Bert", 20), c = new Knoten("Cleo", 30);
        ExpandableEntryList list = new ExpandableEntryList();
        final List<Integer> hints = new ArrayList<Integer>();
        // The listener records each event hint, so the end of the test can check that adds,
        // deletes and content changes were reported.
        list.addEntryChangedListener(new EntryChangedListener() {
            public void onEntryChanged(EntryChangeEvent evt) {
                hints.add(evt.getHint());
            }
        });
        list.addAll(Arrays.asList(a, b));
        // The view is created before c is added and still gets c, so it follows later changes to
        // the base list.
        EntryList<Object> aeltere = list.createFilteredList(new Predicate() {
            public boolean evaluate(Object o) {
                return o != null && ((Person) o).alter >= 30;
            }
        });
        list.add(c);
        assertEquals(Arrays.asList(a, c), aeltere);

        // Sorting by alter with true gives descending order here: 40, 30, 20.
        list.sortList(Knoten.class, new String[] {"alter"}, new boolean[] {true});
        assertEquals(Arrays.asList(a, c, b), list);

        // expand inserts the children right after the node and returns false for a node without
        // children; collapse removes them again.
        assertTrue(list.expand(a));
        assertEquals(Arrays.asList(a, kind, c, b), list);
        assertFalse(list.expand(b));
        assertTrue(list.collapse(a));
        assertEquals(Arrays.asList(a, c, b), list);
        assertTrue(hints.containsAll(Arrays.asList(EntryChangeEvent.ENTRY_ADDED, EntryChangeEvent.ENTRY_DELETED,
                EntryChangeEvent.CONTENT_CHANGED)));
    }

    @Test
    public void filteredListGetsNoNullRowsFromSetOrExpand() {
        Knoten kind = new Knoten("Kind", 1);
        Knoten a = new Knoten("Anna", 40, kind), b = new Knoten("Bert", 20);
        ExpandableEntryList list = new ExpandableEntryList();
        list.addAll(Arrays.asList(a, b));
        // A null predicate gives a view of all entries.
        EntryList<Object> alle = list.createFilteredList(null);
        // Entries replaced with set, and those added by the later expand, must reach the view as
        // the real entries, with no null rows.
        list.set(0, b);
        list.set(1, a);
        assertEquals(Arrays.asList(b, a), alle);
        assertTrue(list.expand(a));
        assertEquals(Arrays.asList(b, a, kind), alle);
    }
}
