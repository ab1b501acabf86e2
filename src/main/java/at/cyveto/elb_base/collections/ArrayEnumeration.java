package at.cyveto.elb_base.collections;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Eine Enumeration über ein Array.
 */
public final class ArrayEnumeration<T>
implements Enumeration<T>
{   /* EIGENSCHAFTEN */

    /**
     * The array is kept by reference, not copied, so later changes to it show in nextElement(). A
     * null array fails on first use.
     */
    private final T[] array;

    /**
     * Next position to return. It starts at 0 and only grows, so the enumeration can be walked
     * once.
     */
    private int index;

    /* Konstruktoren */

    /**
     * Erzeugt eine neue Enumeration für die Elemente
     * eines bestimmten Arrays.
     * @param array Das Array, das behandelt werden soll.
     */
    public ArrayEnumeration( final T[] array )
    {   this.array = array;
    }

    /* OPERATIONEN */

    /** @see java.util.Enumeration#hasMoreElements()  */
    public boolean hasMoreElements()
    {   return index < array.length;
    }

    /** @see java.util.Enumeration#nextElement()  */
    public T nextElement()
    {   if ( index < array.length )
            return array[ index++ ];
        else
            throw new NoSuchElementException();
    }
}
