package at.cyveto.elba_common.gui.substringview;

import java.awt.Font;
import java.util.Iterator;

/**
 * Source of the text, font and marker positions shown by a substring view. The wildcard iterator
 * type leaves element type unstated to callers.
 */
public interface SubstringModel {

    /**
     * This method sets the caret position of the text area of
     * <code>model</code> to <code>position</code>.
     * 
     * @param position
     *            int
     */

    public void setCaretPosition(int position);

    /**
     * This method returns the number of addes markers for the view set in
     * <code>model</code>.
     * 
     * @return int
     */

    public int getCount();

    /**
     * This method sets the text displayed in the text area of <code>model</code>
     * to <code>text</code>.
     * 
     * @param text
     *            String
     */

    public void setText(String text);

    /**
     * This method returns the complete text displayed in the text area of
     * <code>model</code>.
     * 
     * @return String
     */

    public String getText();

    /**
     * This method sets the font of the text area of the model.
     * 
     * @param f
     *            Font
     */

    public void setFont(Font f);

    /**
     * This method returns the font used in <code>model</code>.
     * 
     * @return Font
     */

    public Font getFont();

    /**
     * This method returns a Iterator for the markers of <code>model</code>.
     * 
     * @return Iterator
     */

    public Iterator<?> getIterator();
}
