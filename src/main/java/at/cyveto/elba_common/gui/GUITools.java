/*
 * Static Swing helpers: switching a component between the wait cursor and the default cursor,
 * applying the system look and feel on Windows, and showing a two-button question dialog whose
 * answer maps to caller-supplied codes. The logger is created once in the static initializer and
 * is used only by the look-and-feel method.
 */
package at.cyveto.elba_common.gui;

import at.cyveto.elb_base.logger.Logger;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.apache.commons.lang.SystemUtils;

public final class GUITools {
	private static Logger logger;
	
	static {
		try {
			logger = Logger.getLogger (GUITools.class);
		} catch (GUIToolsException e) {
		}
	}

	//----- public static -------------------------------------------------------------------------
	public static void setWaitCursor (final Component rComp, boolean bState) {
		if (rComp == null)
			return;
		
		rComp.setCursor (bState ? Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor ());
	}
	
	public static void setWindowsLookAndFeel () {
		if (SystemUtils.IS_OS_WINDOWS) {
			try {
				UIManager.setLookAndFeel (UIManager.getSystemLookAndFeelClassName ());
			} catch (Exception e) {
				logger.info ("#### ERROR: Windows Look and Feel kann nicht verwendet werden");
				logger.error ("setLookAndFeel", e);
			}
		}
	}
	
	public static int askChoice (final String rTitle, final String rMessage, final String rCaption1, final String rCaption2, int st1, int st2) {
		try {
			String[] aoCaptions = { rCaption1, rCaption2 };
	
	
			int nResult = JOptionPane.showOptionDialog (null, rMessage, rTitle, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, aoCaptions, Integer.valueOf (1));
	
			// The first button returns YES_OPTION and yields st1. The second button, or closing
			// the dialog, yields st2, so askChoice(t, m, "Ja", "Nein", 10, 20) returns 20 when the
			// window is closed.
			return (nResult == JOptionPane.YES_OPTION ? st1 : st2);
		} catch (GUIToolsException e) {
		}
		
		return 0;
	}
}
