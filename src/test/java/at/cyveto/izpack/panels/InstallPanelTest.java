/*
 * Runs InstallPanel's unpack hooks on temporary program, data and database folders. Before each
 * test, a minimal unpacked installation is written: default properties, empty path entries and an
 * INI file. A new installation is expected to end in System.exit(0), surfacing as a
 * SecurityException, after writing the license file and a dialog. An update is expected to back
 * up, clean out old files and carry the configuration over, and a failed backup must stop the
 * update with its reason shown.
 */
package at.cyveto.izpack.panels;

import static at.cyveto.izpack.VariableAccess.InstallerVariables.*;
import static org.junit.Assert.*;

import at.cyveto.izpack.VariableAccess;
import at.cyveto.izpack.actions.InstallerVariablesAction;

import java.io.File;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;

/**
 * Der Ablauf des InstallPanel, wie IzPacks Unpacker ihn ruft (startAction vor, stopAction nach dem
 * Entpacken), auf einem temporaeren Programm- und Datenverzeichnis; die Variablen stehen so, wie die
 * Panels davor sie setzen.
 */
public class InstallPanelTest extends PanelTestSupport {

    private File install;
    private File varDat;
    private File db;

    @Before
    public void unpackedInstallation() throws Exception {
        // Three separate folders let the tests tell which files land in the program, data or
        // database folder.
        install = tmp.newFolder("programm");
        varDat = tmp.newFolder("daten");
        db = tmp.newFolder("db");
        set(INSTALL_PATH, install, VARDAT_PATH, varDat, VARDAT_PATH_ORIGINAL, varDat, DB_PATH, db, DB_PATH_ORIGINAL, db,
                PRODUCT_NAME, "telebankingMBS", PRODUCT_TYPE, "TELEBANKING", IS_INSTALL_FOR_ALL, "true", LIC_NUMBER, "2000301",
                LIC_NAME, "Muster GmbH", LIC_RZID, "3");
        // was die Pakete global und launcher auspacken
        write(new File(install, "properties/config.properties.defaults"), "VERSION=5500", "SUBVERSION=R00002", "DB_PATH=db/elba5.db");
        write(new File(install, "properties/merkur.properties.defaults"), "<DbName>=elba5");
        // These empty entries are the ones the panel later fills: VARIABLE_DATA_PATH with the data
        // folder, FOLGEDTRPFAD with its export subfolder.
        write(new File(install, "properties/program.properties"), "VARIABLE_DATA_PATH=");
        write(new File(install, "properties/stdpar.properties"), "FOLGEDTRPFAD=");
        // The second INI line holds the locale argument. The update test expects it set to de, the
        // language from ISO3_LANG deu in the common setup, while a new installation leaves it at
        // en.
        write(new File(install, "ELBA5.ini"), "main.class=at.cyveto.Elba", "arg.1=locale=en");
    }

    /** startAction und stopAction mit einer kleinen Java-Laufzeit an Stelle der laufenden */
    private void runInstallPanel() throws Exception {
        InstallPanel panel = panel(InstallPanel.class);
        panel.onEnter();
        panel.startAction("Entpacken", 1);
        String javaHome = System.getProperty("java.home");
        // The runtime the panel copies into the installation then consists of nothing but a
        // release file with JAVA_VERSION=17. The real java.home is restored in finally even when
        // stopAction throws.
        System.setProperty("java.home", write(new File(tmp.getRoot(), "jre/release"), "JAVA_VERSION=17").getParent());
        try {
            panel.stopAction();
        } finally {
            System.setProperty("java.home", javaHome);
        }
    }

    @Test
    public void newInstallationEndsWhereTheStdParEncryptionFails() throws Exception {
        try {
            runInstallPanel();
            fail();
        } catch (SecurityException e) {
            // The security manager from PanelTestSupport turns System.exit(0) into this message.
            assertEquals("exit 0", e.getMessage());
        }
        // On Linux the backslash is an ordinary name character, so this looks for a folder
        // literally named with the install path plus \jre.
        assertTrue(new File(install.getPath() + "\\jre", "release").isFile());
        // die Lizenzdatei wird angelegt, ihre Verschluesselung scheitert (verborgene Cipher-Namen)
        assertTrue(new File(varDat, "properties/license.properties").isFile());
        // FOLGEDTRPFAD already points at the export folder inside the data folder, even though the
        // run ends early.
        assertEquals(new File(varDat, "export").getAbsolutePath(),
                props(new File(install, "properties/stdpar.properties")).getProperty("FOLGEDTRPFAD"));
        assertTrue(lastDialog().contains("Konfiguration fehlgeschlagen: telebankingMBS"));
        assertEquals("arg.1=locale=en", FileUtils.readLines(new File(install, "ELBA5.ini"), "ISO-8859-1").get(1));
    }

    @Test
    public void updateBacksUpAndCarriesTheConfigurationOver() throws Exception {
        // Unlike the update test, this file is a zip archive whose parent folder does not exist
        // yet.
        File backup = new File(tmp.getRoot(), "sicherung/elba5.ebk");
        set(IS_NEU_INSTALLATION, "false", DB_BACKUP_PATH, backup);
        // An older sub-version R00001 marks the existing installation; afterwards the defaults
        // must show R00002 again.
        write(new File(install, "properties/config.properties.defaults"), "VERSION=5500", "SUBVERSION=R00001", "DB_PATH=db/elba5.db");
        // Both files stand for outdated content that the update must remove before unpacking.
        write(new File(install, "db/sybase/dbcomp.sql"), "--");
        write(new File(install, "lax.jar"), "alt");
        // With the backslashes this is a single, oddly named file in the program folder; the
        // FinishPanel step later rewrites it and keeps the previous copy as .old.
        write(new File(install, "\\UninstallerData\\installvariables.properties"), "PRODUCT_NAME=telebankingMBS");
        // The old configuration in the data folder: after the update DB_STARTUP must be gone while
        // LOG_LEVEL keeps 2.
        write(new File(varDat, "properties/config.properties"), "DB_PATH=\"" + new File(db, "elba5.db").getPath() + "\"",
                "DB_STARTUP=dbsrv12 elba5", "LOG_LEVEL=2");
        write(new File(varDat, "properties/merkur.properties"), "<Url>=jdbc\\:sybase\\:Tds\\:host\\:2638", "<DbName>=elba5");
        write(new File(varDat, "properties/elba.properties"), "LAST_USER=m");
        // The content is irrelevant; the file only has to appear in the backup zip as db/elba5.db.
        write(new File(db, "elba5.db"), "daten");

        runInstallPanel();
        // No dialog means no step reported an error.
        assertTrue(dialogs.isEmpty());
        // vor dem Entpacken: Sicherungen, DB-Backup, alte Dateien entfernt
        assertTrue(new File(install, "properties/config.properties.old").isFile());
        assertTrue(new File(varDat, "properties/elba.properties.old").isFile());
        ZipFile zip = new ZipFile(backup);
        try {
            assertNotNull(zip.getEntry("db/elba5.db"));
        } finally {
            zip.close();
        }
        assertFalse(new File(install, "db/sybase").exists());
        assertFalse(new File(install, "lax.jar").exists());
        // nach dem Entpacken: Konfiguration, INI-Dateien, Batch-Datei
        assertTrue(new File(install.getPath() + "\\jre", "release").isFile());
        assertNull(props(new File(varDat, "properties/merkur.properties")).getProperty("<Url>"));
        assertEquals(varDat.getPath(), props(new File(install, "properties/program.properties")).getProperty("VARIABLE_DATA_PATH"));
        assertEquals("R00002", props(new File(install, "properties/config.properties.defaults")).getProperty("SUBVERSION"));
        assertNull(props(new File(varDat, "properties/config.properties")).getProperty("DB_STARTUP"));
        assertEquals("2", props(new File(varDat, "properties/config.properties")).getProperty("LOG_LEVEL"));
        assertEquals("arg.1=locale=de", FileUtils.readLines(new File(install, "ELBA5.ini"), "ISO-8859-1").get(1));
        // The batch file runs the explorer command on the absolute data folder path in quotes.
        assertEquals("explorer \"" + varDat.getAbsolutePath() + "\"",
                FileUtils.readFileToString(new File(install, "open_vardat.bat"), "ISO-8859-1").trim());

        // FinishPanel vermerkt die Installation fuer den Deinstaller
        assertTrue(InstallerVariablesAction.writeInstallerVariables(new VariableAccess(null, "FinishPanel", idata)));
        assertEquals("TELEBANKING", props(new File(install, "\\UninstallerData\\installvariables.properties")).getProperty("PRODUCT_TYPE"));
        assertTrue(new File(install, "\\UninstallerData\\installvariables.properties.old").isFile());
    }

    @Test
    public void failedBackupEndsTheUpdateWithItsReason() throws Exception {
        set(IS_NEU_INSTALLATION, "false", DB_BACKUP_PATH, new File(tmp.getRoot(), "sicherung/elba5.ebk"));
        try {
            // Only startAction runs, because the backup belongs to the work before unpacking.
            panel(InstallPanel.class).startAction("Entpacken", 1);
            fail();
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        }
        // BackupDBAction schreibt den Grund mit setValue, InstallPanel liest ihn mit getInternalVariable
        assertNotNull(var("BACKUP_DB_RESULT"));
        assertTrue(lastDialog().contains(var("BACKUP_DB_RESULT")));
        // A failed backup must leave no archive behind.
        assertFalse(new File(tmp.getRoot(), "sicherung/elba5.ebk").exists());
    }
}
