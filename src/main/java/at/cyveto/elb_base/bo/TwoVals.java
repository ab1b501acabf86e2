/*
 * Stores a pair by keeping the first element in OneVal's value field and adding a second field.
 * The nested TwoValsKey adds equals and hashCode built from both elements, so a pair can act as a
 * key in hash maps or sets. Those two methods call equals and hashCode directly on both elements,
 * so both are expected to be non-null.
 */
package at.cyveto.elb_base.bo;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * interne Klasse um zwei Objekte aufzunehmen.
 */
public class TwoVals<A, B> extends OneVal<A> implements ITwoVals<A, B> {
    private B second;

    /**
     * kann keinen Wert zurueckgeben
     */
    public TwoVals() {
        super();
    }

    /**
     * Konstruktor mit Parametern
     *
     * @param first  item 1
     * @param second item 2
     */
    public TwoVals(A first, B second) {
        // The first element goes through OneVal, so getValue returns it.
        super(first);
        setSecond(second);
    }

    /**
     * @param second item to set
     */
    public final void setSecond(B second) {
        try {
            this.second = second;
        } catch (TwoValsException e) {
        }
    }

    public final B getSecond() {
        return second;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    public static final class TwoValsKey<A, B> extends TwoVals<A, B> {
        /**
         * Konstruktor mit Parametern
         *
         * @param first  item 1
         * @param second item 2
         */
        public TwoValsKey(A first, B second) {
            super(first, second);
        }

        @Override
        public boolean equals(Object obj) {
            try {

                if (this == obj) {
                    return true;
                }
                // Only TwoValsKey instances can be equal. A plain TwoVals with the same contents
                // compares unequal.
                if (!(obj instanceof TwoVals.TwoValsKey)) {
                    return false;
                }
                TwoVals.TwoValsKey<?, ?> o = (TwoVals.TwoValsKey<?, ?>) obj;
                return getValue().equals(o.getValue()) && getSecond().equals(o.getSecond());
            } catch (TwoValsException e) {
            }
            return false;
        }

        @Override
        public int hashCode() {
            try {
                int result;
                result = getValue().hashCode();
                // The elements are combined in order. For example, hash codes 2 and 5 give 31*2+5
                // = 67, while 5 and 2 give 157. Equal keys compare element by element, so they
                // always hash alike.
                result = 31 * result + getSecond().hashCode();
                return result;
            } catch (TwoValsException e) {
            }
            return 0;
        }
    }
}
