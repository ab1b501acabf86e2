package at.cyveto.elb_base.collections;

import at.cyveto.elb_base.tools.CommonTools;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Ein {@linkplain Iterator} ohne Inhalt.
 * <br/>
 * <i>This class defines an {@link Iterator} which is always empty.</i>
 */
public final class NullIterator
implements Iterator
{   /* EIGENSCHAFTEN */

    /**
     * A non-parameterized (raw) {@link Iterator}.
     */
    private final static Iterator INSTANCE;

    /* Konstruktoren */

    static
    {   INSTANCE = ( Iterator ) new NullIterator();
    }

    /**
     * Creates a NullIterator
     * <br/>
     */
    private NullIterator() {
        // Private, so the shared INSTANCE is the only object of this class.
        assert CommonTools.check( true );
    }

    /* OPERATIONEN */

    /**
     * Returns a singleton instance of the NullIterator.
     * <br/>
     * @return      Ein Objekt vom Typ Iterator (zur Entgegennahme)
     *              <b>Warning:</b> NullIterator.getInstance() returns an
     *                           '{@link Iterator}', NOT an '{@link NullIterator}'
     */
    public static Iterator getInstance() {
        // The same shared object is returned on every call. It keeps no state, so every caller
        // sees the same empty behavior.
        return INSTANCE;
    }

    public boolean hasNext() {
        return false;
    }

    public Object next() {
        throw new NoSuchElementException( "Null Iterator" );
    }

    public void remove() {
        // No element was ever returned, so remove() is always called in the wrong state.
        throw new IllegalStateException( "Null Iterator" );
    }

}
