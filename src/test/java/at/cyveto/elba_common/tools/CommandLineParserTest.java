package at.cyveto.elba_common.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

/**
 * Command line parsing: key=value params, -options, bare words, and the defaults behind them.
 */
public class CommandLineParserTest {

    private CommandLineParser parser;

    @Before
    public void freshParser() {
        // The parser is a single shared instance, so it is reset before each test and values from
        // an earlier parse do not carry over.
        CommandLineParser.getInstance().reset();
        parser = CommandLineParser.getInstance();
    }

    @Test
    public void parsesParamsOptionsAndBareWords() {
        // The quotes around the locale argument are removed before the split at '='.
        parser.parse(new String[] {"\"locale=en_GB\"", "outputpath=/tmp/out", "layoutpattern=%d=%m", "-help", "perftest",
            "fontcorrection=2"});
        assertEquals(new Locale("en", "GB"), parser.getLocale());
        assertEquals("/tmp/out", parser.getOutputPath(false));
        // split at the first '=' only
        assertEquals("%d=%m", parser.getLayoutPattern());
        assertTrue(parser.isHelp());
        // a bare word is a param with itself as value, read as a set flag
        assertTrue(parser.isPerfTest());
        assertEquals(2, parser.getFontCorrection());
        assertFalse(parser.isDemo());
    }

    @Test
    public void defaultsOnlyWhereNothingWasGiven() {
        parser.parse(new String[] {"locale=x"});
        // When the path was never given, true yields the default "backup" and false yields null.
        assertEquals("backup", parser.getOutputPath(true));
        assertNull(parser.getOutputPath(false));
        // -99 is returned when no font correction was given.
        assertEquals(-99, parser.getFontCorrection());
        // a value too short for a language is logged and gives no locale
        assertNull(parser.getLocale());
    }

    @Test
    public void argumentWithoutKeyOrValueDoesNotReuseThePreviousOne() {
        // "=x" has no key and "outputpath=" has no value. Neither is stored, so only the user
        // parameter remains.
        parser.parse(new String[] {"user=anna", "=x", "outputpath="});
        assertEquals("anna", parser.getUser());
        assertNull(parser.getParamWithDefault(CommandLineParser.OUTPUT_PATH_KEY, false));
        assertEquals(1, parser.getParamsCopy().size());
    }
}
