/*
 * Checks TextSearcher, which finds every case-insensitive and overlapping occurrence of a pattern
 * in an array of lines and steps through the hits with next, wrapping to the first hit after the
 * last.
 */
package at.cyveto.elba_common.textSearcher;

import static org.junit.Assert.*;

import java.security.InvalidParameterException;

import org.junit.Test;

public class TextSearcherTest {

    @Test
    public void findsOverlappingHitsIgnoringCaseAndCycles() {
        // null-Eintraege behalten ihre Nummer
        final TextSearcher searcher = new TextSearcher(new String[] { "Ababa", null, "xyz", "BABA" }, "aBa");
        // "Ababa" matches "aba" at 0 and at 2, which overlap, and "BABA" matches at 1; null and
        // "xyz" add nothing, giving 3.
        assertEquals(3, searcher.getCount());
        // toString shows a hit as line:position.
        assertEquals("0:0", searcher.next().toString());
        assertEquals("0:2", searcher.next().toString());
        final SearchResult third = searcher.next();
        assertEquals(3, third.getHitLine());
        assertEquals(1, third.getHitPos());
        // nach dem letzten Treffer beginnt es wieder beim ersten
        assertTrue(searcher.hasNext());
        assertEquals("0:0", searcher.next().toString());
    }

    @Test
    public void noHitsAndRejectedPattern() {
        final TextSearcher none = new TextSearcher(new String[] { "abc", null }, "x");
        assertFalse(none.hasNext());
        // With no hits, next returns null instead of cycling.
        assertNull(none.next());
        try {
            new TextSearcher(new String[] { "a" }, "");
            fail("leeres Muster");
        } catch (final InvalidParameterException expected) {
            // indexOf("") faende ueberall etwas
        }
    }
}
