/*
 * Holds shared constants: an enum of comparison results whose codes follow the sign rule of
 * Comparator.compare, reusable empty arrays, BigDecimal zero defaults and default flag strings.
 * None of the holder classes can be instantiated.
 */
package at.cyveto.elb_base;

import java.math.BigDecimal;

/**
 * Gemeinsame Konstanten der Basis-Bibliothek.
 */
public final class BaseConstants {

    /** Ergebnis bzw. Art eines Vergleichs. */
    public enum CompareTyp {
        /**
         * NOT_EQUAL and IS_ONE_OF carry codes 2 and 3, which are not signs. fromComparison never
         * returns them, so they only name a kind of comparison.
         */
        EQUAL(0), LESS(-1), GREATER(1), NOT_EQUAL(2), IS_ONE_OF(3);

        private final int result;

        private CompareTyp(final int result) {
            this.result = result;
        }

        /** @return Vergleichsergebnis im Sinne von {@link java.util.Comparator#compare} */
        public int getResult() {
            return result;
        }

        /** <0 -> LESS, 0 -> EQUAL, >0 -> GREATER */
        public static CompareTyp fromComparison(final int comparison) {
            // Only the sign counts: compareTo results of -7, 0 and 42 map to LESS, EQUAL and
            // GREATER.
            return comparison < 0 ? LESS : (comparison == 0 ? EQUAL : GREATER);
        }
    }

    /**
     * A zero-length array holds nothing that could be changed, so one shared instance can be
     * handed out wherever an empty array is needed.
     */
    public static final Class<?>[] EMPTY_CLASS_ARRAY = new Class<?>[0];
    public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
    public static final byte[] EMPTY_BYTES = new byte[0];
    /**
     * All three BigDecimal constants refer to the same BigDecimal.ZERO instance.
     */
    public static final BigDecimal BIG_DECIMAL_ZERO = BigDecimal.ZERO;
    public static final BigDecimal DEFAULT_BIG_DECIMAL = BigDecimal.ZERO;
    public static final BigDecimal DEFAULT_DECIMAL = BigDecimal.ZERO;

    public static final class StringConstants {
        public static final String TRUE = "true";
        public static final String FLAG_DEFAULT = "off";
        public static final String ARCHIVE_FLAG_DEFAULT = "off";
        public static final String[] EMPTY_STRING_ARRAY = new String[0];

        private StringConstants() {
        }
    }

    public static final class IntegerConstants {
        public static final int[] DEFAULT_INT_ARRAY = new int[0];

        private IntegerConstants() {
        }
    }

    private BaseConstants() {
    }
}
