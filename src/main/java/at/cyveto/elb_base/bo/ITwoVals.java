package at.cyveto.elb_base.bo;

/**
 * Interface, welches ein zweites Objekt aufnehmen kann.
 */
public interface ITwoVals<A, B> extends IOneVal<A> {
    /**
     * Second element. The first element is still getValue from IOneVal.
     */
    void setSecond(B second);

    B getSecond();
}
