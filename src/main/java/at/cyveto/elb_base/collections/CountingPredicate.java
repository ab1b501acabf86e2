package at.cyveto.elb_base.collections;

import at.cyveto.elb_base.tools.CommonTools;

import org.apache.commons.collections.Predicate;

/**
 * Encapsulates a {@link Predicate}, returning {@code true} when the encapsulated predicate does,
 * and increases an internal counter on each successful call.
 */
public final class CountingPredicate
implements Predicate
{   /* EIGENSCHAFTEN */

    /**
     * Shared instance without a predicate. evaluate() always returns false, so its counter changes
     * only through setCount().
     */
    public static final CountingPredicate EMPTY = new CountingPredicate();
    
    private int count=0;
    
    private final Predicate predicate;

    /* KONSTRUKTOREN */
    
    private CountingPredicate()
    {   predicate = null;
    }
    
    /**
     * Creates a new instance.
     * @param predicate      The {@link Predicate} controlling the return value of
     *    {@link #evaluate(Object)}.
     */
    public CountingPredicate( final Predicate predicate )
    {   assert CommonTools.check( predicate != null );

        this.predicate = predicate;
    }

    /* OPERATIONEN */
    
    public final boolean evaluate( final Object object )
    {   final boolean isNull = predicate == null;

        //noinspection SimplifiableIfStatement
        if ( isNull )
            return false;
        else
        {   final boolean b = predicate.evaluate( object );
            
            // Only true results count. For example, five calls with three true results leave the
            // counter at 3.
            if ( b ) setCount( getCount() + 1 );
            
            return b;
        }
    }

    /* ACCESSOREN */
    
    public int getCount()                           {   return count;                   }
    public void setCount( final int count )   {   this.count = count;             }
    @Override
    public String toString()    {   return "Predicate=" + predicate + "/counter=" + getCount();    }

}
