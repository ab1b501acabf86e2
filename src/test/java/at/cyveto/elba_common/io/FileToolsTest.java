/*
 * Exercises FileTools on real files under a JUnit temporary folder: copying and moving with
 * FileSummary records and undo, deleting by pattern, commented properties and resource bundles,
 * desktop paths and opening streams. Both helpers wrap paths as CommonFile with
 * PathCheck.PATH_NO_CHECK. dir only names a path and creates nothing, while file also writes
 * ISO-8859-1 text and creates parent folders.
 */
package at.cyveto.elba_common.io;

import static org.junit.Assert.*;

import at.cyveto.elb_base.io.FileOptions;
import at.cyveto.elb_base.properties.CommentedProperties;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.PropertyResourceBundle;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CommonFile dir(final String name) {
        return new CommonFile(new File(tmp.getRoot(), name).getPath(), PathCheck.PATH_NO_CHECK);
    }

    private CommonFile file(final String name, final String text) throws Exception {
        final File f = new File(tmp.getRoot(), name);
        FileUtils.writeStringToFile(f, text, "ISO-8859-1");
        return new CommonFile(f.getPath(), PathCheck.PATH_NO_CHECK);
    }

    private static String text(final File f) throws Exception {
        return FileUtils.readFileToString(f, "ISO-8859-1");
    }

    @Test
    public void copyRecordedAndUndone() throws Exception {
        final CommonFile src = dir("src");
        file("src/a.txt", "A");
        file("src/sub/b.txt", "B");
        final CommonFile target = dir("target");
        final CommonFile existing = file("target/keep.txt", "K");

        final FileSummary summary = new FileSummary();
        // Copying a directory into target creates target/src, not just the folder's contents.
        assertTrue(FileTools.copyFile(src, target, false, summary));
        assertEquals("B", text(new File(target, "src/sub/b.txt")));
        final List<FileSummary.Entry> entries = summary.getEntries();
        // Four records for a.txt, sub/b.txt, sub and src.
        assertEquals(4, entries.size());
        // ein Verzeichnis wird nach seinem Inhalt aufgezeichnet
        assertEquals(new File(target, "src").getAbsolutePath(), entries.get(3).targetFile.getPath());
        assertTrue(summary.buildText().contains("kopiert: "));

        // ein vorhandenes Ziel wird ohne overwrite nicht ueberschrieben
        final CommonFile n = file("n.txt", "N");
        // These copies pass a null summary, so the later undo does not touch keep.txt.
        assertFalse(FileTools.copy(n, existing, false, null));
        assertEquals("K", text(existing));
        assertTrue(FileTools.copy(n, existing, true, null));
        assertEquals("N", text(existing));
        // dir never creates the path, so the source is missing and the copy fails even with
        // overwrite.
        assertFalse(FileTools.copy(dir("missing.txt"), existing, true, null));

        // Undo removes what the summary recorded, target/src, and leaves the source and the
        // pre-existing keep.txt.
        FileTools.undoCopies(summary);
        assertFalse(new File(target, "src").exists());
        assertTrue(existing.exists());
        assertTrue(new File(src, "sub/b.txt").exists());
    }

    @Test
    public void moveAndDeleteByPattern() throws Exception {
        final CommonFile a = file("a.log", "a");
        final CommonFile moved = dir("out/a.log");
        final FileSummary summary = new FileSummary();
        // The parent folder out does not exist yet, and the move creates it.
        assertTrue(FileTools.moveFile(a, moved, summary));
        assertFalse(a.exists());
        assertEquals("a", text(moved));
        assertFalse("Verzeichnisse werden nicht verschoben", FileTools.moveFile(dir("out"), dir("out2"), null));

        file("d/x.tmp", "");
        file("d/y.tmp", "");
        file("d/z.txt", "");
        file("d/sub/w.tmp", "");
        final CommonFile base = dir("d");
        // These options leave sub/w.tmp in place, so only the base folder is searched, unlike the
        // one-argument form below.
        assertTrue(FileTools.deleteFiles(Arrays.asList(new FileOptions("*.tmp", 0, false)), base, summary));
        final String[] rest = base.list();
        Arrays.sort(rest);
        assertArrayEquals(new String[] { "sub", "z.txt" }, rest);
        assertTrue(new File(base, "sub/w.tmp").exists());
        // Entry 0 is the move, so entry 1 is the first deletion.
        assertTrue(summary.getEntries().get(1) instanceof FileSummary.DeleteEntry);

        // rekursiv (Vorgabe) auch in Unterverzeichnissen
        assertTrue(FileTools.deleteFiles(Arrays.asList(new FileOptions("*.tmp")), base, null));
        assertFalse(new File(base, "sub/w.tmp").exists());

        // "." steht fuer das Basisverzeichnis selbst
        assertTrue(FileTools.deleteMatching(base, new FileOptions("."), null));
        assertFalse(base.exists());
        // A wildcard in the last path element deletes the matching files and leaves out empty.
        assertTrue(FileTools.delete(dir("out/*.log")));
        assertEquals(0, new File(tmp.getRoot(), "out").list().length);
    }

    @Test
    public void propertiesAndBundles() throws Exception {
        final CommonFile f = file("p.properties", "# Kopf\nb=2\n\n# zu a\na=1\n");
        // The order and comments kept by CommentedProperties are what the layout check after the
        // update relies on.
        final Properties props = FileTools.loadProps(f);
        assertTrue(props instanceof CommentedProperties);
        assertTrue(FileTools.updateProp(f, "a", "9"));
        assertEquals("9", FileTools.loadPropertyValue(f, "a"));
        final String saved = text(f);
        // The update keeps the key order and keeps each comment above its key.
        assertTrue(saved, saved.indexOf("b=2") < saved.indexOf("# zu a") && saved.indexOf("# zu a") < saved.indexOf("a=9"));
        // ein weiteres Speichern schreibt den Kopf (Datum) neu, statt ihn anzuhaeufen
        assertTrue(FileTools.updateProp(f, "a", "8"));
        assertEquals(saved.split("\n").length, text(f).split("\n").length);

        props.setProperty("c", "\u00e4");
        final CommonFile copy = dir("q/copy.properties");
        // The missing folder q is created on save, and the non-ASCII value survives the round
        // trip.
        assertTrue(FileTools.saveProps(props, copy));
        assertEquals("\u00e4", FileTools.loadProps(copy).getProperty("c"));
        assertNull(FileTools.loadProps(dir("none.properties")));

        file("msgs_de.properties", "gruss=Servus");
        // Only msgs_de.properties exists, so the lookup for Germany falls back from country to
        // language.
        final PropertyResourceBundle bundle = FileTools.loadBundle(dir("msgs.properties"), Locale.GERMANY);
        assertEquals("Servus", bundle.getString("gruss"));
        // For English neither msgs_en nor a base file exists, so the result is null.
        assertNull(FileTools.loadBundle(dir("msgs"), Locale.ENGLISH));
    }

    @Test(timeout = 10000)
    public void desktopPathsWithoutRegistryValues() {
        // ohne Shell-Folders-Werte in der Registry: Ersatzpfade statt StackOverflowError
        assertNotNull(FileTools.DIRECTORY.USER_DESKTOP.getPath());
        assertNotNull(FileTools.DIRECTORY.ALL_USERS_AUTOSTART.getPath());
    }

    @Test
    public void openInputStreamReadsAnAbsoluteFilePath() throws Exception {
        final File f = tmp.newFile("abs.txt");
        FileUtils.writeStringToFile(f, "inhalt", "UTF-8");
        // An absolute path has to be opened as a plain file.
        try (InputStream in = FileTools.openInputStream(f.getAbsolutePath())) {
            assertEquals("inhalt", IOUtils.toString(in, "UTF-8"));
        }
    }
}
