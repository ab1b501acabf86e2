package at.cyveto.elb_base.collections;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Implements a Set with invocation counter.
 */
public final class CountingSet<E>
implements Set<E>
{
    /**
     * Maps each element to how often it was added. Keys form the set, so size() counts distinct
     * elements, not additions.
     */
    private final HashMap<E, Integer> counts;

    private boolean removeWhenEmpty = false;
    
    public CountingSet<E> setRemoveWhenEmpty( final boolean removeWhenEmpty )
    {   this.removeWhenEmpty = removeWhenEmpty; return this;   }
    
    /**
     * Constructs a new set.
     */
    public CountingSet()
    {   counts = new HashMap<E, Integer>();
    }

    /**
     * How many times has this item been added?
     */
    public Integer countOf( final E entry )    {   return counts.get( entry );    }

    /**
     * Increases the counter of this item; returns {@code true} if the item
     * was not contained before.
     */
    public boolean add( final E entry )
    {   final Integer oldCount  = counts.get( entry );
        // The first add stores 1 and each repeat increments it. For example, adding x three times
        // gives countOf(x) == 3.
        final Integer newCount  = ( oldCount == null ) ? 1 : oldCount + 1;
        final Object  oldObject = counts.put( entry, newCount );
        
        // True only for a new key. Re-adding an existing element still raises its count but
        // reports no change.
        return oldObject == null;
    }

    public boolean addAll( final Collection<? extends E> entries )
    {   boolean anything = false;
        // Each occurrence is added separately, so duplicates in the argument raise the count
        // several times.
        for (Object e : entries) {
            anything |= add((E) e);
        }
        return anything;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.Set#clear()
     */
    public void clear()
    {   counts.clear();
    }

    public boolean contains( final Object o )
    {   return counts.containsKey( o );
    }

    public boolean containsAll( final Collection<?> objects )
    {   boolean containsAll = true;
        for (Object o1 : objects) {
            //noinspection SuspiciousMethodCallOnCollection
            containsAll &= counts.containsKey(o1);
        }
        return containsAll;
    }

    public boolean isEmpty()
    {   return counts.isEmpty();
    }

    public Iterator<E> iterator()
    {   return counts.keySet().iterator();
    }

    /**
     * Decreases the counter by one. If removeWhenEmpty is set and the counter is one,
     * the entry is purged instead.
     */
    public boolean remove( final Object o )
    {   final  Integer count  = counts.get( o );
        if (count == null)  return false;

        // Without removeWhenEmpty the entry stays at count 0, so contains() remains true. A
        // further remove then leaves it at 0 and still returns true.
        if ( count >= 1 )
        {   if ( ( removeWhenEmpty ) && ( count == 1 ) )
                purge( (E) o );
            else
                counts.put( (E) o, count - 1 );
        }
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.Set#removeAll(java.util.Collection)
     */
    public boolean removeAll( final Collection<?> objects )
    {   boolean existed = false;
        for (Object o2 : objects) {
            existed |= this.remove(o2);
        }
        return existed;
    }

    public boolean retainAll( final Collection<?> objects )
    {   boolean     modified   = false;
        // The keys are copied to an array first, so remove() can change the map during the loop.
        Object[]    oo         = counts.keySet().toArray();

        for ( final Object o : oo )
        {   if ( !objects.contains( o ) )
            {   remove( o );

                // Elements not retained are only decremented by one unless removeWhenEmpty purges
                // them, so they may stay in the set.
                modified    = true;
            }
        }

        return modified;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.Set#size()
     */
    public int size()
    {   return counts.size();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.Set#toArray()
     */
    public Object[] toArray()
    {   return counts.keySet().toArray();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.Set#toArray(T[])
     */
    public <T> T[] toArray( final T[] a )
    {   return counts.keySet().toArray( a );
    }

    /**
     * Drops the entry whatever its count.
     */
    public void purge( final E entry )  {   counts.remove( entry );    }

}
