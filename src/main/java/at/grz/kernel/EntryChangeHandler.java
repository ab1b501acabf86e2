/*
 * Keeps a lazily created CopyOnWriteArrayList of EntryChangedListener objects and passes each
 * EntryChangeEvent to them in registration order. Adding and removing run synchronized on the
 * handler, while fireEvent and hasListeners read the list without locking.
 */
package at.grz.kernel;

import at.cyveto.elb_base.converter.Converter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EntryChangeHandler implements EntryChangeSupport {
    protected List<EntryChangedListener> listeners = null;

    protected List<EntryChangedListener> getListeners() {
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
        }

        return listeners;
    }

    @Override
    public synchronized void addEntryChangedListener(EntryChangedListener listener) {
        try {
			getListeners().add(listener);
		} catch (EntryChangeHandlerException e) {
		}
    }

    @Override
    public synchronized void removeEntryChangedListener(EntryChangedListener listener) {
        // Listeners are matched by identity, not equals, and only the first match is removed. A
        // listener registered twice needs two removals.
        for (int i = 0; (i < getListeners().size()); i++) {
            if (getListeners().get(i) == listener) {
                getListeners().remove(i);

                break;
            }
        }
    }

    public boolean hasListeners() {
        // Reads the field directly so that no list is created, and returns false until the first
        // listener is registered.
        return (listeners != null) && (listeners.size() > 0);
    }

    public void fireEvent(EntryChangeEvent evt) {
        try {
        	if (hasListeners()) {
	            for (int i = 0; i < listeners.size(); i++) {
	                listeners.get(i).onEntryChanged(evt);
	            } 
	        }
		} catch (EntryChangeHandlerException e) {
		}
    }

    @Override
    public String toString() {
    	try {
    		return super.toString() + "Listeners=" + Converter.convert(listeners,String.class);
		} catch (EntryChangeHandlerException e) {
			return null;
		}
    }
}
