/*
 * Tests CommonFile path resolution against the directory bound to each PathCheck, expansion of
 * environment variables, the file lock held by its output streams, and space queries for a path
 * that does not exist. The three directories are set once for the class in folders of the class
 * rule, and each test relies on them.
 */
package at.cyveto.elba_common.io;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommonFileTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set once by dirs before any test and shared by every test in the class.
     */
    static File prog, var, temp;

    @BeforeClass
    public static void dirs() throws Exception {
        prog = tmp.newFolder("prog");
        var = tmp.newFolder("var");
        temp = tmp.newFolder("temp");
        CommonFile.setDirectory(prog.getPath(), PathCheck.PATH_PROGRAM);
        CommonFile.setDirectory(var.getPath(), PathCheck.PATH_VARIABLE_DATA);
        CommonFile.setDirectory(temp.getPath(), PathCheck.PATH_TEMP);
    }

    /**
     * Reads the whole stream as UTF-8 and closes it even when reading fails.
     */
    private static String read(final InputStream in) throws Exception {
        try {
            return IOUtils.toString(in, "UTF-8");
        } finally {
            in.close();
        }
    }

    @Test
    public void resolvedUnderPathCheckDirectory() throws Exception {
        // A relative name under PATH_VARIABLE_DATA resolves to an absolute path in the
        // variable-data directory, and CommonFileInputStream with the same name and check reads
        // that same file.
        final CommonFile f = new CommonFile("cfg/a.txt", PathCheck.PATH_VARIABLE_DATA);
        assertEquals(new File(var, "cfg/a.txt").getAbsolutePath(), f.getPath());
        final OutputStream out = f.openOutputStream();
        out.write("abc".getBytes("UTF-8"));
        out.close();
        assertEquals("abc", read(new CommonFileInputStream("cfg/a.txt", PathCheck.PATH_VARIABLE_DATA)));

        // ohne Pruefung bleibt ein relativer Pfad relativ; ein absoluter Pfad ausserhalb wird nur protokolliert
        assertEquals("x" + File.separator + "y", new CommonFile("x/y", PathCheck.PATH_NO_CHECK).getPath());
        final String outside = new File(tmp.getRoot(), "other/z").getAbsolutePath();
        assertEquals(outside, new CommonFile(outside, PathCheck.PATH_PROGRAM).getPath());
        // PATH_TEMP legt das fehlende Elternverzeichnis an
        assertTrue(new CommonFile("sub/t.txt", PathCheck.PATH_TEMP).getParentFile().isDirectory());
        // With PATH_PROGRAM the same relative name gets no directory created.
        assertFalse(new CommonFile("sub/t.txt", PathCheck.PATH_PROGRAM).getParentFile().exists());
    }

    @Test
    public void expandsVariables() {
        // %VAR% wird ueber SystemTools (kernel32) aus der Umgebung des Prozesses gelesen
        final String home = System.getenv("HOME");
        // %HOME% in the path is replaced by the value of that variable.
        assertEquals(new File(home, "a").getPath(), new CommonFile("%HOME%/a", PathCheck.PATH_NO_CHECK).getPath());
        // An unknown variable stays as written, while a known one in the same string is replaced.
        assertEquals("%NO_SUCH_VAR_4711%/x=" + home, FileTools.resolveEnvVariablesInString("%NO_SUCH_VAR_4711%/x=%HOME%"));
    }

    @Test
    public void lockedStreams() throws Exception {
        // The output stream locks the file, so tryLock on a second channel in the same JVM throws
        // OverlappingFileLockException instead of returning null.
        final CommonFile f = new CommonFile("lock.txt", PathCheck.PATH_TEMP);
        final CommonFileOutputStream locked = f.openOutputStream();
        final FileChannel other = new RandomAccessFile(f, "rw").getChannel();
        try {
            try {
                other.tryLock();
                fail("Datei ist gesperrt");
            } catch (final OverlappingFileLockException expected) {
                // gesperrt, solange der Stream offen ist
            }
            locked.write('a');
            locked.close();
            final FileLock lock = other.tryLock();
            assertNotNull("close gibt die Sperre frei", lock);
            lock.release();

            // ohne Sperre, angehaengt
            final CommonFileOutputStream append = f.openOutputStreamLocked(false, true);
            // With (false, true) the stream takes no lock and appends, so the lock stays free and
            // 'b' follows 'a'.
            final FileLock free = other.tryLock();
            assertNotNull(free);
            free.release();
            append.write('b');
            append.close();
        } finally {
            other.close();
        }
        assertEquals("ab", read(f.openInputStream()));
    }

    @Test
    public void freeSpace() {
        final CommonFile missing = new CommonFile("no/such/file", PathCheck.PATH_TEMP);
        // getRoot of a missing path still gives the root of its file system, expected here to be
        // the first listed root, and the space figures come from that file system.
        final File root = File.listRoots()[0];
        assertEquals(root.getAbsolutePath(), missing.getRoot().getAbsolutePath());
        assertTrue(missing.getFreeSpace() > 0);
        assertTrue(missing.getUsableSpace() > 0);
        assertTrue(missing.getTotalSpace() >= missing.getFreeSpace());
        assertTrue(FileTools.existsResolved(missing));
    }
}
