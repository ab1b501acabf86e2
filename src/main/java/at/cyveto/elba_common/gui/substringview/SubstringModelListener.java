package at.cyveto.elba_common.gui.substringview;

import java.util.EventListener;

/**
 * Callbacks a model sends, one per kind of change; only markersChanged receives indexes.
 */
public interface SubstringModelListener extends EventListener {

    /**
     * This method must be implemented if something has to be rendered after the
     * reset of a model.
     * 
     * @param mevent
     *            SubstringModelEvent
     */

    public void modelReset(SubstringModelEvent mevent);

    /**
     * This method must be implemented if a new text is set to the model.
     * 
     * @param mevent
     *            SubstringModelEvent
     */

    public void textChanged(SubstringModelEvent mevent);

    /**
     * This method must be implemented if a new font is set to the model.
     * 
     * @param mevent
     *            SubstringModelEvent
     */

    public void fontChanged(SubstringModelEvent mevent);

    /**
     * This method must be implemented if new markers were added or the removed
     * list was updated.
     * 
     * @param e
     *            FieldChanged
     */

    public void markersChanged(SubstringModelEvent.FieldChanged e);
}
