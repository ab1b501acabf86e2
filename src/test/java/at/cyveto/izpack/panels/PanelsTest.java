/*
 * Creates each installer panel through PanelTestSupport and drives it the way the automated
 * installer does. applyVariables fills a map of installer variables, and validateVariables checks
 * it, shows error dialogs answered by the support thread and may write values back. Each test sets
 * only what the panel reads, then checks valid input and the error cases by the dialog text from
 * the small language pack. The last test exports the variables through FinishPanel into XML and
 * reads them back with the automation helper.
 */
package at.cyveto.izpack.panels;

import static at.cyveto.izpack.VariableAccess.InstallerVariables.*;
import static org.junit.Assert.*;

import at.cyveto.izpack.VariableAccess.InstallerVariables;

import com.izforge.izpack.Pack;
import com.izforge.izpack.adaptator.IXMLElement;
import com.izforge.izpack.adaptator.impl.XMLElementImpl;
import com.izforge.izpack.adaptator.impl.XMLParser;
import com.izforge.izpack.adaptator.impl.XMLWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.h2.tools.Server;
import org.junit.Test;

/**
 * Die Panels des Installers: applyVariables und validateVariables auf gueltige Eingaben und auf die
 * Fehler, die ihr Code prueft; der Export fuer die stille Installation.
 */
public class PanelsTest extends PanelTestSupport {

    /**
     * Builds an EnumMap from alternating key and value arguments; keys must be InstallerVariables
     * and values Strings, or the casts fail.
     */
    private static Map<InstallerVariables, String> map(Object... keyValues) {
        Map<InstallerVariables, String> map = new EnumMap<InstallerVariables, String>(InstallerVariables.class);
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((InstallerVariables) keyValues[i], (String) keyValues[i + 1]);
        }
        return map;
    }

    @Test
    public void kindChooserSetsTheKindAndSelectsItsPacks() throws Exception {
        // Five packs carrying the ids the chooser selects by; selectedPacks is later checked for
        // count and order.
        idata.allPacks = new ArrayList<Pack>();
        for (String id : new String[] { "global", "launcher", "install", "update", "demo" }) {
            idata.allPacks.add(new Pack(id, id, "", null, null, false, false, false, null, false));
        }
        InstallKindChooserPanel panel = panel(InstallKindChooserPanel.class);
        panel.onEnter();
        Map<InstallerVariables, String> values = map();
        panel.applyVariables(values);
        // Without prior input the chooser proposes a new installation.
        assertEquals("true", values.get(IS_NEU_INSTALLATION));
        assertTrue(panel.validateVariables(values));
        set(IS_NEU_INSTALLATION, "false");
        // Leaving with IS_NEU_INSTALLATION set to false must select three of the five packs, with
        // update last.
        panel.onLeave();
        assertEquals(3, idata.selectedPacks.size());
        assertEquals("update", idata.selectedPacks.get(2).id);
    }

    @Test
    public void lizenzPanelTakesTheBankAndRefusesNoBankOrABlankName() throws Exception {
        LizenzPanel panel = panel(LizenzPanel.class);
        // Altbank fehlt: ohne Installer-Flag
        assertEquals(3, panel.bankComboBox.getItemCount());
        panel.licenseNameField.setText("Muster GmbH");
        Map<InstallerVariables, String> values = map();
        panel.applyVariables(values);
        // This first validation has a name but no bank chosen.
        assertFalse(panel.validateVariables(values));
        assertTrue(lastDialog().contains("Bank fehlt"));

        panel.bankComboBox.setSelectedItem("Ostbank");
        // A name of spaces only counts as blank.
        panel.licenseNameField.setText("  ");
        panel.applyVariables(values);
        assertFalse(panel.validateVariables(values));
        assertTrue(lastDialog().contains("Name fehlt"));

        panel.licenseNameField.setText("Muster GmbH");
        panel.applyVariables(values);
        assertTrue(panel.validateVariables(values));
        // Once valid, the map also carries the license and product values, and PRODUCT_NAME is
        // copied into the program group text variable.
        assertEquals("Ostbank", values.get(LIC_BANK));
        assertEquals("2000301", values.get(LIC_NUMBER));
        assertEquals("3", values.get(LIC_RZID));
        assertEquals("TELEBANKING", values.get(PRODUCT_TYPE));
        assertEquals("telebankingMBS", values.get(PRODUCT_NAME));
        assertEquals("telebankingMBS", var(LINKS_PROGRAMGROUP_TEXT));
    }

    @Test
    public void programLocationTakesAnEmptyDirectoryAndRefusesIllegalCharacters() throws Exception {
        set("IS_MULTIUSER_INSTALLATION", "true");
        ProgramInstallLocationPanel panel = panel(ProgramInstallLocationPanel.class);
        Map<InstallerVariables, String> values = map();
        panel.applyVariables(values);
        // In a multi-user installation the panel proposes installing for all users.
        assertEquals("true", values.get(IS_INSTALL_FOR_ALL));
        String path = doNotInstall("programm").getPath();
        values.put(INSTALL_PATH, path);
        // false is put in on purpose: validation must set it back to true and record the accepted
        // path as INSTALL_PATH_ORIGINAL.
        values.put(IS_INSTALL_FOR_ALL, "false");
        assertTrue(panel.validateVariables(values));
        assertEquals(path, values.get(INSTALL_PATH_ORIGINAL));
        assertEquals("true", values.get(IS_INSTALL_FOR_ALL));

        // A trailing ? is an illegal path character; the dialog repeats the path after the
        // language pack text.
        values.put(INSTALL_PATH, path + "?");
        assertFalse(panel.validateVariables(values));
        assertTrue(lastDialog().contains("Pfad ungueltig: " + path + "?"));
    }

    @Test
    public void varDatLocationChecksBothPathsAndAsksForDataOutsideAMultiUserInstallation() throws Exception {
        File install = doNotInstall("programm");
        set(INSTALL_PATH, install.getPath());
        VarDatLocationPanel panel = panel(VarDatLocationPanel.class);
        String varDat = doNotInstall("daten").getPath();
        String db = doNotInstall("db").getPath();
        assertTrue(panel.validateVariables(map(VARDAT_PATH, varDat, DB_PATH, db)));

        // Data and database paths are checked separately, and the dialog names whichever one is
        // invalid.
        assertFalse(panel.validateVariables(map(VARDAT_PATH, varDat + "*", DB_PATH, db)));
        assertTrue(lastDialog().contains("Pfad ungueltig: " + varDat + "*"));
        assertFalse(panel.validateVariables(map(VARDAT_PATH, varDat, DB_PATH, db + "*")));
        assertTrue(lastDialog().contains("Pfad ungueltig: " + db + "*"));
        // eine Neuinstallation verlangt ein leeres Verzeichnis
        write(new File(db, "elba5.db"), "alt");
        assertFalse(panel.validateVariables(map(VARDAT_PATH, varDat, DB_PATH, db)));

        set("IS_MULTIUSER_INSTALLATION", "true");
        // With a multi-user installation, onEnter and applyVariables propose a data folder inside
        // the program folder, joined with a literal backslash.
        panel.onEnter();
        Map<InstallerVariables, String> values = map();
        panel.applyVariables(values);
        assertEquals(install.getPath() + "\\ELBA_data", values.get(VARDAT_PATH));
        // A fresh db2 folder keeps the database path valid, so only the data folder outside the
        // program folder raises the question. With the default No validation fails; with Yes it
        // passes.
        assertFalse(panel.validateVariables(map(VARDAT_PATH, varDat, DB_PATH, doNotInstall("db2").getPath())));
        assertTrue(lastDialog().contains("Daten ausserhalb: " + varDat));
        answer = JOptionPane.YES_OPTION;
        assertTrue(panel.validateVariables(map(VARDAT_PATH, varDat, DB_PATH, doNotInstall("db2").getPath())));
    }

    @Test
    public void varDatLocationStoresBothPathsWhenDataOutsideAMultiUserInstallationIsConfirmed() throws Exception {
        set("IS_MULTIUSER_INSTALLATION", "true", INSTALL_PATH, doNotInstall("programm").getPath());
        VarDatLocationPanel panel = panel(VarDatLocationPanel.class);
        String varDat = doNotInstall("daten").getPath();
        String db = doNotInstall("db").getPath();
        // Answering Yes in advance confirms the question about data outside the program folder.
        answer = JOptionPane.YES_OPTION;
        Map<InstallerVariables, String> values = map(VARDAT_PATH, varDat, DB_PATH, db);
        assertTrue(panel.validateVariables(values));
        // On success both paths are also stored in the ORIGINAL variables.
        assertEquals(varDat, values.get(VARDAT_PATH_ORIGINAL));
        assertEquals(db, values.get(DB_PATH_ORIGINAL));
    }

    @Test
    public void multiUserDbPanelRefusesAPortThatIsNoNumberOrInUse() throws Exception {
        // Port 0 binds a free port that stays occupied until the socket is closed.
        ServerSocket socket = new ServerSocket(0);
        try {
            set(MULTIUSER_DB_NAME, "elba5", MULTIUSER_PORT, "abc", MULTIUSER_SERVICE_NAME, "elba5db");
            MultiUserDBPanel panel = panel(MultiUserDBPanel.class);
            Map<InstallerVariables, String> values = map();
            panel.applyVariables(values);
            // applyVariables takes the service name from the variables and defaults manual start
            // to false.
            assertEquals("elba5db", values.get(MULTIUSER_SERVICE_NAME));
            assertEquals("false", values.get(MULTIUSER_SERVICE_MANUAL_START));
            // abc is not a number, so the port is refused.
            assertFalse(panel.validateVariables(values));
            assertTrue(lastDialog().contains("Port ungueltig"));

            values.put(MULTIUSER_PORT, String.valueOf(socket.getLocalPort()));
            // The port held by the socket counts as in use; after closing it the same port is
            // accepted. The second close in finally is harmless, since closing a closed
            // ServerSocket does nothing.
            assertFalse(panel.validateVariables(values));
            socket.close();
            assertTrue(panel.validateVariables(values));
        } finally {
            socket.close();
        }
    }

    @Test
    public void createLinksPanelRefusesAGroupWithoutNameAndNotesNoLinks() throws Exception {
        set(LINKS_PROGRAMGROUP_ENABLED, "true", LINKS_PROGRAMGROUP_TEXT, " ", LINKS_STARTMENU_ENABLED, "false",
                LINKS_DESKTOP_ENABLED, "true", IS_INSTALL_FOR_ALL, "true");
        CreateLinksPanel panel = panel(CreateLinksPanel.class);
        panel.onEnter();
        Map<InstallerVariables, String> values = map();
        panel.applyVariables(values);
        // Because IS_INSTALL_FOR_ALL is true, the panel ticks creating links for all users.
        assertEquals("true", values.get(LINKS_CREATE_FOR_ALL_USER_CHECKED));
        // A program group with a blank name is refused even though the desktop link is also
        // ticked.
        assertFalse(panel.validateVariables(values));
        assertTrue(lastDialog().contains("Gruppe ohne Namen"));

        set(LINKS_PROGRAMGROUP_ENABLED, "false", LINKS_DESKTOP_ENABLED, "false");
        // After unticking group and desktop, onEnter rereads the variables; validation then passes
        // and records that no links are wanted.
        panel.onEnter();
        panel.applyVariables(values);
        assertTrue(panel.validateVariables(values));
        assertEquals("true", var(LINKS_CREATE_NONE_ENABLED));
    }

    @Test
    public void createLinksPanelTakesNoLinksBackWhenALinkIsTickedAgain() throws Exception {
        set(LINKS_PROGRAMGROUP_ENABLED, "false", LINKS_STARTMENU_ENABLED, "false", LINKS_DESKTOP_ENABLED, "false");
        CreateLinksPanel panel = panel(CreateLinksPanel.class);
        // With every link off, an empty map is enough to set LINKS_CREATE_NONE_ENABLED to true;
        // ticking desktop in the map turns it back to false.
        assertTrue(panel.validateVariables(map()));
        assertEquals("true", var(LINKS_CREATE_NONE_ENABLED));
        assertTrue(panel.validateVariables(map(LINKS_DESKTOP_ENABLED, "true")));
        assertEquals("false", var(LINKS_CREATE_NONE_ENABLED));
    }

    @Test
    public void firewallPanelEndsTheInstallerWithoutDatabaseConnection() throws Exception {
        String dir = tmp.getRoot().getAbsolutePath();
        // Creates the elba5 database with user Guest, which the server then offers under its
        // baseDir.
        DriverManager.getConnection("jdbc:h2:" + dir + "/elba5", "Guest", "Guest").close();
        Server server = Server.createTcpServer("-tcpPort", "0", "-baseDir", dir).start();
        set("IS_MULTIUSER_INSTALLATION", "true", INSTALL_PATH, dir, MULTIUSER_DB_NAME, "elba5", MULTIUSER_PORT, server.getPort(),
                MULTIUSER_SERVICE_NAME, "elba5db");
        ConfigFirewallPanel panel = panel(ConfigFirewallPanel.class);
        try {
            // While the server runs, the connection check inside validation passes.
            assertTrue(panel.validateVariables(map()));
        } finally {
            server.stop();
        }
        try {
            // With the server stopped, validation shows the connection error and ends the
            // installer through System.exit(0).
            panel.validateVariables(map());
            fail();
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        }
        assertTrue(lastDialog().contains("Keine Verbindung"));
    }

    @Test
    public void silentInstallExportIsReadBackByTheAutomationHelper() throws Exception {
        set(INSTALL_PATH, "C:\\Programme\\ELBA5", VARDAT_PATH, "C:\\ELBA_data", PRODUCT_NAME, "ELBA5", PRODUCT_TYPE, "ELBA5",
                LINKS_PROGRAMGROUP_TEXT, "Elba", MULTIUSER_PORT, "2638", IS_NEU_INSTALLATION, "true");
        // A snapshot taken before anything is exported; the loop at the end compares every
        // installer variable against it.
        Properties exported = (Properties) idata.getVariables().clone();
        IXMLElement root = new XMLElementImpl("AutomatedInstallation");
        // An ElbaIzPanel element with id FinishPanel under AutomatedInstallation. After
        // loadFromXml the written tree holds a Variables element directly under the root.
        IXMLElement finish = new XMLElementImpl("at.cyveto.izpack.panels.ElbaIzPanel", root);
        finish.setAttribute("id", "FinishPanel");
        root.addChild(finish);
        panel(FinishPanel.class).loadFromXml(finish);
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        // Writing and parsing again makes the round trip go through real XML text.
        new XMLWriter(xml).write(root);

        // After clearing, only the two start flags are set, so every other value has to come back
        // from the XML.
        idata.getVariables().clear();
        set("IS_DEMO_INSTALLATION", "false", "IS_MULTIUSER_INSTALLATION", "false");
        IXMLElement read = new XMLParser().parse(new ByteArrayInputStream(xml.toByteArray()));
        // An InformationPanel element is added so the automation helper has a panel to run on the
        // parsed tree.
        IXMLElement information = new XMLElementImpl("at.cyveto.izpack.panels.ElbaIzPanel", read);
        information.setAttribute("id", "InformationPanel");
        read.addChild(information);
        new ElbaIzPanelAutomationHelper().runAutomated(idata, information);
        // The attribute combines APP_VERSION 5500 R00002 and BUILD_NUMBER 7 as Build7, followed by
        // Einzelplatz for a non-multi-user installation.
        assertEquals("5500 R00002 Build7 Einzelplatz", read.getFirstChildNamed("Variables").getAttribute("generatedWith"));
        // Every variable must come back unchanged, and one absent from the export must read as the
        // empty string; v.name() labels a failing comparison.
        for (InstallerVariables v : InstallerVariables.values()) {
            String value = exported.getProperty(v.getKey());
            assertEquals(v.name(), value == null ? "" : value, var(v));
        }
    }
}
