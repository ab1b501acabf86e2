package at.cyveto.elb_base.bo;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * interne Klasse um drei Objekte aufzunehmen.
 *
 * @see TwoVals
 */
public final class ThreeVals<A, B, C> extends TwoVals<A, B> implements IThreeVals<A, B, C> {
    private C third;

    /**
     * kann keinen Wert zurueckgeben
     */
    public ThreeVals() {
        super();
    }

    /**
     * ThreeVals does not override equals, so two instances with the same elements are equal only
     * when they are the same object.
     */
    public ThreeVals(A first, B second, C third) {
        super(first, second);
        setThird(third);
    }

    public final C getThird() {
        return third;
    }

    /**
     * @param third item to set
     */
    public final void setThird(C third) {
        try {
            this.third = third;
        } catch (ThreeValsException e) {
        }
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
