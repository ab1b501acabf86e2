/*
 * Exercises the core value helpers, one area per test: comparisons of Variant values through
 * VariantTools, type codes, copying and immutability of Variant and VarArray, number formatting
 * and parsing with Mask, and ordered insertion and lookup in SortedVector. Each test builds its
 * own objects, so no test depends on another. The expected results pin down behaviour a change
 * must keep, such as equality across numeric types, how null and mixed types compare, and where
 * duplicates are placed.
 */
package at.grz.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.cyveto.elb_base.BaseConstants.CompareTyp;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * Variant and VariantTools, Mask, SortedVector.
 */
public class CoreTest {

    @Test
    public void variantComparisons() {
        // An int and a BigDecimal with one decimal place count as equal, so the comparison goes by
        // numeric value, not by type or scale.
        assertTrue(VariantTools.matches(new Variant(5), new Variant(new BigDecimal("5.0")), CompareTyp.EQUAL));
        assertTrue(VariantTools.matches(new Variant("b"), new Variant("a"), CompareTyp.GREATER));
        // With the same operands, code 65532 matches while 65533 and 1 do not, so each code
        // selects its own comparison.
        assertTrue(VariantTools.compareByCode(new Variant(3L), new Variant(2L), 65532));
        assertFalse(VariantTools.compareByCode(new Variant(3L), new Variant(2L), 65533));
        assertFalse(VariantTools.compareByCode(new Variant(3L), new Variant(2L), 1));

        // The cast to Object wraps the array as one value, the list of candidates for IS_ONE_OF.
        Variant oneOf = new Variant((Object) new Variant[] {new Variant(1), new Variant(2)});
        // compareValues returns the comparison that held: IS_ONE_OF when 2 is in the list, and
        // NOT_EQUAL for 3.
        assertEquals(CompareTyp.IS_ONE_OF, VariantTools.compareValues(CompareTyp.IS_ONE_OF, new Variant((Object) 2), oneOf));
        assertEquals(CompareTyp.NOT_EQUAL, VariantTools.compareValues(CompareTyp.IS_ONE_OF, new Variant(3), oneOf));
    }

    @Test
    public void variantNullAndIncomparableValues() {
        Variant empty = new Variant((Object) null);
        // A null value counts as less than a number and as equal to another null.
        assertTrue(VariantTools.matches(empty, new Variant(1), CompareTyp.LESS));
        assertTrue(VariantTools.matches(empty, new Variant((Object) null), CompareTyp.EQUAL));
        // A string and a number with the same digits are unequal, and LESS does not hold between
        // them either.
        assertTrue(VariantTools.matches(new Variant("1"), new Variant(1), CompareTyp.NOT_EQUAL));
        assertFalse(VariantTools.matches(new Variant("1"), new Variant(1), CompareTyp.LESS));
    }

    @Test
    public void variantTypesCopiesAndImmutability() {
        // Casting to Object selects the general constructor, so the type code depends on the
        // runtime class of the value.
        assertEquals(2, new Variant((Object) 7).getType());
        assertEquals(9, new Variant((Object) new GregorianCalendar()).getType());
        assertEquals(13, new Variant((Object) new StringBuilder()).getType());

        GregorianCalendar cal = new GregorianCalendar(2024, 0, 1);
        VarArray arr = new VarArray(new String[] {"a", "b"});
        arr.add(new Variant(cal));
        // Changing cal after the clone must not reach the copy, so the copy holds its own
        // calendar.
        VarArray copy = arr.clone();
        cal.set(2030, 0, 1);
        assertEquals(2024, ((GregorianCalendar) copy.get(2).getValue()).get(GregorianCalendar.YEAR));

        ImmutableVariant fixed = new ImmutableVariant(42);
        assertEquals(42, fixed.getValue());
        // setInt on the immutable variant throws and leaves the value at 42.
        try {
            fixed.setInt(1);
            fail();
        } catch (InvalidVariantException e) {
            assertEquals(42, fixed.getValue());
        }
        VarArray target = new VarArray(1);
        target.set(0, fixed);
        VarArray source = new VarArray(new String[] {"x"});
        // copyTo fails when the target slot holds an ImmutableVariant and succeeds into a fresh
        // array, which then holds "x".
        assertFalse(source.copyTo(target));
        assertTrue(source.copyTo(copy = new VarArray(new String[] {"y"})));
        assertEquals("x", copy.get(0).getValue());
    }

    @Test
    public void maskFormatsAndParsesNumbers() throws InvalidMaskException {
        Mask m = new Mask("-#T##0K00");
        m.setDecimalChar(',');
        m.setGroupingChar('.');
        // format prints no grouping character; formatValue with true adds it, as in 1.234,50.
        assertEquals("1234,50", m.format(1234.5));
        assertEquals("-12,34", m.format(-12.345));
        // 12345 needs five integer digits and the mask has only four digit places, so format
        // returns null.
        assertNull(m.format(12345));
        assertEquals("1.234,50", m.formatValue("1234,5", true));
        // Parsing accepts the grouping dot, and getInt drops the fraction to give 1234, but it
        // refuses 12.345, read as 12345 and too long for the mask.
        assertEquals(new BigDecimal("1234.56"), m.getBigDecimal("1.234,56"));
        assertEquals(1234, m.getInt("1.234,56"));
        try {
            m.getInt("12.345");
            fail();
        } catch (InvalidMaskException e) {
            // refused
        }
        // With nine integer places, 1.0E7 is printed in full digits, not in exponent notation.
        Mask big = new Mask("########0K00");
        big.setDecimalChar(',');
        assertEquals("10000000,00", big.format(1.0E7));
    }

    @Test
    public void maskParsesBigIntegerAndRefusesTextWithoutDigits() throws InvalidMaskException {
        Mask m = new Mask("-#T##0K00");
        m.setDecimalChar(',');
        m.setGroupingChar('.');
        // getBigInteger also keeps only the integer part, 1234.
        assertEquals(BigInteger.valueOf(1234), m.getBigInteger("1.234,56"));
        try {
            // Text without any digit makes the call throw instead of returning a number.
            m.getInt("abc");
            fail();
        } catch (InvalidMaskException e) {
            // refused
        }
    }

    @Test
    public void sortedVector() {
        SortedVector<StringCompareable> v = new SortedVector<StringCompareable>();
        // insertSorted returns the index of the new element, 0 in an empty vector.
        assertEquals(0, v.insertSorted(new StringCompareable("m"), true));
        assertTrue(v.addElement(new StringCompareable("c")));
        assertTrue(v.addElement(new StringCompareable("x")));
        // A vector made without arguments refuses a second "m" through addElement, and the
        // elements stay ordered c m x.
        assertFalse(v.addElement(new StringCompareable("m")));
        assertEquals("c m x", v.getElement(0) + " " + v.getElement(1) + " " + v.getElement(2));
        assertEquals("x", v.findByString("x", true).toString());
        assertNull(v.findByString("d", true));

        // With true, duplicates are allowed: insertSorted with false puts an equal element after
        // the existing one (index 1), and with true before it (index 0), which moves second to
        // index 2.
        SortedVector<StringCompareable> dup = new SortedVector<StringCompareable>(true);
        dup.insertSorted(new StringCompareable("a"), false);
        StringCompareable second = new StringCompareable("a");
        assertEquals(1, dup.insertSorted(second, false));
        assertEquals(0, dup.insertSorted(new StringCompareable("a"), true));
        assertTrue(dup.getElement(2) == second);
    }
}
