package at.cyveto.elb_base.bo;

/**
 * Interface, welches drittes Objekt aufnehmen kann.
 */
public interface IThreeVals<A, B, C> extends ITwoVals<A, B> {
    /**
     * Adds a third element. getValue and getSecond remain the first two.
     */
    C getThird();

    void setThird(C third);
}
