/*
 * Specifies Converter.convert by example. It covers scalar parsing and narrowing, joining values
 * into strings, and conversions between arrays, collections, enumerations, iterators and maps,
 * with an optional element type. It also covers hex strings for bytes. Failures surface as runtime
 * exceptions, and a default value only replaces the result of a failed parse.
 */
package at.cyveto.elb_base.converter;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import at.cyveto.elb_base.tools.CommonRuntimeException;

import org.junit.Test;

public class ConverterTest {

    @Test
    public void convertsBetweenTypes() {
        assertEquals(Integer.valueOf(42), Converter.convert("42", Integer.class));
        assertEquals(Boolean.TRUE, Converter.convert("TRUE", Boolean.class));
        assertArrayEquals(new Integer[] {1, 2}, Converter.convert(Arrays.asList("1", "2"), Integer[].class));
        assertEquals(Arrays.asList("a", "b"), Converter.convert(new String[] {"a", "b"}, ArrayList.class));
        // A list becomes its elements joined with ", ".
        assertEquals("1, 2", Converter.convert(Arrays.asList(1, 2), String.class));
    }

    @Test
    public void rejectedValue() {
        try {
            Converter.convert("abc", Integer.class);
            fail();
        } catch (CommonRuntimeException e) {
            // The parse failure is wrapped, with the NumberFormatException kept as its cause.
            assertTrue(e.getCause() instanceof NumberFormatException);
        }
        // mit Default-Wert kein Fehler
        assertEquals(Integer.valueOf(-1), Converter.convert("abc", Integer.class, -1, null));
        try {
            // The default does not cover a source type that has no conversion; this still throws.
            Converter.convert(new Object(), Integer.class, -1, null);
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            Converter.convert("1", null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void numberAndTextRules() {
        // The fraction is cut off: 3.9 gives 3.
        assertEquals(Integer.valueOf(3), Converter.convert(3.9, Integer.class));
        // Zero converts to false.
        assertEquals(Boolean.FALSE, Converter.convert(0, Boolean.class));
        // 4464 is 70000 - 65536, the value a narrowing cast to short yields; no range check is
        // expected.
        assertEquals(Short.valueOf((short) 4464), Converter.convert(70000, Short.class));
        // 65 is the character code of 'A'.
        assertEquals(Character.valueOf('A'), Converter.convert(65, Character.class));
        // bereits passender Typ wird unveraendert geliefert
        StringBuilder sb = new StringBuilder("x");
        assertSame(sb, Converter.convert(sb, CharSequence.class));
        assertEquals("", Converter.convertToString(null));
        // Nested arrays are joined with the given separator and wrapped in parentheses.
        assertEquals("1|(2|3)", Converter.convert(new Object[] {1, new int[] {2, 3}}, String.class, "|"));
    }

    @Test
    public void containerRules() {
        assertArrayEquals(new int[] {1, 2}, Converter.convert(Arrays.asList(1, 2), int[].class));
        // The third argument is the element type: the Integer values become the strings "1" and
        // "2".
        assertEquals(Arrays.asList("1", "2"), Converter.convert(new Integer[] {1, 2}, ArrayList.class, String.class));
        Enumeration<?> en = Converter.convert(Arrays.asList("7"), Enumeration.class, Integer.class);
        assertEquals(7, en.nextElement());
        Iterator<?> it = Converter.convert(new int[] {4}, Iterator.class, String.class);
        assertEquals("4", it.next());

        Map<?, ?> map = Converter.convert(new Object[][] {{"a", "1"}, {"b", "2"}}, TreeMap.class, Integer.class);
        // Each row is a key-value pair; only the values are converted, so the key stays the string
        // "b".
        assertEquals(Integer.valueOf(2), map.get("b"));
        Map<String, String> pairs = new LinkedHashMap<String, String>();
        pairs.put("1", "2");
        pairs.put("3", "4");
        // Each map entry becomes a row of key and value, both converted to Integer.
        assertArrayEquals(new Integer[][] {{1, 2}, {3, 4}}, Converter.convert(pairs, Integer[][].class));
    }

    @Test
    public void hexByteRules() {
        // Each byte becomes two lowercase hex digits, zero-padded and read as unsigned: 10 is
        // "0a", -1 is "ff".
        assertArrayEquals(new String[] {"0a", "ff"}, Converter.convert(new byte[] {10, -1}, String[].class));
        assertArrayEquals(new byte[] {10, -1}, Converter.convert(new String[] {"0a", "ff"}, byte[].class));
    }
}
