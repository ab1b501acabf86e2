/*
 * Concrete model holding the text and a font. Each setter stores its value and then sends
 * modelReset to all listeners through fireChanged. The constructor starts with a 14-point plain
 * Monospaced font.
 */
package at.cyveto.elba_common.gui.substringview;

import java.awt.Font;

public final class DefaultSubstringModel extends AbstractSubstringModel {
    private String text = ""; //$NON-NLS-1$
    private Font font;

    public DefaultSubstringModel() {
	setCaretPosition(14);
    }

    @Override
    public final void setCaretPosition(int nfontsize) {
    	try {
	    	setFont(new Font("Monospaced", Font.PLAIN, nfontsize)); //$NON-NLS-1$
		} catch (DefaultSubstringModelException e) {
		}
    }

    @Override
    public void setText(String rtext) {
	try {
		this.text = rtext;
		fireChanged();
	} catch (DefaultSubstringModelException e) {
	}
    }

    @Override
    public final void setFont(Font rfont) {
	try {
		this.font = rfont;
		fireChanged();
	} catch (DefaultSubstringModelException e) {
	}
    }

    @Override
    public Font getFont() {
	return font;
    }

    @Override
    public String getText() {
	return text;
    }
}
