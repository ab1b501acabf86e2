/*
 * Checks the output patterns of three time-based reference generators. It also checks that one
 * generator yields strictly rising references on rapid repeated calls, and that the Unique wrapper
 * drops values it has already returned or that were registered beforehand.
 */
package at.cyveto.elba_common.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.junit.Test;

/**
 * Reference generators: formats, spacing of time-based references, and the uniqueness wrapper.
 */
public class RefGeneratorTest {

    @Test
    public void formatsAndSpacing() {
        // The pattern demands 16 digits followed by six upper-case letters or digits, 22
        // characters in all.
        assertTrue(new RefGenerator.FORMAT_yyyyMMddHHmmssSSAAAAAA().generate().matches("\\d{16}[A-Z0-9]{6}"));
        assertTrue(new RefGenerator.FORMAT_yyMMddHHmmssNNNN().generate().matches("\\d{16}"));
        // each reference is at least 10 ms after the last one, so rapid calls still differ and rise
        RefGenerator gen = new RefGenerator.FORMAT_yyMMddHHmmssSS();
        String prev = gen.generate();
        for (int i = 0; i < 50; i++) {
            String next = gen.generate();
            assertTrue(next.matches("\\d{14}"));
            // A plain string comparison works as a time comparison here only because every value
            // has the same fixed length of 14 digits.
            assertTrue(prev + " < " + next, next.compareTo(prev) > 0);
            prev = next;
        }
    }

    @Test
    public void uniqueSkipsUsedAndRegisteredReferences() {
        // The wrapped generator yields a, a, x, b. The first call returns a. The second must skip
        // the repeated a and the registered x before reaching b, which uses up all four values.
        final Iterator<String> seq = Arrays.asList("a", "a", "x", "b").iterator();
        RefGenerator.Unique unique = new RefGenerator.Unique(new RefGenerator() {
            public String generate() {
                return seq.next();
            }
        });
        unique.register("x");
        // The results go into a set, so only which two values came back is compared, not their
        // order.
        Set<String> got = new HashSet<String>(Arrays.asList(unique.generate(), unique.generate()));
        assertEquals(new HashSet<String>(Arrays.asList("a", "b")), got);
    }
}
