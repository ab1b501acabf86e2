/*
 * Checks that Log4JInit sets up console logging. Output is caught by swapping System.out, and the
 * test expects nothing before init, one line per message even after two inits and a reinitialize,
 * the level and the simple class name in brackets before each message, and no debug messages.
 */
package at.cyveto.elba_common.logging;

import static org.junit.Assert.*;

import at.cyveto.elb_base.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.apache.log4j.LogManager;
import org.junit.Test;

public class Log4JInitTest {

    @Test
    public void initMakesLogLinesAppear() throws Exception {
        final PrintStream old = System.out;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Resetting first removes appenders left by earlier tests; the finally block restores
        // System.out and resets again.
        LogManager.resetConfiguration();
        // System.out is swapped before init, so the console appender it creates writes into the
        // buffer.
        System.setOut(new PrintStream(out, true));
        try {
            final Logger log = Logger.getLogger(Log4JInitTest.class);
            log.info("vorher");
            Log4JInit.init();
            // ein zweiter Aufruf findet den Appender und haengt keinen weiteren an
            Log4JInit.init();
            // The logger formats its arguments printf-style, turning '%d' and 1 into 'Zeile 1'.
            log.info("Zeile %d", 1);
            log.debug("versteckt");
            Log4JInit.reinitialize();
            log.warn("Zeile %d", 2);
        } finally {
            System.setOut(old);
            LogManager.resetConfiguration();
        }
        final String text = out.toString();
        assertFalse(text.contains("vorher"));
        assertTrue(text, text.contains("INFO  [Log4JInitTest] Zeile 1"));
        assertEquals(text.indexOf("Zeile 1"), text.lastIndexOf("Zeile 1"));
        assertFalse(text.contains("versteckt"));
        assertTrue(text.contains("WARN  [Log4JInitTest] Zeile 2"));
        assertEquals(text.indexOf("Zeile 2"), text.lastIndexOf("Zeile 2"));
    }
}
