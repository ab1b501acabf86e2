/*
 * Runs UninstallAction.doUninstall against a fake installation in a temporary folder and checks
 * which files it removes and which external commands it runs. The install variables are passed as
 * Properties, and the file helper creates empty files together with their parent folders.
 */
package at.cyveto.izpack.actions;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UninstallActionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File file(final String path) throws Exception {
        final File f = new File(tmp.getRoot(), path);
        f.getParentFile().mkdirs();
        f.createNewFile();
        return f;
    }

    /** Installation wie vom Installer hinterlassen; die Properties wie ElbaUninstallerFrame sie liest */
    @Test
    public void removesTheNamedFilesAndKeepsTheRest() throws Exception {
        final File exe = file("ELBA5.exe");
        final File log = file("out.log");
        final File props = file("properties/program.properties");
        final File db = file("daten/db/elba5.db");
        final File txn = file("daten/db/txn.log");
        final File patched = file("patch/extra.dll");
        // The .uni file lists patch/extra.dll, one path per line, and the uninstall must remove
        // that file as well.
        Files.write(file("UninstallerData/patch1.uni").toPath(), Arrays.asList(patched.getPath()));
        final File ini = file("ELBA5.ini");
        final File other = file("daten/eigene.txt");

        final Properties installvariables = new Properties();
        installvariables.setProperty("PRODUCT_NAME", "Elba");
        installvariables.setProperty("INSTALL_PATH", tmp.getRoot().getPath());
        installvariables.setProperty("VARDAT_PATH", tmp.getRoot().getPath() + "/daten");
        installvariables.setProperty("DB_PATH", tmp.getRoot().getPath() + "/daten/db");
        installvariables.setProperty("IS_MULTIUSER_INSTALLATION", "false");
        new UninstallAction().doUninstall(installvariables);

        // For properties the whole folder must go, while ELBA5.ini and other data files stay.
        for (File f : new File[] {exe, log, props.getParentFile(), db, txn, patched}) {
            assertFalse(f.getPath(), f.exists());
        }
        assertTrue(ini.exists());
        assertTrue(other.exists());
    }

    /** Der DB-Service wird gestoppt, bevor er entfernt wird; dbsvc ist hier ein Skript, das seine Argumente mitschreibt. */
    @Test
    public void dbServiceIsStoppedBeforeItIsDeleted() throws Exception {
        final String installPath = tmp.getRoot().getPath() + "/inst";
        final File calls = new File(tmp.getRoot(), "calls.txt");
        // The backslashes are kept so that, where they are ordinary characters, this is one file
        // name matching the install path joined with this Windows-style part.
        final File dbsvc = file("inst\\db\\sybase\\dbsvc.exe");
        // A POSIX shell script that appends its arguments as one line per call, so calls.txt
        // records the order of the calls.
        Files.write(dbsvc.toPath(), Arrays.asList("#!/bin/sh", "echo \"$@\" >> '" + calls.getPath() + "'"));
        assertTrue(dbsvc.setExecutable(true));

        final Properties installvariables = new Properties();
        installvariables.setProperty("PRODUCT_NAME", "Elba");
        installvariables.setProperty("INSTALL_PATH", installPath);
        installvariables.setProperty("IS_MULTIUSER_INSTALLATION", "true");
        installvariables.setProperty("ELBA5_MULTIUSER_SERVICE_NAME", "dbsrv");
        new UninstallAction().doUninstall(installvariables);

        // The stop call with -x must come before the removal with -y -d.
        assertEquals(Arrays.asList("-x dbsrv", "-y -d dbsrv"), Files.readAllLines(calls.toPath()));
    }
}
