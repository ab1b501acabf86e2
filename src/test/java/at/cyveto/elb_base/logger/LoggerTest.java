/*
 * Checks the Logger subclass of log4j: printf-style message formatting, throwables passed before
 * the arguments, level filtering and reuse of an existing log4j logger of the same name. Output
 * goes to a StringWriter appender whose layout prints the level, the short logger name and the
 * message.
 */
package at.cyveto.elb_base.logger;

import static org.junit.Assert.*;

import java.io.StringWriter;

import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class LoggerTest {

    static class Plain {
    }

    private static StringWriter attach(final org.apache.log4j.Logger target) {
        final StringWriter out = new StringWriter();
        // %c{1} keeps only the last dotted part, so a nested class prints as LoggerTest$Plain.
        target.addAppender(new WriterAppender(new PatternLayout("%p %c{1} %m%n"), out));
        return out;
    }

    @Test
    public void writesFormattedMessages() {
        final Logger log = Logger.getLogger(LoggerTest.class);
        // Both factory methods return the same instance.
        assertSame(log, Logger.forClass(LoggerTest.class));
        log.setLevel(Level.INFO);
        final StringWriter out = attach(log);

        log.info("%d Dateien in %s", 3, "tmp");
        // The throwable comes before the format arguments; its stack trace follows the message
        // line.
        log.errorf("Fehler %s", new IllegalStateException("kaputt"), "X");
        log.debugf("nicht sichtbar %s", "x");
        // A failing format is not thrown: the raw pattern is logged with the arguments in
        // brackets.
        log.warn("%d", "kein int");
        // Without arguments the text is logged unformatted, so a lone % is kept.
        log.info("100%");

        final String s = out.toString();
        assertTrue(s, s.startsWith("INFO LoggerTest 3 Dateien in tmp\nERROR LoggerTest Fehler X\n"));
        assertTrue(s, s.contains("java.lang.IllegalStateException: kaputt"));
        assertFalse(s, s.contains("nicht sichtbar"));
        assertTrue(s, s.contains("WARN LoggerTest %d [kein int]\n"));
        assertTrue(s, s.endsWith("INFO LoggerTest 100%\n"));
    }

    @Test
    public void existingPlainLoggerReceivesOutput() {
        final org.apache.log4j.Logger plain = org.apache.log4j.Logger.getLogger(Plain.class);
        plain.setLevel(Level.WARN);
        final StringWriter out = attach(plain);

        final Logger log = Logger.getLogger(Plain.class);
        assertEquals(plain.getName(), log.getName());
        log.info("leise %s", "a");
        log.warn("laut %s", "b");
        // The wrapper writes through the appender and the WARN level of the existing logger, so
        // the info line is dropped.
        assertEquals("WARN LoggerTest$Plain laut b\n", out.toString());
    }
}
