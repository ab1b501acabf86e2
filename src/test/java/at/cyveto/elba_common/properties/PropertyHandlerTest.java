/*
 * Checks the property handlers against files in temporary program and variable-data folders.
 * Defaults come from "*.defaults" files under the program folder, and user values come from
 * same-named files under the variable-data folder. Saving writes back only the values that differ
 * from the defaults. The folders are registered with CommonFile once for the whole class, so all
 * tests share them. Each test first writes its files and only then fetches its handler, so the
 * handler sees them. The parameter handler, fed by a replaceable loader, and the in-memory
 * handler's reset are covered too.
 */
package at.cyveto.elba_common.properties;

import static org.junit.Assert.*;

import at.cyveto.elb_base.properties.PropertyLoader;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.FileTools;
import at.cyveto.elba_common.io.PathCheck;
import at.cyveto.elba_common.tools.SystemTools;

import java.io.File;
import java.math.BigDecimal;
import java.util.GregorianCalendar;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertyHandlerTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Both folders come from the class rule and live for the whole class, so a file one test
     * writes is still there for the tests that run after it.
     */
    static File prog, var;

    @BeforeClass
    public static void dirs() throws Exception {
        // CommonFile's program, variable-data and temp paths must point at fresh folders before
        // any handler is created, because the handlers locate their files through these
        // registrations.
        prog = tmp.newFolder("prog");
        var = tmp.newFolder("var");
        CommonFile.setDirectory(prog.getPath(), PathCheck.PATH_PROGRAM);
        CommonFile.setDirectory(var.getPath(), PathCheck.PATH_VARIABLE_DATA);
        CommonFile.setDirectory(tmp.newFolder("temp").getPath(), PathCheck.PATH_TEMP);
        // systemtools-Stellvertreter (wie SystemToolsTest)
        SystemTools.addPaths(System.getProperty("java.library.path").split(File.pathSeparator));
    }

    /**
     * Files go into a "properties" subfolder and are written in ISO-8859-1, the encoding
     * java.util.Properties uses when loading from a stream; commons-io creates the missing parent
     * folder.
     */
    private static void write(final File dir, final String name, final String text) throws Exception {
        FileUtils.writeStringToFile(new File(dir, "properties/" + name), text, "ISO-8859-1");
    }

    /**
     * Reads back exactly what a handler saved, so the assertions see the file contents rather than
     * the handler's merged view.
     */
    private static Properties read(final File dir, final String name) {
        return FileTools.loadProps(new CommonFile(new File(dir, "properties/" + name), PathCheck.PATH_NO_CHECK));
    }

    @Test
    public void configLoadsDefaultsAndUserFileAndSavesChange() throws Exception {
        // The defaults set LOG_LEVEL=warn and the user file overrides it with debug, so the
        // expected "debug" proves the user file wins; VERSION 5.2.1 is expected to give major
        // version "5.2".
        write(prog, "config.properties.defaults", "# Vorgaben\nDB_PATH=db/elba.db\nVERSION=5.2.1\nLOG_LEVEL=warn\n");
        write(var, "config.properties", "LOG_LEVEL=debug\nNO_LOGIN=true\n");
        ConfigPropertyHandler config = ConfigPropertyHandler.getInstanceReload(true);
        assertEquals("db/elba.db", config.getDbPath());
        assertEquals("5.2", config.getMajorVersion());
        assertEquals("debug", config.getLogLevel());
        assertTrue(config.isNoLogin());
        // Neither file has this key, so the expected "3" must come from the handler's own
        // fallback.
        assertEquals("3", config.getLogAnzJeUser());

        config.setDbPath("other.db");
        assertTrue(config.isValid());
        // NO_LOGIN kommt aus den Systemparametern
        assertFalse(config.isNoLogin());
        // Only deviations are saved: DB_PATH was changed and LOG_LEVEL debug differs from warn,
        // while VERSION equals its default and is left out.
        final Properties saved = read(var, "config.properties");
        assertEquals("other.db", saved.getProperty("DB_PATH"));
        assertEquals("debug", saved.getProperty("LOG_LEVEL"));
        // nur Abweichungen von den Vorgaben werden gespeichert
        assertFalse(saved.containsKey("VERSION"));
        assertFalse(saved.containsKey("NO_LOGIN"));
        assertFalse(saved.containsKey("BUILD_NUMBER_FILE"));
        // Saving must not leave its temporary file behind.
        assertFalse(new File(var, "properties/config.properties.tmp").exists());
        // A fresh load must see the saved value, which proves the write reached the file.
        assertEquals("other.db", ConfigPropertyHandler.getInstanceReload(true).getDbPath());
    }

    @Test
    public void merkurLoadsAndStores() throws Exception {
        // The keys carry angle brackets as part of their names; the user file overrides only
        // <HostName>.
        write(prog, "merkur.properties.defaults", "<Url>=jdbc:sybase:Tds:<HostName>:2638\n<HostName>=localhost\n<UserName>=dba\n");
        write(var, "merkur.properties", "<HostName>=127.0.0.1\n");
        final MerkurPropertyHandler merkur = MerkurPropertyHandler.getInstance(true);
        assertEquals("127.0.0.1", merkur.getDbHost());
        assertEquals("dba", merkur.getUserName());
        // No file supplies "2699", so the handler must derive or default this value itself.
        assertEquals("2699", merkur.getUpgradePort());
        merkur.setUserName("elba");
        assertTrue(merkur.isValid());
        final Properties saved = read(var, "merkur.properties");
        assertEquals("elba", saved.getProperty("<UserName>"));
        assertEquals("127.0.0.1", saved.getProperty("<HostName>"));
        // <Url> equals its default and so must not be written.
        assertFalse(saved.containsKey("<Url>"));
    }

    @Test
    public void programSetsVariableDataPath() throws Exception {
        // %HOME% is replaced from the environment and "elba/.." collapses away, so the expected
        // result is $HOME/data.
        write(prog, "program.properties", "VARIABLE_DATA_PATH=%HOME%/elba/../data\n");
        ProgramPropertyHandler program = ProgramPropertyHandler.getInstance(true);
        assertTrue(program.fileExists());
        final String data = new File(System.getenv("HOME"), "data").getPath();
        assertEquals(data, program.getVariableDataPath());
        // The value is also published as an environment variable readable through SystemTools.
        assertEquals(data, SystemTools.getEnvironmentVar("VARIABLE_DATA_PATH"));

        program.setVariableDataPath(var.getPath());
        assertTrue(program.isValid());
        // The reloaded value is compared with the canonical form of the path that was set.
        assertEquals(var.getCanonicalPath(), ProgramPropertyHandler.getInstance(true).getVariableDataPath());
    }

    @Test
    public void dasiBatchCreatesOutputPath() throws Exception {
        // Neither "dasi" nor "out" exists yet under the temp root.
        final File out = new File(tmp.getRoot(), "dasi/out");
        write(var, "dasibatch.properties", "outputpath=" + out.getPath() + "\n");
        final DasiBatchPropertyHandler dasi = DasiBatchPropertyHandler.getInstance(true);
        // getProperty returns the raw text, while getOutputPath below also creates the folder.
        assertEquals(out.getPath(), dasi.getProperty("outputpath"));
        // legt das Verzeichnis an; die Rueckgabe haengt an SystemTools.isFileAvailable, das unter
        // Linux die Wurzel "/" (kein Laufwerk "X:") als nicht verfuegbar meldet
        dasi.getOutputPath();
        assertTrue(out.isDirectory());
    }

    @Test
    public void parameterWithLoader() {
        // setLoader hands back the previous loader, which the finally block restores so later
        // users of the singleton get the original.
        final PropertyLoader<ParameterPropertyHandler> old = ParameterPropertyHandler.setLoader(new PropertyLoader<ParameterPropertyHandler>() {
            public void load(final ParameterPropertyHandler handler) {
                handler.setHost("localhost");
                handler.setLastDate(new GregorianCalendar(2024, 0, 31));
                handler.setRetries(3);
                handler.setAmount(new BigDecimal("12.50"));
            }
        });
        try {
            // The test relies on marking the instance uninitialized so that the next getInstance
            // runs the new loader.
            ParameterPropertyHandler.getInstance().setInitialized(false);
            final ParameterPropertyHandler params = ParameterPropertyHandler.getInstance();
            assertEquals("localhost", params.getHost());
            // GregorianCalendar months count from 0, so month 0 is January and the text shows
            // "01".
            assertEquals("31.01.2024", params.getLastDate());
            assertEquals("3", params.getRetriesText());
            assertEquals(new BigDecimal("12.50"), params.getAmount());
            assertTrue(params.isKnownKey(ParameterPropertyHandler.lastDate));
            // -1 is not among the handler's keys.
            assertFalse(params.isKnownKey(-1));
        } finally {
            ParameterPropertyHandler.setLoader(old);
        }
    }

    @Test
    public void memoryOnlyResets() {
        final MemoryOnlyPropertyHandler mem = MemoryOnlyPropertyHandler.getInstance();
        mem.setPath("p");
        mem.setDebugEnabled(true);
        mem.setLabel(null);
        assertNull("null entfernt den Wert", mem.getLabel());
        // After reset the path is empty, debug is off and the persistent flag reads true.
        mem.reset();
        assertEquals("", mem.getPath());
        assertFalse(mem.isDebugEnabled());
        assertTrue(mem.getBooleanProperty(MemoryOnlyPropertyHandler.persistentKey));
    }
}
