package at.cyveto.elb_base.breakable;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * <p>
 * Behandelt Breakable-Objekte. Setzt ein eigenes broken-Flag für atomare
 * Operationen.
 * </p>
 */
public final class BreakableManager
implements Breakable
{   /* ATTRIBUTE */

    private static final Logger logger = Logger.getLogger( BreakableManager.class );

    /**
     * Synchronized set, so add and remove may come from threads other than the one calling
     * doBreak(). Registering the same object twice keeps a single entry.
     */
    private Set<Breakable>                  breakables  = Collections.synchronizedSet( new HashSet<Breakable>() );
    /**
     * Volatile, so a break set by one thread is seen by checkNotBroken() and isBroken() in other
     * threads. Once set, it is never reset.
     */
    private volatile boolean                broken;

    /* OPERATIONEN */

    
    /**
	 * Implementierung der {@link Breakable} interface: setzt das Flag broken
	 * auf <code>true</code> (siehe {@link #checkNotBroken()}) und ruft
	 * doBreak() auf allen registrierten {@link Breakable} Objekten auf.
	 */
    public void doBreak() {
		// The flag is set before any callback, so checks made while the registered objects are
		// being notified already see the break.
		this.broken = true;
		
		synchronized(this) {
			for ( Breakable breakable : this.breakables.toArray( new Breakable[0] ) ) {
				logger.info( "BreakableManager.doBreak(): doBreak() wird aufgerufen auf: " + breakable.toString() );
				
				breakable.doBreak();
			}
		}
	}

    /**
     * Fügt ein {@link Breakable}-Objekt hinzu.
     */
    public void addBreakable( final Breakable breakable )
    {   if ( breakable == null ) return;

        breakables.add( breakable );
    }

    /**
     * Entfernt ein {@link Breakable}-Objekt aus der internen Liste.
     */
    public void removeBreakable( final Breakable breakable )
    {   if ( breakable == null ) return;

        breakables.remove( breakable );
    }


    /**
     * Überprüft, ob die geplante atomare Operation aufgrund eines
     * vorher erfolgten Breaks noch durchgeführt werden soll. <br/>
     * @throws BreakException <code>BreakException</code>, wenn die geplante Operation nicht mehr
     *    durchgeführt werden soll, d.h. vorher schon doBreak() erfolgt ist.
     */
    public void checkNotBroken()
    throws BreakException
    {   if ( broken ) throw new BreakException();
    }

    /**
     * Überprüft, ob das Flag "broken" gesetzt ist. Wird zum gleichen Zweck wie
     * {@link #checkNotBroken()} eingesetzt, (atomare Operation durchführen oder
     * nicht?).
     */
    public boolean isBroken() {
		return broken;
	}

    /**
     * Afterwards the set field is null, so add, remove and doBreak must not be called on this
     * instance again.
     */
    public void dispose() {
		this.breakables.clear();
		this.breakables = null;
	}



}
