package at.cyveto.elb_base.bo;

import at.cyveto.elb_base.collections.CollectionTools;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Diese Klasse ist fuer alle Klassen gedacht, welche Veraenderungen an Objekte informieren.
 * <p/>
 * Eigene PropertyChangeEvents koennen mittels (firePropertyChange) abgesetzt werden.
 * Um eine Detailbenachrichtigung zu erhalten, kann ein Listener mittels addListener fuer einen Key registriert werden.
 * <p/>
 * Listener ohne Key bekommen alle Events.
 * Um die Art des Types zu erkennen, muss der Typ des PropertyChangeEvent examiniert werden.
 */
public abstract class PropertyChangeInformer {

    /**
     * Listeners under the empty key get every event. If an event itself uses the empty key, these
     * listeners are notified twice.
     */
    private static final String DEFAULT_KEY = "";
    /**
     * The synchronized map guards put and get on the map only. The per-key sets are iterated
     * without this lock.
     */
    private final Map<String, Set<PropertyChangeListener>> listeners = Collections.synchronizedMap(new HashMap<String, Set<PropertyChangeListener>>());

    /**
     * Diese Methode registriert einen PropertyChangeListener fuer alle PropertyChangeEvents.
     *
     * @param listener PropertyChangeListener
     * @return true wenn neu
     * @see PropertyChangeInformer#addListener(String, PropertyChangeListener)
     */
    public final boolean addListener(PropertyChangeListener listener) {
        try {
            return addListener(DEFAULT_KEY, listener);
        } catch (PropertyChangeInformerException e) {
        }
        return false;
    }

    /**
     * Diese Methode registriert einen PropertyChangeListener. Der Key muss dem senden PropertyChangeEvent entsprechen.
     * <p/>
     * !!ACHTUNG!!:
     * <p/>
     * Wird die Liste waehrend der Event-Verteilung veraendert, wird das Event erneut verteilt.
     *
     * @param key      String
     * @param listener PropertyChangeListener
     * @return true wenn neu eingetragen
     */
    public final boolean addListener(String key, PropertyChangeListener listener) {
        try {
            return CollectionTools.addToKeySetMap(listeners, key, listener);
        } catch (PropertyChangeInformerException e) {
        }
        return false;
    }

    /**
     * Diese Methode verteilt den PropertyChangeEvent mit dem angegebenen Key
     * an alle angemeldeten PropertyChangeListener.
     *
     * @param key      String
     * @param newValue Object
     */
    protected final void firePropertyChange(String key, Object newValue) {
        try {
            fireEvent(key, null, newValue);
        } catch (PropertyChangeInformerException e) {
        }
    }

    private final void fireEvent(String key, Object oldValue, Object newValue) {
        try {
            // firePropertyChange passes null as the old value, so such events carry only the new
            // value.
            PropertyChangeEvent event = new PropertyChangeEvent(this, key, oldValue, newValue);

            // Allgemeine Listener...
            notifyListeners(event, getListeners());

            // Spezielle Listener...
            notifyListeners(event, getListeners(key));
        } catch (PropertyChangeInformerException e) {
        }
    }

    private static void notifyListeners(PropertyChangeEvent pce, final Set<PropertyChangeListener> listeners_) {
        try {
            for (PropertyChangeListener listener : CollectionTools.nonNullIterable(listeners_)) {
                // Locking on the listener pairs with removeListener: a removal waits until the
                // running notification of that listener has finished.
                synchronized (listener) {
                    if (listeners_.contains(listener)) {// garantiert, dass inzwischen entfernte Listener nicht aufgerufen werden
                        listener.propertyChange(pce);
                    }
                }
            }
        } catch (ConcurrentModificationException e) {
            // Objekte uebernehmen, und neu triggern
            ((PropertyChangeInformer) pce.getSource()).fireEvent(pce.getPropertyName(), pce.getOldValue(), pce.getNewValue());
        }
    }

    /**
     * Methode, um Events bei Veraenderung anzuschicken
     *
     * @param key      String
     * @param oldValue old
     * @param newValue newo
     * @return true, wenn was passiert ist
     */
    protected final boolean firePropertyChangeIfChanged(String key, Object oldValue, Object newValue) {
        try {
            // Values that deepEquals treats as equal fire nothing, and the method returns false.
            if (!CollectionTools.deepEquals(oldValue, newValue)) {
                fireEvent(key, oldValue, newValue);
                return true;
            }
            return false;
        } catch (PropertyChangeInformerException e) {
        }
        return false;
    }

    public final Set<PropertyChangeListener> getListeners() {
        try {
            return getListeners(DEFAULT_KEY);
        } catch (PropertyChangeInformerException e) {
        }
        return null;
    }

    /**
     * Returns the set stored in the map itself, or null when nothing was ever added under the key.
     * Changes made through it affect later notifications.
     */
    public final Set<PropertyChangeListener> getListeners(String key) {
        try {
            return listeners.get(key);
        } catch (PropertyChangeInformerException e) {
        }
        return null;
    }


    public final boolean removeListener(PropertyChangeListener listener) {
        try {
            return removeListener(DEFAULT_KEY, listener);
        } catch (PropertyChangeInformerException e) {
        }
        return false;
    }

    /**
     * Die Methode entfernt eine registrierte ChangeListener, wenn es nicht registriert war, passiert nichts.
     *
     * @param key      String
     * @param listener PropertyChangeListener
     * @return wahr dann wenn gefunden
     */
    public final boolean removeListener(String key, PropertyChangeListener listener) {
        // Uses the same lock as notifyListeners, so removal cannot interleave with this listener's
        // own notification.
        synchronized (listener) {
            return CollectionTools.removeFromKeySetMap(listeners, key, listener);
        }
    }
}
