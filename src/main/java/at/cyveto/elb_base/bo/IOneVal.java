package at.cyveto.elb_base.bo;

/**
 * Interface, welches ein value Objekt aufnehmen kann.
 */
public interface IOneVal<A> {
    /**
     * Root of the value-holder chain. getValue is the first element in ITwoVals and IThreeVals.
     */
    void setValue(A value);

    A getValue();
}
