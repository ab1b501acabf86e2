package at.cyveto.elba_common.gui.substringview;

import at.cyveto.elb_base.BaseConstants;

import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * Text area that draws a vertical line at each marker column over its text, and follows an
 * AbstractSubstringModel as a listener.
 */
public final class JSubstringTextArea extends JTextArea implements SubstringModelListener {

    private static final long serialVersionUID = -246547649250758126L;

    /**
     * Pixel width of one "A" in the current font; until a non-null font is set it stays 0 and
     * every marker draws at x = 0.
     */
    protected int charWidth = 0;

    /**
     * Marker positions in character columns, turned into pixels only when painted.
     */
    protected int[] markers = null;

    /**
     * This constructor creates a new instance of the JSubstringTextArea class.
     * 
     * @param str
     *            String
     */

    public JSubstringTextArea(String str) {

        super(str);

        // Goes through the overriding setText below, so the caret starts at position 0 and the
        // first line is shown.
        this.setText(str);

        this.setBorder(new EmptyBorder(0, 0, 0, 0));

        // Markers stay at this default until a model is bound.
        markers = BaseConstants.IntegerConstants.DEFAULT_INT_ARRAY;
    }

    /**
     * This method paints the component.
     * 
     * @param g
     *            Graphics
     */

    @Override
    public void paintComponent(Graphics g) {

        try {
            super.paintComponent(g);

            // A column maps to pixels only when every character is as wide as "A". For example,
            // marker 5 with charWidth 7 draws at x = 35, over the full height.
            for (int x : markers) {
                x *= charWidth;
                g.drawLine(x, 0, x, this.getBounds().height);
            } // end for (x : markers)
        }

        catch (JSubstringTextAreaException exception) {
        } // end catch (JSubstringTextAreaException exception)
    }

    /**
     * This method sets and accpets the <code>font</code> as current font used
     * for rendering the text component. It also sets the variable
     * <code>charWidth</code> to the width of one character of the necessary
     * font, used for drawing the markers.
     * 
     * @param f
     *            Font
     */

    @Override
    public void setFont(Font f) {
        // A null font is ignored, so the previous font and charWidth stay in effect.
        if (f != null) {
            super.setFont(f);
            charWidth = getFontMetrics(f).stringWidth("A");
        } // end if (f != null)
    }

    /**
     * This method sets the <code>str</code> as text for this component. It also
     * sets the <code>caretPosition</code> to 0 to ensure that the first line of
     * the text component is displayed.
     * 
     * @param str
     *            String
     */

    @Override
    public final void setText(String str) {
        super.setText(str);

        // The caret is moved only for non-empty text.
        if ((str != null) && (str.length() > 0)) {
            setCaretPosition(0);
            select(0, 0);
        } // end if ((str != null) && (str.length() > 0))
    }

    /**
     * This method binds the <code>model</code> to this component.
     * 
     * @param model
     *            AbstractSubstringModel
     */

    public void bindModel(AbstractSubstringModel model) {

        try {
            // The font is taken first, so charWidth already matches when the markers are painted.
            setFont(model.getFont());
            setText(model.getText());
            markers = model.toArray();

            // Registered after font, text and markers are copied, so later events start from this
            // state.
            model.addModelListener(JSubstringTextArea.this);

            repaint();
        }

        catch (JSubstringTextAreaException exception) {
        } // end catch (JSubstringTextAreaException exception)
    }

    /**
     * This method takes over font, text and markers of the reset model.
     * 
     * @param mevent
     *            SubstringModelEvent
     */

    @Override
    public void modelReset(SubstringModelEvent mevent) {

        try {
            // The event source must be an AbstractSubstringModel; any other source throws
            // ClassCastException, which this catch does not handle.
            AbstractSubstringModel model = (AbstractSubstringModel) mevent
                    .getSource();

            this.setFont(model.getFont());
            this.setText(model.getText());
            this.markers = model.toArray();

            this.repaint();
        }

        catch (JSubstringTextAreaException exception) {
        } // end catch (JSubstringTextAreaException exception)
    }

    /**
     * This method updates the text field of this text area.
     * 
     * @param mevent
     *            SubstringModelEvent
     */

    @Override
    public void textChanged(SubstringModelEvent mevent) {

        try {
            AbstractSubstringModel modell = (AbstractSubstringModel) mevent
                    .getSource();

            this.setText(modell.getText());

            // Markers are re-read together with the text.
            markers = modell.toArray();

            this.repaint();
        }

        catch (JSubstringTextAreaException exception) {
        } // end catch (JSubstringTextAreaException exception)
    }

    /**
     * This method updates the font of this text area.
     * 
     * @param mevent
     *            SubstringModelEvent
     */

    @Override
    public void fontChanged(SubstringModelEvent mevent) {

        try {
            // Only font and charWidth change; markers keep their columns, so their pixel positions
            // move.
            this.setFont(((AbstractSubstringModel) mevent.getSource())
                    .getFont());

            this.repaint();
        }

        catch (JSubstringTextAreaException exception) {
        } // end catch (JSubstringTextAreaException exception)
    }

    /**
     * This method updates the markers of this text area.
     * 
     * @param mevent
     *            FieldChanged
     */

    @Override
    public void markersChanged(SubstringModelEvent.FieldChanged mevent) {

        try {
            AbstractSubstringModel model = (AbstractSubstringModel) mevent
                    .getSource();

            markers = model.toArray();

            this.repaint();
        }

        catch (JSubstringTextAreaException exception) {
        } // end catch (JSubstringTextAreaException exception)
    }
}
