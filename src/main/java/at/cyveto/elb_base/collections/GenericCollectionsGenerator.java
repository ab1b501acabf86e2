package at.cyveto.elb_base.collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Set;
import java.util.Vector;

/**
 * Verwaltet das Erzeugen der Standard-Collection
 * Objekte.
 */
public final class GenericCollectionsGenerator
{   /* OPERATIONEN */

    /* Create-Methoden */

    /**
     * Erzeugt ein neues {@link ArrayList}-Objekt.
     * @return Ein neues {@link ArrayList}-Objekt.
     */
    public static <V> ArrayList<V> newArrayList()
    {   return new ArrayList<V>();
    }

    /**
     * Erzeugt ein neues {@link ArrayList}-Objekt mit einer Anfangskapazität.
     * @param capacity Anfangskapazität der Liste.
     * @return Ein neues {@link ArrayList}-Objekt.
     */
    public static <V> ArrayList<V> newArrayListWithCapacity( final int capacity )
    {   return new ArrayList<V>( capacity );
    }


	/**
	 * Erzeugt einen neuen {@link Hashtable};
	 * @param <K> Der Schlüsseltyp des {@link Hashtable}.
	 * @param <V> Der Wertetyp des {@link Hashtable}.
	 * @return Ein neuer {@link Hashtable}.
	 */
	public static <K, V> Hashtable<K, V> newHashtable() {
		// Hashtable is synchronized and rejects null keys and values, unlike the HashMap from
		// newHashMap(). Choose it only where those rules are wanted.
		return new Hashtable<K, V>();
	}

	/**
     * Erzeugt einen neuen {@link HashMap};
     * @param <K> Der Schlüsseltyp des {@link HashMap}.
     * @param <V> Der Wertetyp des {@link HashMap}.
     * @return Ein neuer {@link HashMap}.
     */
    public static <K, V> HashMap<K, V> newHashMap()
    {   return new HashMap<K, V>();
    }

    /**
     * Erzeugt ein synchronisiertes Set auf Basis eines neuen {@link HashSet}.
     * @return Ein synchronisiertes Set.
     */
    public static <E> Set<E> newSynchronizedSet()
    {   return Collections.synchronizedSet( GenericCollectionsGenerator.newHashSet() );
    }

	/**
     * Erzeugt ein neues {@link HashSet}-Objekt.
     * @return Ein neues {@link HashSet}-Objekt.
     */
    public static <E> HashSet<E> newHashSet()
    {   return new HashSet<E>();
    }

    /**
     * Creates a new {@code LinkedList<E>}.
     * @param <E>   Elementtyp.
     * @return  Liste.
     */
    public static <E> LinkedList<E> newLinkedList()
    {   return new LinkedList<E>();
    }

    /**
     * Creates a new {@link Vector}.
     * @param <E>   Elementtyp.
     * @return  Vektor.
     */
    public static <E> Vector<E> newVector()
    {   return new Vector<E>();
    }

}
