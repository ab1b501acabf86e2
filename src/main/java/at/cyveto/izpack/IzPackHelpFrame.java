/*
 * Shows one shared help window for the installation guide, built lazily and kept in a static
 * field. The first show call picks the helpset language from the installer's ISO3_LANG variable,
 * loads the helpset through the class loader and wraps it in an 800x600 frame. Later calls only
 * make that same frame visible again. If the helpset is not found, the frame stays null and the
 * next show call tries again.
 */
package at.cyveto.izpack;

import at.cyveto.elb_base.logger.Logger;

import java.net.URL;

import javax.help.HelpSet;
import javax.help.JHelp;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Hilfefenster für die Elba5-Installationsanleitung
 *
 */
public final class IzPackHelpFrame {
    /**
     * Standardname für die Installationsanleitung
     */
    public static final String INSTALLATION_NAME = "Installation";

    private static final Logger LOG = Logger.getLogger(IzPackHelpFrame.class);

    /**
     * Null until initialize succeeds; afterwards it is shared by all show calls.
     */
    private static JFrame helpFrame = null;

    public static void show(final VariableAccess variables) {
        if (helpFrame == null) {
            initialize(variables);
        }
        // Checked again because initialize leaves the frame null when loading fails, and then
        // nothing is shown.
        if (helpFrame != null) {
            helpFrame.setVisible(true);
        }
    }

    private static void initialize(VariableAccess variables) {
        String sprache = "de";
        // Only "eng" selects English; any other value, or none, falls back to German.
        if ("eng".equals(variables.getVariable(VariableAccess.InstallerVariables.ISO3_LANG))) {
            sprache = "en";
        }
        // For English this is "en/stamm/installationsanleitung.hs", resolved against the class
        // path.
        String helpSetDateiname = sprache + "/stamm/installationsanleitung.hs";
        URL helpsetTeilURL = HelpSet.findHelpSet(IzPackHelpFrame.class.getClassLoader(), helpSetDateiname);
        if (helpsetTeilURL == null) {
            // %.10s limits the logged text of variables to 10 characters.
            LOG.errorFormat("IzPackHelpFrame.init(variables=%.10s)  Fehler beim initialisieren des Helpsets, 'findHelpSet' liefert null", variables);
        } else {
            try {
                HelpSet teilHelpset = new HelpSet(IzPackHelpFrame.class.getClassLoader(), helpsetTeilURL);
                JHelp jhelp = new JHelp(teilHelpset);
                helpFrame = new JFrame();
                helpFrame.add(jhelp);
                helpFrame.setSize(800, 600);
                helpFrame.setTitle(variables.getMessage("Help.title"));
                // Closing only hides the window, so the next show call redisplays the same frame.
                helpFrame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
                LOG.info("IzPackHelpFrame.init Hilfe erfolgreich initialisiert.");
            } catch (Exception ex) {
                LOG.errorFormat("IzPackHelpFrame.init(variables=%.10s)  Fehler beim initialisieren des Helpsets:", ex, new Object[]{variables});
            }
        }
    }

}
