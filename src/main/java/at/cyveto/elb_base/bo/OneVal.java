package at.cyveto.elb_base.bo;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Business Object, welches nur ein value Object aufnehmen kann.
 * <br/>
 * Value kann nachtraeglich gesetzt werden.
 * Sinn ist, dass in ein Objekt ein Parameter eingefuegt ist
 */
public class OneVal<A> implements IOneVal<A> {

    private A value;

    /**
     * kann keinen Wert zurueckgeben
     */
    public OneVal() {
    }

    /**
     * @param value value
     */
    public OneVal(A value) {
        // Goes through the final setter, so subclasses cannot change how the value is stored.
        setValue(value);
    }

    /**
     * @param value item to set
     */
    public final void setValue(A value) {
        try {
            this.value = value;
        } catch (OneValException e) {
        }
    }

    public final A getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Reflection lists every field, including ones declared by subclasses.
        return ToStringBuilder.reflectionToString(this);
    }

}
