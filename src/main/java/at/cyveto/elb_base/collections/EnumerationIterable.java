package at.cyveto.elb_base.collections;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Ein Adapter, um einen gegebenen {@link Enumeration} zurück
 * zu einem {@link Iterator} zu kapseln und {@link Iterator#remove()}
 * zu unterbinden.
 * @param <T>
 *    Der Typ des Objekts, das vom {@link Enumeration} zurückgegeben
 *    wird.
 */
public final class EnumerationIterable<T>
implements Iterable<T>
{   /* EIGENSCHAFTEN */

    /**
     * Shared by every iterator this object returns, so the elements can be walked only once in
     * total. A second iterator continues where the first stopped.
     */
    private final Enumeration<T> enumeration;

    /* KONSTRUKTOREN */

    /**
     * Erzeugt einen neuen <code>EnumerationIterable</code> für einen
     * bestimmten {@link Enumeration}.
     * @param enumeration Der {@link Enumeration}, der iteriert werden soll.
     */
    public EnumerationIterable( final Enumeration<T> enumeration )
    {   this.enumeration = enumeration;
    }

    /* OPERATIONEN */

    public Iterator<T> iterator()
    {   return new Iterator<T>()
        {           public boolean hasNext()
            {   return enumeration.hasMoreElements();
            }

            // Whatever nextElement() throws once the enumeration is exhausted propagates
            // unchanged.
            public T next()
            {   return enumeration.nextElement();
            }

            // Enumeration offers no removal, so removal is refused.
            public void remove()
            {   throw new UnsupportedOperationException();
            }
        };
    }

    /* SUPPORT */

    /**
     * Gibt einen {@link Iterable} zurück, der den übergebenen {@link Enumeration}
     * als {@link Iterator} exponiert. Dadurch kann man einen {@link Enumeration} zum
     * Beispiel in einer foreach-Schleife einsetzen.
     * @param <T>   Der Typ des Elements, das der {@link Enumeration} zurückgibt.
     * @param enumeration     Der {@link Enumeration}, der über den zurückgegebenen
     *                        {@link Iterable} iteriert werden soll.
     * @return Ein  {@link Iterable}, der den gegebenen {@link Enumeration}
     *         kapselt.
     */
    public static <T> Iterable<T> wrap( final Enumeration<T> enumeration )
    {   return new EnumerationIterable<T>( enumeration );
    }
}
