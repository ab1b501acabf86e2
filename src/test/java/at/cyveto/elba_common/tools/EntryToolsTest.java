/*
 * Exercises EntryTools over an EntryList of Buchung entries whose fields are mapped by @Property
 * annotations. The descriptor is registered with EntryManager once before any test, so that the
 * property names konto, betrag and text can be resolved. JUnit builds a new test instance for each
 * method, so the fixtures and the list start fresh every time, even though limitsAndEdgeCases
 * changes them.
 */
package at.cyveto.elba_common.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.cyveto.elb_base.BaseConstants.CompareTyp;
import at.grz.kernel.AnnotationEntryPropDesc;
import at.grz.kernel.BaseEntry;
import at.grz.kernel.EntryDesc;
import at.grz.kernel.EntryList;
import at.grz.kernel.EntryManager;
import at.grz.kernel.Property;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * EntryTools over an EntryList of annotated entries: filter, match, aggregate, sort, describe.
 */
public class EntryToolsTest {

    /**
     * konto is the key field, and text has precision 5, which the length check compares against.
     */
    @EntryDesc(table = "buchung")
    public static class Buchung extends BaseEntry {
        @Property(name = "konto", dbField = "konto", key = true) String konto;
        @Property(name = "betrag", dbField = "betrag") BigDecimal betrag;
        @Property(name = "text", dbField = "text", precision = 5) String text;

        public Buchung() {
        }

        Buchung(String konto, String betrag, String text) {
            this.konto = konto;
            // A null amount stays null, so the null-skipping cases can be built.
            this.betrag = betrag == null ? null : new BigDecimal(betrag);
            this.text = text;
        }
    }

    /**
     * a and c share account AT1; the amounts are 10.50, -3 and 7.
     */
    private final Buchung a = new Buchung("AT1", "10.50", "Miete"), b = new Buchung("AT2", "-3", null),
        c = new Buchung("AT1", "7", "Strom");
    private final EntryList<Buchung> list = new EntryList<Buchung>();

    @BeforeClass
    public static void register() {
        EntryManager.addEntryDescriptor(AnnotationEntryPropDesc.createEntryDescriptorFor(Buchung.class));
    }

    @Test
    public void filterAggregateAndSortAList() {
        list.addAll(Arrays.asList(a, b, c));
        assertEquals(Arrays.asList(a, c), EntryTools.filterByValue(list, "konto", "AT1"));
        assertEquals(Arrays.asList(a), EntryTools.findMatching(list, new String[] {"konto", "text"}, new Object[] {"AT1", "Miete"}, 0));
        // 10.50 + (-3) + 7 = 14.50; 10.50 is the largest amount and -3 the smallest.
        assertEquals(new BigDecimal("14.50"), EntryTools.aggregate(list, "betrag", 65531).getValue());
        assertEquals(new BigDecimal("10.50"), EntryTools.aggregate(list, "betrag", 65532).getValue());
        assertEquals(new BigDecimal("-3"), EntryTools.aggregate(list, "betrag", 65533).getValue());
        // Only 10.50 and 7 are above 5, giving 2; only b at index 1 is below zero.
        assertEquals(2, EntryTools.countMatching(list, "betrag", CompareTyp.GREATER, new BigDecimal("5")));
        assertEquals(Arrays.asList(1), EntryTools.indicesMatching(list, "betrag", CompareTyp.LESS, BigDecimal.ZERO));

        // With the flag false, the expected order is ascending, -3, 7, 10.50, and the original
        // list stays unchanged.
        List<?> sorted = EntryTools.getSortedList(list, new String[] {"betrag"}, new boolean[] {false});
        assertEquals(Arrays.asList(b, c, a), sorted);
        assertEquals(Arrays.asList(a, b, c), list);
        // The null text is rendered as "<null>".
        assertEquals("[konto=AT2,text=<null>]", EntryTools.describeSingle(b, "konto", "text", "fehlt"));
    }

    @Test
    public void limitsAndEdgeCases() {
        list.addAll(Arrays.asList(a, b, c));
        // the limit cuts the matches in list order
        assertEquals(Arrays.asList(a), EntryTools.findMatching(list, new String[] {"konto"}, new Object[] {"AT1"}, 1));
        // a null value is skipped in the sum; no value at all sums to null
        b.betrag = null;
        // b now counts as missing, so 10.50 + 7 = 17.50.
        assertEquals(new BigDecimal("17.50"), EntryTools.sumProperty(list, "betrag"));
        assertNull(EntryTools.sumProperty(Arrays.asList(b), "betrag"));
        // a text longer than its precision fails the length check
        assertTrue(EntryTools.checkFieldLengths(a));
        c.text = "Strom und Gas";
        // "Miete" has exactly 5 characters and passes, while "Strom und Gas" has 13 and fails.
        assertFalse(EntryTools.checkFieldLengths(c));
    }
}
