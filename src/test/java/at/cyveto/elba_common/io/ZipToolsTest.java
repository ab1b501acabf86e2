/*
 * Tests the zip helpers: extracting one entry with progress, extracting a whole archive while
 * leaving out an entry that points outside the target, merging two archives with optional merging
 * of nested zip entries, and a ZippedByteBuffer that stores streamed bytes and feeds them to a
 * digest. The zip helper builds archives on the fly, and entry reads them back with ZipFile.
 */
package at.cyveto.elba_common.io;

import static org.junit.Assert.*;

import at.cyveto.elba_common.progress.FlatProgressListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** name, inhalt, name, inhalt, ...; ein Name mit '/' am Ende ist ein Verzeichnis */
    private CommonFile zip(final String name, final String... entries) throws Exception {
        // Arguments alternate name and content, so an odd-length list fails at entries[i + 1];
        // ISO-8859-1 maps each char to one byte, which lets binary zip content pass through a
        // String unchanged.
        final File f = new File(tmp.getRoot(), name);
        final ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
        for (int i = 0; i < entries.length; i += 2) {
            out.putNextEntry(new ZipEntry(entries[i]));
            out.write(entries[i + 1].getBytes("ISO-8859-1"));
            out.closeEntry();
        }
        out.close();
        // PATH_NO_CHECK keeps the temporary path as given.
        return new CommonFile(f.getPath(), PathCheck.PATH_NO_CHECK);
    }

    /**
     * Returns the content of an entry as ISO-8859-1 text, or null when the entry is absent; the
     * ZipFile is closed either way.
     */
    private static String entry(final File zip, final String name) throws Exception {
        final ZipFile z = new ZipFile(zip);
        try {
            final ZipEntry e = z.getEntry(name);
            return e == null ? null : IOUtils.toString(z.getInputStream(e), "ISO-8859-1");
        } finally {
            z.close();
        }
    }

    @Test
    public void extractEntryAndArchive() throws Exception {
        // Once extracted, '../evil.txt' would land outside the target directory.
        final CommonFile zip = zip("a.zip", "dir/", "", "dir/x.txt", "X", "../evil.txt", "E", "y.txt", "Y");
        final File outDir = new File(tmp.getRoot(), "out");
        final CommonFile single = new CommonFile(new File(outDir, "one/x.txt").getPath(), PathCheck.PATH_NO_CHECK);
        final ZipFile zf = new ZipFile(zip);
        final StringBuilder status = new StringBuilder();
        // The listener records the status text and each progress value, so the check below sees
        // the status of the entry and a final 1.0.
        final FlatProgressListener progress = new FlatProgressListener() {
            public FlatProgressListener createFlatListener(final String s) {
                status.append(s);
                return this;
            }

            public void setFlatStatus(final String s) {
            }

            public void onProgress(final double p) {
                status.append(' ').append(p);
            }
        };
        try {
            // The target's missing 'one' directory is created along the way, since the file is
            // read from there afterwards.
            assertTrue(ZipTools.extractEntryByName("dir/x.txt", zf, single, progress));
            assertTrue(status.toString(), status.toString().startsWith("Entpacke dir/x.txt ") && status.toString().endsWith(" 1.0"));
            // isZipFile tells the archive apart from a plain text file.
            assertTrue(ZipTools.isZipFile(zip));
            assertFalse(ZipTools.isZipFile(single));
        } finally {
            zf.close();
        }
        assertEquals("X", FileUtils.readFileToString(single, "ISO-8859-1"));

        // extractContent returns false because one entry was skipped, but still writes the others;
        // '../evil.txt' would resolve to outDir/evil.txt, which must stay absent.
        final CommonFile to = new CommonFile(new File(outDir, "all").getPath(), PathCheck.PATH_NO_CHECK);
        // der Eintrag ausserhalb des Ziels wird uebersprungen, der Rest entpackt
        assertFalse(ZipTools.extractContent(zip, to));
        assertEquals("X", FileUtils.readFileToString(new File(to, "dir/x.txt"), "ISO-8859-1"));
        assertEquals("Y", FileUtils.readFileToString(new File(to, "y.txt"), "ISO-8859-1"));
        assertFalse(new File(outDir, "evil.txt").exists());
        // An archive with no such entry extracts into the same existing directory and returns
        // true.
        assertTrue(ZipTools.extractContent(zip("b.zip", "z.txt", "Z"), to));
    }

    @Test
    public void mergeZips() throws Exception {
        final CommonFile base = zip("base.zip", "a.txt", "a0", "b.txt", "b0");
        final CommonFile delta = zip("delta.zip", "b.txt", "b1", "c.txt", "c1");
        final File result = new File(tmp.getRoot(), "result.zip");
        // An entry found in only one archive is kept, and for b.txt, found in both, the delta's
        // content wins.
        assertTrue(ZipTools.mergeZips(base, delta, result, false));
        assertEquals("a0", entry(result, "a.txt"));
        assertEquals("b1", entry(result, "b.txt"));
        assertEquals("c1", entry(result, "c.txt"));

        // gemeinsame Zip-Eintraege werden mit mergeSubtrees selbst gemischt
        final String inner0 = FileUtils.readFileToString(zip("i0.zip", "p.txt", "p"), "ISO-8859-1");
        // The inner archives are read as ISO-8859-1 strings so they can be stored byte for byte as
        // entries of the outer ones.
        final String inner1 = FileUtils.readFileToString(zip("i1.zip", "q.txt", "q"), "ISO-8859-1");
        final File nested = new File(tmp.getRoot(), "nested.zip");
        // Both outer archives hold an 'n.zip' entry; with the last argument true they merge into
        // one inner archive that holds both p.txt and q.txt.
        assertTrue(ZipTools.mergeZips(zip("nb.zip", "n.zip", inner0), zip("nd.zip", "n.zip", inner1), nested, true));
        final File n = new File(tmp.getRoot(), "n.zip");
        // The merged inner archive is written out so ZipFile can open it.
        FileUtils.writeStringToFile(n, entry(nested, "n.zip"), "ISO-8859-1");
        assertEquals("p", entry(n, "p.txt"));
        assertEquals("q", entry(n, "q.txt"));
    }

    @Test
    public void zippedByteBuffer() throws Exception {
        // Half zeros, half 7s, fed as two streams split at 60000 with a null between them, which
        // append passes over.
        final byte[] data = new byte[100000];
        Arrays.fill(data, 50000, data.length, (byte) 7);
        final MessageDigest digest = MessageDigest.getInstance("MD5");
        // The digest sees every byte appended, so afterwards it equals the MD5 of the whole array.
        final ZippedByteBuffer buffer = new ZippedByteBuffer(digest);
        buffer.append(new ByteArrayInputStream(data, 0, 60000), null, new ByteArrayInputStream(data, 60000, 40000));
        final InputStream in = buffer.toInputStream();
        // available reports the full stored length before anything is read.
        assertEquals(data.length, in.available());
        assertArrayEquals(data, IOUtils.toByteArray(in));
        assertArrayEquals(MessageDigest.getInstance("MD5").digest(data), digest.digest());
    }
}
