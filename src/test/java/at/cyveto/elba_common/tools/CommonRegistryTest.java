/*
 * Writes, reads and deletes keys under the current-user root through CommonRegistry and
 * RegistryKey. A key handle must be opened with an access mode before values are put, loaded or
 * saved, and loadValues must run before getStringValue. The program folder is pointed at a temp
 * folder first.
 */
package at.cyveto.elba_common.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.PathCheck;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Registry keys through CommonRegistry and RegistryKey; on Linux over the in-memory RegistryJava
 * stand-in (stubs/native), found through java.library.path.
 */
public class CommonRegistryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writeReadAndDeleteKeysAndAutoRunEntry() {
        CommonFile.setDirectory(tmp.getRoot().getPath(), PathCheck.PATH_PROGRAM);
        CommonRegistry registry = new CommonRegistry();
        // The key is addressed as a parent path plus the key's own name.
        RegistryKey app = registry.openKey(registry.currentUserKey(), "Software\\ElbaTest", "App");
        assertTrue(app.open(RegistryKey.WRITE_ACCESS));
        app.putValue("Pfad", "/opt/elba");
        assertTrue(app.saveAndClose());

        // The same key is reached a second way, by opening its parent and asking for the subkey
        // "App".
        RegistryKey again = registry.getSubKey(registry.openKey(registry.currentUserKey(), "Software", "ElbaTest"), "App");
        assertTrue(again.open(RegistryKey.READ_ACCESS));
        assertTrue(again.loadValues());
        assertEquals("/opt/elba", again.getStringValue("Pfad"));
        assertTrue(again.close());

        // the autorun entry is written once and never overwritten
        RegistryKey run = registry.openKey(registry.currentUserKey(), "SOFTWARE\\Microsoft\\Windows\\CurrentVersion", "Run");
        assertTrue(run.open(RegistryKey.WRITE_ACCESS));
        // Both calls use the same entry name, so the second one tests that an existing entry is
        // kept.
        CommonRegistry.addAutoRunEntry("elba", "/opt/elba/start", true);
        CommonRegistry.addAutoRunEntry("elba", "/opt/anders/start", true);
        assertTrue(run.loadValues());
        assertEquals("/opt/elba/start", run.getStringValue("elba"));

        // deleting a key removes its subkeys first
        RegistryKey software = registry.openKey(registry.currentUserKey(), "", "Software");
        assertTrue(software.open(RegistryKey.ALL_ACCESS));
        assertTrue(software.deleteSubKey("ElbaTest"));
        // The earlier handle to the deleted key can no longer refresh.
        assertTrue(!again.refresh());
        // This closes the handles still left open here, such as run and software.
        assertTrue(registry.closeAllKeys());
    }
}
