package at.cyveto.elba_common.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.PathCheck;
import at.cyveto.elba_common.tools.CommandLineParser;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The developer gate, only as far as it refuses: without a readable flag file no flag is set, and
 * the merkur argument stays forbidden.
 */
public class ConfigInternalPropertyHandlerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void withoutReadableFlagFileNothingIsEnabled() {
        // the flag file's hidden name is empty here, so it is the program directory itself:
        // missing, or present but not a readable flag file
        for (File program : new File[] {new File(tmp.getRoot(), "fehlt"), tmp.getRoot()}) {
            // Each directory is followed by refreshInstance(true), so the gate reads again from
            // the directory just set.
            CommonFile.setDirectory(program.getPath(), PathCheck.PATH_PROGRAM);
            ConfigInternalPropertyHandler gate = ConfigInternalPropertyHandler.refreshInstance(true);
            assertFalse(gate.isAssertEnabled());
            assertFalse(gate.isOverrideEnabled());
            assertFalse(gate.isAnyFlagSet());
        }

        CommandLineParser parser = CommandLineParser.getInstance();
        // Default without a merkur argument.
        assertEquals("properties/merkur.properties", parser.getMerkur());
        parser.parse(new String[] {"merkur=/tmp/anderes.properties"});
        try {
            parser.getMerkur();
            fail("merkur argument accepted without developer flag");
        } catch (IllegalStateException expected) {
            // refused
        } finally {
            // The parser is shared; the argument is removed so later tests see the default again.
            parser.getParamsMap(false).remove("merkur");
        }
    }
}
