package at.cyveto.elb_base.collections;

import java.util.Iterator;

/**
 * Adapter für {@link Iterator} auf {@link Iterable}.
 * <br/>
 * <i>An adapter to project an {@link Iterator} to an {@link Iterable}.</i>
 * <br/>
 * @param <T> the type of the underlying {@link Iterator} member elements
 */
public final class IteratorIterable<T>
implements Iterable<T> {

    /* ATTRIBUTE */

    private final Iterator<? extends T> iterator;


    /* KONSTRUKTOREN */

    /**
     * Erzeugt einen neuen {@link Iterable} Adapter
     * <br/>
     * <i>Create a new {@link Iterable} adapter.</i>
     * <br/>
     * @param   iterator
     *              Der {@link Iterator} der auf {@link Iterable} abgebildet werden soll.
     *              <br/>
     *              <i>The {@link Iterator} to project onto {@link Iterable}</i>
     * <br/>
     */
    private IteratorIterable( final Iterator<? extends T> iterator ) {
        // The iterator is stored, not copied. Every iterator() call returns this same object, so a
        // for-each over the result works only once and consumes the caller's iterator.
        this.iterator   = iterator;
    }


    /* IMPLEMENTIERUNG DER Iterable INTERFACE */

    public Iterator<T> iterator() {
        // Unchecked cast: every element of an Iterator<? extends T> is a T.
    	return (Iterator<T>) this.iterator;
    }


    /* SUPPORT */

    /**
     * Erzeugt einen neuen {@link Iterable}-Adapter einer bestehenden {@link Iterator}-Gruppe
     * <br/>
     * <i>Creates a new {@link Iterable} adapter around an existing {@link Iterator}.</i>
     * <br/>
     * @param   <T>
     *              the type of the {@link Iterator} member elements
     * @param   iterator
     *              Der {@link Iterator} der auf {@link Iterable} abgebildet werden soll.
     *              <br/>
     *              <i>The {@link Iterator} to project onto {@link Iterable}</i>
     * @return  {@link Iterable} um den übergebenen {@link Iterator} herum.
     *          <br/>
     *          <i>An {@link Iterable} wrapping the given {@link Iterator}.</i>
     */
    public static <T>
    Iterable<T> of( final Iterator<T> iterator ) {

    	// A null iterator goes to CollectionTools.nonNullIterable instead of being wrapped, so
    	// of() never stores null.
    	if( iterator == null )
    		return CollectionTools.nonNullIterable( (Iterable<T>) null );

    	// The constructor is private, so of() and ofRaw() are the only ways to build an instance.
    	return new IteratorIterable<T>( iterator );
    }


    /**
     * Erzeugt einen {@link Iterable}-Adapter um einen nicht parametrierten {@link Iterator}.
     * @param iterator
     *          {@link Iterator} der umgewandelt werden soll.
     * @return      Ein nicht parametrierter {@link Iterable}.
     * @see Iterator
     * @see IteratorIterable
     */
    public static
    Iterable ofRaw( final Iterator iterator )
    {   final Iterable result = new IteratorIterable<Object>( iterator );
        // Unlike of(), there is no null check here: a null iterator is stored and handed out by
        // iterator().
        return result;
    }

}
