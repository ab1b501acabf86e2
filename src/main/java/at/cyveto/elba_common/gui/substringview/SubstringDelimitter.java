package at.cyveto.elba_common.gui.substringview;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Label showing the delimiter icon scaled to its size, with a hand cursor.
 */
public final class SubstringDelimitter extends JLabel {

    private static final long serialVersionUID = -3232548234506705995L;

    public static Cursor resizeCursor;

    public static ImageIcon icon;

    private static ImageIcon scaledIcon;

    public static Image scaledImage;

    static {

        try {
            resizeCursor = new Cursor(Cursor.HAND_CURSOR);

            // The file path is resolved against the working directory.
            icon = new ImageIcon("programm/images/icons/delim1.gif");

            scaledIcon = new ImageIcon("programm/images/icons/delim1.gif");

            scaledImage = null;
        }

        catch (SubstringDelimitterException exception) {
        } // end catch (SubstringDelimitterException exception)
    }

    /**
     * This constructor creates a new instance of the SubstringDelimitter class.
     * 
     * @param size
     *            Dimension
     */

    public SubstringDelimitter(Dimension size) {

        super();

        this.setSize(size);

        // the scaled image is created once and shared by all instances
        if (scaledImage == null) {
            new MediaTracker(this).addImage(scaledImage, 0);
            // Scaled to the size of the first instance; later instances of other sizes reuse this
            // same image.
            scaledImage = icon.getImage().getScaledInstance(size.width,
                    size.height, Image.SCALE_SMOOTH);
            scaledIcon.setImage(scaledImage);
        } // end if (scaledImage == null)

        // All instances share the one scaledIcon object.
        this.setIcon(scaledIcon);

        this.setCursor(resizeCursor);
    }
}
