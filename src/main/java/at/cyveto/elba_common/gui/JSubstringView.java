package at.cyveto.elba_common.gui;

import at.cyveto.elba_common.gui.substringview.AbstractSubstringModel;
import at.cyveto.elba_common.gui.substringview.DefaultSubstringModel;
import at.cyveto.elba_common.gui.substringview.JLineal;
import at.cyveto.elba_common.gui.substringview.JSubstringTextArea;
import at.cyveto.elba_common.gui.substringview.SubstringDelimitter;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;

/**
 * Die Klasse SubstringView dient der graphischen Darstellung und Manipulation von 
 * Substrings.
 */
public final class JSubstringView extends JPanel implements AdjustmentListener {
    private static final long serialVersionUID = -5243980186339220833L;
    protected AbstractSubstringModel model = new DefaultSubstringModel();

    // Komponenten
    private JLineal lineal;
    private JSubstringTextArea text;
    private JScrollPane upper, lower;
    // Layoutmanager
    private GridBagLayout gbl = new GridBagLayout();
    private GridBagConstraints gbc = new GridBagConstraints();

    /**
     * Erstellt einen neuen SubstringViewer
     */
    public JSubstringView() {
	// The ruler and the text area share this one model instance, and both are registered as its
	// listeners below.
	lineal = new JLineal(model);
	text = new JSubstringTextArea(""); //$NON-NLS-1$

	// Disabled so the text cannot be edited; the black disabled colour keeps it readable.
	text.setEnabled(false);
	text.setDisabledTextColor(Color.black);

	// Erschaffung des oberen Teils und des unteren Teils
	upper = new JScrollPane(lineal);
	lower = new JScrollPane(text);

	// setPreferredSize is overridden below and uses upper and lower, so this call must stay after
	// both are created.
	setMinimumSize(new Dimension(500, 300));
	setPreferredSize(new Dimension(500, 300));

	// Einstellungen
	upper.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	// The ruler shows no scroll bars; its scroll position is set only from the text's horizontal
	// scroll bar.
	upper.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
	// The ruler height of 60 matches the fixed 60 in setPreferredSize, and 60 plus the text's 240
	// gives the 300 total.
	upper.setPreferredSize(new Dimension(500, 60));
	upper.setMinimumSize(new Dimension(500, 60));
	upper.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
	lower.setPreferredSize(new Dimension(500, 240));
	lower.setMinimumSize(new Dimension(500, 240));
	// Horizontal scrolling of the text drives the ruler through adjustmentValueChanged.
	lower.getHorizontalScrollBar().addAdjustmentListener(this);
	
	// Ordnen der Objekte mittels Gridbaglayout
	setLayout(gbl);
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.weightx = 1.0;
	// The 0.3/0.7 weights split extra height between the rows. Fill is HORIZONTAL only, so the
	// extra height goes to the cells, not to the scroll panes.
	gbc.weighty = 0.3;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	add(upper, gbc);
	gbc.gridx = 0;
	gbc.gridy = 1;
	gbc.weightx = 1.0;
	gbc.weighty = 0.7;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	add(lower, gbc);

	// Model an die Objekte anmelden
	model.addModelListener(lineal);
	model.addModelListener(text);
	lineal.setFont(model.getFont());
	text.setFont(model.getFont());

	// Anzeigen
	setVisible(true);
    }

    //----- public --------------------------------------------------------------------------------
    @Override
    public void setBounds(int nx, int ny, int nwidth, int nheight) {
	try {
		super.setBounds(nx, ny, nwidth, nheight);

		// The ruler keeps its preferred height and the text gets the rest. For example, a height
		// of 300 with a 60-pixel ruler leaves 240 for the text.
		upper.setMinimumSize(new Dimension(nwidth, upper.getPreferredSize().height));
		upper.setPreferredSize(new Dimension(nwidth, upper.getPreferredSize().height));
		upper.setBounds(0, 0, nwidth, upper.getPreferredSize().height);
		lower.setMinimumSize(new Dimension(nwidth, nheight - upper.getPreferredSize().height));
		lower.setPreferredSize(new Dimension(nwidth, nheight - upper.getPreferredSize().height));
		lower.setBounds(0, upper.getPreferredSize().height, nwidth, nheight - upper.getPreferredSize().height);
		repaint();
	} catch (JSubstringViewException e) {
	}
    }

    /**
     * Wird benötigt, damit der TextView und der Lineal synchron bleiben.
     */
    @Override
    public void adjustmentValueChanged(AdjustmentEvent ae) {
	try {
		//  Erkennt einen Scrollvorgang und setzt alles wieder in Relation
		upper.getHorizontalScrollBar().setValue(lower.getHorizontalScrollBar().getValue());
		upper.repaint();
	} catch (JSubstringViewException e) {
	}
    }

    /**
     * Stellt die bevorzugte Größe des SubstringViews ein.
     */
    @Override
    public final void setPreferredSize(Dimension rdim) {
	try {
		// The ruler width follows rdim. The text's size comes from this panel's own preferred size
		// minus the 60-pixel ruler, not from rdim.
		upper.setPreferredSize(new Dimension(rdim.width, 60));
		lower.setPreferredSize(new Dimension(super.getPreferredSize().width, super.getPreferredSize().height - 60));
	} catch (JSubstringViewException e) {
	}
    }

    /**
     * Setzt die Einfügemarke/Cursor an eine bestimmte Stelle im TextArea
     * @param nposition Zielposition
     */
    public void setCaretPosition(int nposition) {
	try {
		text.setCaretPosition(nposition);
	} catch (JSubstringViewException e) {
	}
    }

    /**
     * Legt das neue Cursorbild fest, welches angezeigt wird, wenn sich der Mauszeiger über dem Lineal befindet.
     */
    public void setMouseOverCursor(final Cursor rcursor) {
	// Static field, so the cursor applies to the delimiters of every view.
	SubstringDelimitter.resizeCursor = rcursor;
    }

    /**
     * Legt fest welches Bild als Iconzeiger verwendet wird.
     */
    public void setDelimitterImage(final ImageIcon ricon) {
	try {
		// Both fields are static, so the new icon applies to every view; scaledImage is reset
		// together with it.
		SubstringDelimitter.icon = ricon;
		SubstringDelimitter.scaledImage = null;
	} catch (JSubstringViewException e) {
	}
    }

    /**
     * Gibt Model zurück,
     * @return Model
     */
    public AbstractSubstringModel getSubstringModel() {
	return model;
    }

    /**
     * Ändert das Model welches im SubstringView verwendet wird!
     * @param datamodel Das neue Model
     */
    public void setSubstringModel(AbstractSubstringModel datamodel) {
	try {
		// lineal.setModel unregisters the ruler from the old model and registers it on the new
		// one. this.model holds the new model only after both rebinds return.
		this.model = null;
		text.bindModel(datamodel);
		lineal.setModel(datamodel);
		this.model = datamodel;
	} catch (JSubstringViewException e) {
	}
    }

    /**
     * Demo entry point that shows the view with sample text in a 300x300 frame.
     */
    public static void main(String[] args) {
	try {
		JFrame frame = new JFrame("Test-SubstringView"); //$NON-NLS-1$
		JSubstringView sview = new JSubstringView();
		sview.getSubstringModel().setText(
			"afsdkjkalsjf\u00f6ajs\u00f6fkasj\u00f6flkjasfjads\u00f6\n" //$NON-NLS-1$
				+ "afsdkjkalsjf\u00f6ajs\u00f6fkasj\u00f6flkjasfjads\u00f6" //$NON-NLS-1$
				+ "afsdkjkalsjf\u00f6ajs\u00f6fkasj\u00f6flkjasfjads\u00f6" //$NON-NLS-1$
				+ "afsdkjkalsjf\u00f6ajs\u00f6fkasj\u00f6flkjasfjads\u00f6" //$NON-NLS-1$
				+ "afsdkjkalsjf\u00f6ajs\u00f6fkasj\u00f6flkjasfjads\u00f6" //$NON-NLS-1$
				+ "afsdkjkalsjf\u00f6ajs\u00f6fkasj\u00f6flkjasfjads\u00f6" //$NON-NLS-1$
				+ "afsdkjkalsjf\u00f6ajs\u00f6fkasj\u00f6flkjasfjads\u00f6" //$NON-NLS-1$
				+ "afsdkjkalsjf\u00f6ajs\u00f6fkasj\u00f6flkjasfjads\u00f6" //$NON-NLS-1$
				+ "afsdkjkalsjf\u00f6ajs\u00f6fkasj\u00f6flkjasfjads\u00f6" //$NON-NLS-1$
				+ "afsdkjkalsjf\u00f6ajs\u00f6fkasj\u00f6flkjasfjads\u00f6" //$NON-NLS-1$
				+ "afsdkjkalsjf\u00f6ajs\u00f6fkasj\u00f6flkjasfjads\u00f6"); //$NON-NLS-1$
		frame.setBounds(250, 250, 300, 300);
		frame.getContentPane().add(sview);
		frame.setVisible(true);
	} catch (JSubstringViewException e) {
	}
    }
}
