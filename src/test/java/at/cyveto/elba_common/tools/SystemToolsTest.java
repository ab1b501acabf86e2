/*
 * Exercises SystemTools on Linux: the drive type reported for the temp directory, total RAM
 * compared with /proc/meminfo, and reading, setting and appending to environment variables. The
 * native library directories from java.library.path are handed to SystemTools once before any test
 * runs.
 */
package at.cyveto.elba_common.tools;

import static org.junit.Assert.*;

import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.PathCheck;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SystemTools ueber die Linux-Stellvertreter von kernel32, user32 und systemtools
 * (stubs/native, Verzeichnis in java.library.path und jna.library.path).
 */
public class SystemToolsTest {

    @BeforeClass
    public static void addLibraryPath() {
        // Splitting on the platform path separator passes each java.library.path entry as its own
        // path.
        SystemTools.addPaths(System.getProperty("java.library.path").split(File.pathSeparator));
    }

    @Test
    public void answersDriveTypeMemoryAndEnvironment() throws Exception {
        // SystemTools fragt den Typ des obersten Verzeichnisses ab, hier "/"
        String rootFs = Files.getFileStore(Paths.get("/")).type();
        // The expected value follows the root file store: a tmpfs or ramfs root means a RAM disk,
        // anything else a fixed drive.
        assertEquals(rootFs.equals("tmpfs") || rootFs.equals("ramfs") ? CommonFile.DRIVE_RAMDISK : CommonFile.DRIVE_FIXED,
                new CommonFile(System.getProperty("java.io.tmpdir"), PathCheck.PATH_NO_CHECK).getDriveType());

        long memTotalKb = 0;
        // The MemTotal line is given in kB, e.g. "MemTotal: 16318480 kB". Stripping every
        // non-digit leaves 16318480, and times 1024 gives the byte count getTotalRam must return.
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo")))
            if (line.startsWith("MemTotal:"))
                memTotalKb = Long.parseLong(line.replaceAll("\\D", ""));
        assertEquals(memTotalKb * 1024, SystemTools.getTotalRam());

        // addToEnvVar liest, setzt und liest wieder
        SystemTools.setEnvironmentVar("SYSTEMTOOLS_TEST_PATH", "/opt/elba");
        // Appending must join the old value and the new part with the path separator, giving
        // /opt/elba:lib on Linux.
        SystemTools.addToEnvVar("SYSTEMTOOLS_TEST_PATH", "lib");
        assertEquals("/opt/elba" + File.pathSeparator + "lib", SystemTools.getEnvironmentVar("SYSTEMTOOLS_TEST_PATH"));
    }

    @Test
    public void missingVariableIsNullAndEmptyVariableIsEmpty() {
        // An unset variable must read back as null, while one set to the empty string stays
        // distinct from it.
        assertNull(SystemTools.getEnvironmentVar("SYSTEMTOOLS_TEST_MISSING"));
        SystemTools.setEnvironmentVar("SYSTEMTOOLS_TEST_EMPTY", "");
        assertEquals("", SystemTools.getEnvironmentVar("SYSTEMTOOLS_TEST_EMPTY"));
    }
}
