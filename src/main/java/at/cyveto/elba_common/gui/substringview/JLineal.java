package at.cyveto.elba_common.gui.substringview;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Iterator;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * Diese Klasse stellt einen grafischen Lineal dar, mit deren hilfe es möglich ist, einzelne Elemente zu verschieben, zu löschen oder
 * hinzuzufügen.
 * 
 */
public final class JLineal extends JPanel implements MouseListener, MouseMotionListener, SubstringModelListener {
    private static final long serialVersionUID = 4691124972181968919L;

    private static Logger logger;

	// Die Breite eines Buchstabens der aktuellen Schrift
	private int cellWidth = 0;

	private Point cursorPoint = null;

	private AbstractSubstringModel model = null;

	private int pressedPosition = 0;

    static {
    	try {
    		logger = Logger.getLogger(JLineal.class);
    	} catch (JLinealException e) {
    	}
    }

    /**
     * Erstellt einen neuen Lineal.
     * 
     * @param datamodel Model, welches verwendet wird
     */
    public JLineal(AbstractSubstringModel datamodel) {
	// Standardmäßig auf freien Flächendisplay einstellen
	super.setSize(new Dimension(200000, 20));
	// The 200000-pixel width lets the ruler's scroll value follow the text's horizontal scroll
	// value.
	super.setMinimumSize(new Dimension(200000, 20));
	super.setPreferredSize(new Dimension(200000, 20));
	// With no layout manager, the delimiter children are placed only by setBounds in
	// paintComponent.
	super.setLayout(null);
	super.setDoubleBuffered(true);
	super.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
	this.model = datamodel;
	addMouseListener(this);
	addMouseMotionListener(this);

	// Schriftbreite bestimmen, welche verwendet wird um die Orientierung am Lineal zu verbessern. 
	cellWidth = super.getFontMetrics(super.getFont()).stringWidth("A"); //$NON-NLS-1$
    }

    //----- public --------------------------------------------------------------------------------
    @Override
    public void paintComponent(Graphics g) {
	try {
		super.paintComponent(g);
		// The delimiters are rebuilt from the model on every paint, so the children always mirror
		// the current marker list.
		removeAll();

		Iterator<Object> ii = model.getIterator();
		while (ii.hasNext()) {
		    SubstringDelimitter pp = new SubstringDelimitter(new Dimension(cellWidth, 25));
		    // Each delimiter is centred on its column boundary. For example, marker 10 with a
		    // cellWidth of 8 is placed at x = 80 - 4 = 76.
		    pp.setBounds(((Integer) ii.next()).intValue() * cellWidth - cellWidth / 2, 30, cellWidth, 25);
		    add(pp);
		}

		Rectangle r = g.getClipBounds();
		// Only the columns inside the clip area are drawn, and off is the first of them. For
		// example, a clip x of 160 with a cellWidth of 8 gives off 20.
		int cc = r.width / cellWidth;
		int pos = 6;
		int off = r.x / cellWidth;

		// Positionsmarke zeichnen, welche verwendet wird um Delimitter hinzuzufügen
		if (cursorPoint != null) {
		    g.drawLine(cursorPoint.x, 15, cursorPoint.x, 60);
		    int px[] = { cursorPoint.x, cursorPoint.x - cellWidth / 2, cursorPoint.x + cellWidth / 2 };
		    int py[] = { 30, 37, 37 };

		    g.fillPolygon(new Polygon(px, py, 3));
		}

		// Aufbau des grafischen Linealkomponenten (Zahlen und längere Striche jeweils bei 5ern, die längsten bei 10ern)
		g.setColor(Color.black);
		for (int i = 1; i < cc - 1; i++) {
			// Every 5th column gets a number and a 9-pixel tick, every 10th a 12-pixel tick, and
			// all others a 6-pixel tick.
			if ((i + off) % 5 == 0) {
				if ((i + off) % 10 == 0)
				pos = 12;
	    		else
					pos = 9;
	
				Font f = new Font("Monospaced", Font.BOLD | Font.ITALIC, 12);					 //$NON-NLS-1$
				FontMetrics ffm = super.getFontMetrics(f);	

				g.setFont(f);
				g.drawString(Integer.toString(i + off), i * cellWidth + (r.x / cellWidth) * cellWidth - ffm.stringWidth(Integer.toString(i + off)) / 2, 10);
		    } 
			else
				pos = 6;
	
			g.drawLine(i * cellWidth + (r.x / cellWidth) * cellWidth, 15, i * cellWidth + (r.x / cellWidth) * cellWidth, 15 + pos);
		}
	} catch (JLinealException e) {
	}
    }

    @Override
    public void mouseMoved(MouseEvent me) {
    	try {
    		// Positionsmarker verschieben:
			cursorPoint = me.getPoint();
			repaint();
		} catch (JLinealException e) {
		}
    }

    @Override
    public void mouseDragged(MouseEvent me) {
    	try {
    		// Wird gebraucht für die Positionsmarke
			cursorPoint = me.getPoint();
		    repaint();
		} catch (JLinealException e) {
		}
    }

    @Override
    public void mouseEntered(MouseEvent me) {
    	try {
    		cursorPoint = me.getPoint();
		} catch (JLinealException e) {
		}
    }

    @Override
    public void mouseExited(MouseEvent me) {
    	try {
    		cursorPoint = null;
			repaint();
		} catch (JLinealException e) {
		}
    }

    @Override
    public void mouseReleased(MouseEvent me) {
	if (logger.isDebugEnabled())
	    logger.debug("(me.getPoint().x / fontWidth)= " + me.getPoint().x / cellWidth + " pressedPos=" + pressedPosition); //$NON-NLS-1$ //$NON-NLS-2$

	// Rounds to the nearest column boundary. For example, with a cellWidth of 8, x 13 gives (13 +
	// 4) / 8 = 2.
	int st = (me.getPoint().x + cellWidth / 2) / cellWidth;
	// The visible rectangle and the event point use the ruler's coordinates, so this tests whether
	// the release lies in the shown part.
	boolean isInnerRect = this.getVisibleRect().contains(me.getPoint()); 
	
	logger.info("getVisibleRect() = "+getVisibleRect().toString());//$NON-NLS-1$
	
	// Wenn der Mauszeiger sich innerhalb des Lineals befindet wird der Delimitter an die neue Position verschoben, ansonsten wird der Delimitter
	// gelöscht.
	if (pressedPosition < 0) {
		// Kein Delimitter wurde gedrückt
	} else if (isInnerRect) {
		// Moves the pressed marker to st; a release outside the visible part removes it instead.
		model.replaceValue(st, pressedPosition);
	} else
	    model.removeValue(pressedPosition, true);

	cursorPoint = null;
	repaint();
    }

    @Override
    public void mousePressed(MouseEvent me) {
    	try {
    		pressedPosition = -1;
    		// Finden des Delimitters auf dem Lineal
			SubstringDelimitter pp = null;
		    if (super.getComponentAt(me.getPoint()) instanceof SubstringDelimitter) {
				pp = (SubstringDelimitter) super.getComponentAt(me.getPoint());
		    
		    // Überprüfen ob sich der Mauszeiger über dem Delimitter befindet
			if (pp.getBounds().contains(me.getPoint())) {
			    cursorPoint = me.getPoint();
			    // Delimiter bounds start half a cell left of their column, so adding cellWidth / 2
			    // recovers the column.
			    pressedPosition = (pp.getBounds().x + cellWidth / 2) / cellWidth;
			} else 
			    cursorPoint = null;
		    }
		} catch (JLinealException e) {
		}
    }

    @Override
    public void mouseClicked(MouseEvent me) {
	// Erkennen von Doppelklick auf einen Delimitter im Lineal
	if (me.getClickCount() == 2) {
	    // A double click on a delimiter removes its marker; a click on the empty ruler adds one at
	    // the nearest column.
	    SubstringDelimitter pp = null;
	    if (super.getComponentAt(me.getPoint()) instanceof SubstringDelimitter) {
		// Findet das Delimitterelement
		pp = (SubstringDelimitter) super.getComponentAt(me.getPoint());

		// Überprüft ob sich der Mauszeiger über dem Delimitterelement befindet
		if (pp.getBounds().contains(me.getPoint()))
		    model.remove((pp.getBounds().x + cellWidth / 2) / cellWidth);
	    }
	}
	// Ansonsten Delimitter hinzufügen
	else if (super.getComponentAt(me.getPoint()) == this) 
	    model.addValue((me.getPoint().x + cellWidth / 2) / cellWidth);
	
	// Aktualisiert das Lineal
	repaint();
    }

    @Override
    public void setFont(Font rfont) {
	// A null font is ignored, and cellWidth keeps its previous value. Column arithmetic uses the
	// width of "A" as the width of every character.
	if (rfont != null) {
		super.setFont(rfont);
		cellWidth = super.getFontMetrics(rfont).stringWidth("A"); //$NON-NLS-1$
    }
    }

    //----- public --------------------------------------------------------------------------------
    public void setModel(AbstractSubstringModel rmodel) {
	try {
		// The ruler leaves the old model first, so that model's events no longer reach it.
		model.removeModelListener(this);
		model = rmodel;
		// setFont recomputes cellWidth from the new model's font.
		setFont(model.getFont());
		model.addModelListener(this);
		repaint();
	} catch (JLinealException e) {
	}
    }

    //----- public --------------------------------------------------------------------------------
    @Override
    public void modelReset(SubstringModelEvent rmse) {
	try {
		// Every model event rebinds the ruler to the event's source. Removing and re-adding the
		// listener during dispatch does not disturb the loop, because EventListenerList hands out
		// a snapshot array.
		setModel((AbstractSubstringModel) rmse.getSource());
	} catch (JLinealException e) {
	}
    }

    @Override
    public void textChanged(SubstringModelEvent rmse) {
	try {
		setModel((AbstractSubstringModel) rmse.getSource());
	} catch (JLinealException e) {
	}
    }

    @Override
    public void fontChanged(SubstringModelEvent rmse) {
	try {
		setModel((AbstractSubstringModel) rmse.getSource());
	} catch (JLinealException e) {
	}
    }

    @Override
    public void markersChanged(SubstringModelEvent.FieldChanged rfc) {
	try {
		setModel((AbstractSubstringModel) rfc.getSource());
	} catch (JLinealException e) {
	}
    }
}
