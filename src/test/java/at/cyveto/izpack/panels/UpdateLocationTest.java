/*
 * Tests that the location panel, during an update, accepts an existing single-user installation of
 * the expected version and copies its settings into installer variables, and refuses any other
 * installation with a message. existingInstallation writes the property files of a fake
 * installation and sets the update variables. validate then passes the data and database paths to
 * VarDatLocationPanel and returns its verdict. Each test calls existingInstallation before
 * validate, because validate reads the varDat field it sets. Results are read back through the
 * inherited variable and dialog helpers, and after a successful check the summary panel is checked
 * too.
 */
package at.cyveto.izpack.panels;

import static at.cyveto.izpack.VariableAccess.InstallerVariables.*;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.*;

import at.cyveto.izpack.VariableAccess.InstallerVariables;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.JEditorPane;
import javax.swing.text.Document;

import org.junit.Test;

/**
 * Update: VarDatLocationPanel erreicht die bestehende Installation, prueft ihre Version und Art
 * und uebernimmt ihre Einstellungen (FindExistingInstallationsPanel.* Meldungen).
 */
public class UpdateLocationTest extends PanelTestSupport {

    /**
     * Program directory of the fake installation; each existingInstallation call assigns it again,
     * together with varDat.
     */
    private File install;
    private File varDat;

    /** bestehende Einzelplatzinstallation der Version major R00001 */
    private void existingInstallation(String major) throws Exception {
        install = doNotInstall("programm");
        varDat = doNotInstall("daten");
        // Only VERSION changes between calls and the subversion stays fixed, so the major argument
        // alone decides which version check the panel meets.
        write(new File(install, "properties/config.properties.defaults"), "VERSION=" + major, "SUBVERSION=R00001");
        // The product name and type written here are what the successful update expects to find in
        // PRODUCT_NAME and PRODUCT_TYPE.
        write(new File(install, "\\UninstallerData\\installvariables.properties"), "PRODUCT_NAME=telebankingMBS",
                "PRODUCT_TYPE=TELEBANKING", "FOR_ALL_USERS=0");
        // so wie IzPackUtil.updateShortcutProp die Verknuepfungen vermerkt
        write(new File(varDat, "properties/config.properties"),
                "USER_SHORTCUTS=\"C:\\\\Users\\\\m\\\\Start Menu\\\\Programs\\\\Telebanking\"",
                "SHORTCUT_ACT_USER_DESKTOP=\"C:\\\\Users\\\\m\\\\Desktop\\\\telebankingMBS.lnk\"");
        set(IS_NEU_INSTALLATION, "false", INSTALL_PATH, install.getPath(), IS_INSTALL_FOR_ALL, "true");
    }

    /**
     * Sets only the two paths the panel checks, with varDat from the latest existingInstallation
     * call and a fresh db directory, so it must run after existingInstallation.
     */
    private boolean validate() throws Exception {
        Map<InstallerVariables, String> values = new EnumMap<InstallerVariables, String>(InstallerVariables.class);
        values.put(VARDAT_PATH, varDat.getPath());
        values.put(DB_PATH, doNotInstall("db").getPath());
        return panel(VarDatLocationPanel.class).validateVariables(values);
    }

    @Test
    public void updateTakesOverTheExistingInstallation() throws Exception {
        existingInstallation("5500");
        assertTrue(validate());
        assertTrue(dialogs.isEmpty());
        assertEquals("telebankingMBS", var(PRODUCT_NAME));
        assertEquals("TELEBANKING", var(PRODUCT_TYPE));
        assertEquals("false", var(IS_INSTALL_FOR_ALL));
        // The backup path is the absolute program path plus a fixed relative file, so the backup
        // goes inside the old installation.
        assertEquals(install.getAbsolutePath() + "\\db\\update\\elba5.ebk", var(DB_BACKUP_PATH));
        // From the recorded shortcuts: the user program group is enabled with its last folder name
        // as text, the desktop link is enabled, and with no start menu entry that option is off.
        assertEquals("true", var(LINKS_PROGRAMGROUP_ENABLED));
        assertEquals("Telebanking", var(LINKS_PROGRAMGROUP_TEXT));
        assertEquals("false", var(LINKS_STARTMENU_ENABLED));
        assertEquals("true", var(LINKS_DESKTOP_ENABLED));

        // die Zusammenfassung nennt den Ort der DB-Sicherung
        SummaryPanel summary = panel(SummaryPanel.class);
        // The text is read only after onEnter, the point at which the test expects it to hold the
        // backup line.
        summary.onEnter();
        Document summaryText = editorIn(summary).getDocument();
        assertThat(summaryText.getText(0, summaryText.getLength()), containsString("Sicherung " + var(DB_BACKUP_PATH)));
        Map<InstallerVariables, String> values = new EnumMap<InstallerVariables, String>(InstallerVariables.class);
        summary.applyVariables(values);
        // The uninstall key joins the product name with the program path as given, not the
        // absolute path used for the backup.
        assertEquals("telebankingMBS (" + install.getPath() + ")", values.get(UNINSTALL_KEY));
    }

    /**
     * Depth-first search of the component tree: it returns the first JEditorPane found, looking
     * inside each nested container before the next sibling, and null when there is none.
     */
    private static JEditorPane editorIn(Container container) {
        for (Component c : container.getComponents()) {
            JEditorPane pane = c instanceof JEditorPane ? (JEditorPane) c : c instanceof Container ? editorIn((Container) c) : null;
            if (pane != null) {
                return pane;
            }
        }
        return null;
    }

    @Test
    public void updateRefusesANewerTooOldOtherOrMissingInstallation() throws Exception {
        // Every case writes the files again: a higher major than expected gives a version
        // conflict, and a lower one is refused as too old.
        existingInstallation("5600");
        assertFalse(validate());
        assertTrue(lastDialog().contains("Versionskonflikt"));

        existingInstallation("5400");
        assertFalse(validate());
        // The refusal text shows VERSION=5400 as 5.4.0.
        assertTrue(lastDialog().contains("Zu alt: 5.4.0"));

        existingInstallation("5500");
        set("IS_MULTIUSER_INSTALLATION", "true");
        assertFalse(validate());
        assertTrue(lastDialog().contains("Keine Mehrplatzinstallation"));

        // Without the defaults file the installation is not found, and after these failed checks
        // no backup path has been set.
        new File(install, "properties/config.properties.defaults").delete();
        assertFalse(validate());
        assertTrue(lastDialog().contains("nicht gefunden"));
        assertNull(var(DB_BACKUP_PATH));
    }
}
