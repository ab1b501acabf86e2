/*
 * Exercises the file helpers: stream copying with and without progress reports, joining and
 * splitting paths, splitting name and extension, creating and checking directories, reading text
 * and words from streams, and loading INI-style properties. Each test feeds in strings or files
 * under the TemporaryFolder made for that test, so nothing outside that folder is touched.
 */
package at.cyveto.elb_base.tools;

import static org.junit.Assert.*;

import at.cyveto.elb_base.bo.TwoVals;
import at.cyveto.elb_base.progress.PlainProgressListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Wraps a string as a stream in the platform default charset; every input here is plain ASCII.
     */
    private static InputStream in(final String s) {
        return new ByteArrayInputStream(s.getBytes());
    }

    @Test
    public void copyStreams() throws Exception {
        // Filled with one repeated byte, so the copy is checked by both length and content.
        final byte[] data = new byte[40000];
        Arrays.fill(data, (byte) 'x');
        final File src = tmp.newFile("src");
        FileTools.copyStream(new ByteArrayInputStream(data), new FileOutputStream(src));
        assertEquals(data.length, src.length());

        // The one-element array lets the anonymous listener keep the last progress value; even
        // with unknownSize passed as the length, the last report must be 1.0.
        final double[] last = new double[1];
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileTools.copyStreamWithProgress(new FileInputStream(src), out, new PlainProgressListener() {
            public void onProgress(final double p) {
                last[0] = p;
            }
        }, FileTools.unknownSize);
        assertArrayEquals(data, out.toByteArray());
        assertEquals(1.0, last[0], 0.0);
    }

    @Test
    public void paths() throws Exception {
        final String sep = File.separator;
        assertEquals("a" + sep + "b" + sep + "c", FileTools.joinPathSegments("a", "b", "c"));
        // splitPath keeps the trailing separator on the parent part.
        final FileTools.FilePathParts parts = FileTools.splitPath("a" + sep + "b.txt");
        assertEquals("a" + sep, parts.parentPath);
        assertEquals("b.txt", parts.fileName);
        // getPathSegments lists the segments from the file name back towards the root and drops
        // the '.' entry.
        assertEquals(Arrays.asList("c", "b", "a"), FileTools.getPathSegments(new File("a/./b/c")));

        // html is taken as an extension, while 'doc.backup' stays whole with a null extension, so
        // a dot alone does not make an extension.
        TwoVals<String, String> ne = FileTools.splitNameAndExtension(new File("doc.html"));
        assertEquals("doc", ne.getValue());
        assertEquals("html", ne.getSecond());
        ne = FileTools.splitNameAndExtension(new File("doc.backup"));
        assertEquals("doc.backup", ne.getValue());
        assertNull(ne.getSecond());
        // Each of '/', ':' and '?' becomes '_'.
        assertEquals("a_b_c_", FileTools.convertToFileName("a/b:c?"));

        // createParentDir makes every missing directory above the file, but not the file itself.
        assertTrue(FileTools.createParentDir(new File(tmp.getRoot(), "d1/d2/f.txt")));
        assertTrue(new File(tmp.getRoot(), "d1/d2").isDirectory());
        // A plain file fails the directory check; a missing directory passes with flags (true,
        // true) and fails with (false, false).
        assertFalse(FileTools.checkDirectory(tmp.newFile("plain"), false, true));
        assertTrue(FileTools.checkDirectory(new File(tmp.getRoot(), "d3"), true, true));
        assertFalse(FileTools.checkDirectory(new File(tmp.getRoot(), "d4"), false, false));
    }

    @Test
    public void readLines() {
        // readAllText turns CRLF into LF and keeps empty lines, leading ones included.
        assertEquals("\n\nx\n\ny", FileTools.readAllText(in("\n\nx\r\n\ny")).toString());
        // joinLines with false and ';' puts the separator between lines and none after the last
        // one.
        assertEquals("a;b", FileTools.joinLines(in("a\nb"), false, ";").toString());
    }

    @Test
    public void readWords() throws Exception {
        // readWords splits at commas, keeps blanks inside a word and the leading blank of '
        // f-1.2', ends the line at '#', drops the single-quoted text and splits at '*'.
        assertEquals(Arrays.asList("hello world", " f-1.2", "x", "y"),
                FileTools.readWords(in("hello world, f-1.2# comment\n'quoted'x*y")));
        // readWordsExtended keeps '*' and '%' inside words and splits at ';'.
        assertEquals(Arrays.asList("a*b%", "c"), FileTools.readWordsExtended(in("a*b%;c")));
        // readConfigWords splits at '=', drops leading blanks and the '#' comment, and keeps the
        // inner blank and '/'.
        assertEquals(Arrays.asList("key 1", "val/2"), FileTools.readConfigWords(in("  key 1=  val/2#c")));
    }

    @Test
    public void iniProperties() throws Exception {
        // A key inside a section is lower-cased and prefixed with the lower-cased section name in
        // brackets ('Name' under [Main] becomes '[main]name'), while a key before any section has
        // no prefix; only the first '=' splits and the value is trimmed; a line without '=' and
        // one with an empty key are dropped, which leaves three entries.
        final Properties p = FileTools.loadIniProperties(in("top = 1\n[Main]\n Name = Wert = x \nnoValue\n=y\n[Other]\nname=2"));
        assertEquals("1", p.getProperty("top"));
        assertEquals("Wert = x", p.getProperty("[main]name"));
        assertEquals("2", p.getProperty("[other]name"));
        assertEquals(3, p.size());
    }
}
