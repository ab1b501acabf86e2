/*
 * Keeps marker positions as boxed Integers plus a dirty flag and a listener list; addValue and
 * replaceValue keep them ascending, positive and free of duplicates. Every mutator edits the list
 * and sets the dirty flag. When its brisefire flag is true, it tells listeners through
 * fireValueMoved (one value, with old and new index) or fireReset (whole list), both delivered
 * synchronously as markersChanged. Subclasses supply text and font and use fireChanged to send
 * modelReset. The overloads without a flag pass true for brisefire.
 */
package at.cyveto.elba_common.gui.substringview;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.EventListenerList;

public abstract class AbstractSubstringModel implements SubstringModel {
	protected EventListenerList listeners = new EventListenerList();	
	/**
	 * Declared as Object, but every reader here casts each element to Integer.
	 */
	private final List<Object> items = new ArrayList<Object>();
	/**
	 * Set to true by every change to the items; nothing here resets it to false except a call to
	 * setDirty(false).
	 */
	private boolean dirty = false;

    /**
     * Returns the modified state of the model.
     */
    public boolean isDirty() {
	return dirty;
    }

    /**
     * Changes the modified state of the model.
     * 
     * @param dirty
     * modified state
     */
    public void setDirty(boolean dirty) {
	try {
		this.dirty = dirty;
	} catch (AbstractSubstringModelException e) {
	}
    }

    //----- public --------------------------------------------------------------------------------
    @Override
    public int getCount() {
	try {
		return items.size();
	} catch (AbstractSubstringModelException e) {
	}
	
	return 0;
    }

    /**
     * Returns the live iterator of the list, so changing the model while a caller iterates raises
     * ConcurrentModificationException on the next step.
     */
    @Override
    public Iterator<Object> getIterator() {	
    	try {
			return items.iterator();
		} catch (AbstractSubstringModelException e) {
		}
		
		return null;
    }
    
    /**
     * Registered under SubstringModelListener.class; EventListenerList does not reject duplicates,
     * so adding a listener twice delivers each event to it twice.
     */
    public final void addModelListener(SubstringModelListener l) {
    	try {
			listeners.add(SubstringModelListener.class, l);
		} catch (AbstractSubstringModelException e) {
		}
    }

    public final void removeModelListener(SubstringModelListener l) {
    	try {
			listeners.remove(SubstringModelListener.class, l);
		} catch (AbstractSubstringModelException e) {
		}
    }

    public void clear(boolean brisefire) {
		// Checked before clearing, so clearing an empty list neither marks the model dirty nor
		// fires a reset.
		boolean cleared = !items.isEmpty();
	
		items.clear();
		if (cleared) {
			setDirty(true);
			if (brisefire)
			fireReset();
		}
    }
    /**
     * Löscht sofort alle Daten.
     */
    public void clearNotify() {
    	try {
			clear(true);
		} catch (AbstractSubstringModelException e) {
		}
    }
    
    public final boolean removeValue(int nmarker, boolean brisefire) {
		// nmarker is autoboxed, so indexOf searches for the value itself, while the remove(int)
		// below deletes by the found index; the event reports the old index moved to -1.
		int idx = items.indexOf(nmarker);
	
		if (idx >= 0) {
			items.remove(idx);
			setDirty(true);
			if (brisefire)
				fireValueMoved(idx, -1);
			
			return true;
		}

		return false;
    }
    
	public final boolean remove(int nmarker) {
		try {
			return removeValue(nmarker, true);
		} catch (AbstractSubstringModelException e) {
		}
		
		return false;
	}

	/**
	 * Moves the value nthis to nnewValue while keeping the list sorted. With [3, 7, 10],
	 * replaceValue(12, 7) removes 7 at index 1, scans back from 10, inserts 12 at index 2 to give
	 * [3, 10, 12], fires (1, 2) and returns 2. An absent nthis leaves idx at -1, so the event
	 * reads like an insertion.
	 */
	public final int replaceValue (int nnewValue, int nthis, boolean brisefire) {
		Integer markerObj;
		int idx = items.indexOf (nthis);
		int pos;
		
		if (idx >= 0)
			items.remove (idx);
		
		// Muss positiv sein
		if (nnewValue <= 0) {
			// A non-positive target only deletes the old value, reported as moved to -1, and the
			// method returns -1.
			if (idx >= 0) {
				setDirty (true);
				if (brisefire)
					fireValueMoved (idx, -1);
			}
			return -1;
		}
	
		markerObj = nnewValue;
		// The empty-bodied backward scan stops at the last element not greater than the new value,
		// or at -1.
		for (pos = items.size () - 1; pos >= 0 && markerObj.compareTo ((Integer) items.get (pos)) < 0; pos--) {
			;
		}
		
		// An equal value is not inserted, so duplicates never arise; pos is then the index of the
		// existing value and only the removal of the old value is signalled.
		if (pos == -1 || markerObj.compareTo ((Integer) items.get (pos)) > 0) {
			items.add (++pos, markerObj);
			setDirty (true);
			if (brisefire)
				fireValueMoved (idx, pos);
		} else if (idx >= 0) {
			setDirty (true);
			if (brisefire)
				fireValueMoved (idx, -1);
		}

		return pos;
	}
	
	public final int replaceValue (int nnewValue, int nthis) {
		try {
			return replaceValue (nnewValue, nthis, true);
		} catch (AbstractSubstringModelException e) {
		}
		
		return 0;
	}

	/**
	* Fügt einen neuen Wert ein.
	* 
	* @param nmarker Zahl
	* @param brisefire Soll Event abgegeben werden
	* @return Die Einfügeposition
	*/
	public final int addValue(int nmarker, boolean brisefire) {
		try {
			Integer markerObj;
			int i;
	
			// Muss positiv sein
			if (nmarker <= 0)
				return -1;
	
			// Same backward scan as replaceValue. With [3, 7, 10], adding 8 stops at 7 (index 1),
			// inserts at 2 and fires (-1, 2). Adding 7 stops on the equal 7, inserts nothing,
			// fires nothing and returns 1. Adding 2 runs i down to -1 and inserts at 0.
			markerObj = nmarker;
			for (i = items.size() - 1; i >= 0 && markerObj.compareTo((Integer) items.get(i)) < 0; i--) {
				;
			}
	
			if (i == -1 || markerObj.compareTo((Integer) items.get(i)) > 0) {
				items.add(++i, markerObj);
				setDirty(true);
				if (brisefire)
					fireValueMoved(-1, i);
			}
	
			return i;
		} catch (AbstractSubstringModelException e) {
		}
		
		return 0;
	}
	
	public final int addValue(int nmarker) {
		try {
			return addValue(nmarker, true);
		} catch (AbstractSubstringModelException e) {
		}
		
		return 0;
	}
	
	/**
	 * Liefert alle Werte als Array von Integer-Zahlen.
	 * 
	 * @return Das Array
	 */
	public final int[] toArray() {
		try {
			// Copies the values in list order into a new array, so later model changes do not
			// reach it.
			int nitems[] = new int[items.size()];
			int nmarker = 0;

			Iterator<Object> ii = items.iterator();
			while (ii.hasNext()) {
				nitems[nmarker++] = ((Integer) ii.next()).intValue();
			}

			return nitems;
		} catch (AbstractSubstringModelException e) {
		}
		
		return null;
	}
	
	public final void setValuesRange(int marker[], int offset, int limit, boolean brisefire) {
		// Copies marker[offset] up to but excluding marker[limit] unchanged, without sorting or
		// checking for duplicates or signs. The scans in addValue and replaceValue expect this
		// input to be ascending. The model is marked dirty even for an empty range.
		items.clear();
		while (offset < limit) {
			items.add(Integer.valueOf(marker[offset++]));
		}
	
		setDirty(true);
		if (brisefire)
			fireReset();
	}
	
	public final void setValues(int marker[]) {
		try {
			setValuesRange(marker, 0, marker.length, true);
		} catch (AbstractSubstringModelException e) {
		}
	}
	
	public final void fireChanged() {
		// EventListenerList stores alternating class and listener entries; the instanceof test
		// skips the class entries, and each listener gets modelReset with a new event whose source
		// is this model.
		Object listenerList[] = listeners.getListenerList();
			for (int i = 0; i < listenerList.length; i++) {
				if (listenerList[i] instanceof SubstringModelListener)
					((SubstringModelListener) listenerList[i]).modelReset(new SubstringModelEvent(this));
		}
	}
	
	/**
	* Teilt den Beteiligten mit, dass die Daten gelöscht wurden.
	*/
	protected final void fireRemoved() {
		try {
			// Sends fontChanged to each registered listener, using the same entry-skipping loop as
			// fireChanged.
			Object listenerList[] = listeners.getListenerList();
			for (int i = 0; i < listenerList.length; i++) {
				if (listenerList[i] instanceof SubstringModelListener)
					((SubstringModelListener) listenerList[i]).fontChanged(new SubstringModelEvent(this));
			}
		} catch (AbstractSubstringModelException e) {
		}
	}
	
	/**
	* Teilt den Beteiligten mit, dass neue Daten hinzugefügt wurden.
	*/
	protected final void fireAdded() {
		try {
			// Sends textChanged to each registered listener.
			Object listenerList[] = listeners.getListenerList();
	
			for (int i = 0; i < listenerList.length; i++) {
				if (listenerList[i] instanceof SubstringModelListener)
					((SubstringModelListener) listenerList[i]).textChanged(new SubstringModelEvent(this));
			}
		} catch (AbstractSubstringModelException e) {
		}
	}

    private final void fireFieldChanged(SubstringModelEvent.FieldChanged sfc) {
	// Every marker event goes through here to markersChanged, and one event object is shared by
	// all listeners.
	Object listenerList[] = listeners.getListenerList();
	for (int i = 0; i < listenerList.length; i++) {
	    if (listenerList[i] instanceof SubstringModelListener)
		((SubstringModelListener) listenerList[i]).markersChanged(sfc);
	}
    }

	/**
	 * Teilt den Beteiligten mit, dass Daten verschoben wurden.
	 * 
	 * @param nfrom
	 *            alte Indexposition
	 * @param nto
	 *            neue Indexposition
	 */
	protected final void fireValueMoved(int nfrom, int nto) {
		try {
			// The count is read after the change; -1 as nfrom marks a newly inserted value, and -1
			// as nto marks a removed one.
			fireFieldChanged(new SubstringModelEvent.FieldChanged(this, getCount(), nfrom, nto));
		} catch (AbstractSubstringModelException e) {
		}
	}
	
	/**
	 * Teilt den Beteiligten mit, dass Daten komplett verändert wurden.
	 */
	protected final void fireReset() {
		try {
			// This event carries only the new count and no indexes.
			fireFieldChanged(new SubstringModelEvent.FieldChanged(this, getCount()));
		} catch (AbstractSubstringModelException e) {
		}
	}
}
