/*
 * Tests the log4j plumbing: a chain of buffered, cached and memory-mapped streams behind an
 * appender, the cache's behaviour when its target fails, a stream that turns flushed text into log
 * events, the LoggingTools list and map helpers, and a cipher stream whose target can be swapped.
 * captureRoot and release wrap every test. They set the root logger to INFO and add an appender
 * whose layout "%p %m|" records each event as "LEVEL message|" in seen, then restore the old level
 * afterwards.
 */
package at.cyveto.elba_common.logging;

import static org.junit.Assert.*;

import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.PathCheck;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final StringWriter seen = new StringWriter();
    private final WriterAppender capture = new WriterAppender(new PatternLayout("%p %m|"), seen);
    private final Logger root = Logger.getRootLogger();
    /**
     * Saved in captureRoot so that release can put back the level other tests expect.
     */
    private Level rootLevel;

    @Before
    public void captureRoot() {
        rootLevel = root.getLevel();
        root.setLevel(Level.INFO);
        root.addAppender(capture);
    }

    @After
    public void release() {
        root.removeAppender(capture);
        root.setLevel(rootLevel);
    }

    /** Dateiinhalt ohne die ungenutzten Nullbytes am Ende des gemappten Bereichs */
    private static String text(final File f) throws IOException {
        return StringUtils.stripEnd(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), "\0");
    }

    @Test
    public void logFileThroughBufferedCachedMappedStreams() throws Exception {
        final CommonFile file = new CommonFile(new File(tmp.getRoot(), "elba.log").getPath(), PathCheck.PATH_NO_CHECK);
        // The chain is appender, then buffered stream (8192 bytes), then cache, then mapped file;
        // setTarget later swaps only the last link.
        final MappedByteBufferOutputStream mapped = new MappedByteBufferOutputStream(file);
        final CachedOutputStream cache = new CachedOutputStream(mapped);
        final BufferedOutputStreamExtended buffered = new BufferedOutputStreamExtended(cache, 8192);
        final WriterAppenderExtended appender = new WriterAppenderExtended(new PatternLayout("%m%n"), buffered);
        final Logger log = Logger.getLogger("LoggingTest.file");
        log.setAdditivity(false);
        log.addAppender(appender);
        try {
            // "eins" reaches the file at once, so each event is flushed through the 8192-byte
            // buffer.
            log.info("eins");
            cache.enableCache();
            log.info("zwei");
            assertEquals("eins\n", text(file)); // liegt im Cache
            cache.disableCache();
            assertEquals("eins\nzwei\n", text(file));
            // 0x40000 is 262144 bytes; text() strips the zero tail.
            assertEquals(0x40000, file.length()); // ein Block von 256K, der Rest Nullen
            mapped.close();

            // neu geoeffnet: weiter hinter den Daten; ueber die Blockgrenze hinaus wird nachgemappt
            final MappedByteBufferOutputStream reopened = new MappedByteBufferOutputStream(file);
            cache.setTarget(reopened);
            // 300000 bytes exceed the 262144-byte block, which forces the remap.
            final String big = StringUtils.repeat("x", 300000);
            log.info(big);
            log.info("drei");
            reopened.close();
            assertEquals("eins\nzwei\n" + big + "\ndrei\n", text(file));
        } finally {
            log.removeAppender(appender);
        }
    }

    @Test
    public void cacheKeepsBytesWhileTargetFails() {
        final ByteArrayOutputStream good = new ByteArrayOutputStream();
        // Every write to this target throws IOException.
        final CachedOutputStream cache = new CachedOutputStream(new OutputStream() {
            @Override
            public void write(final int b) throws IOException {
                throw new IOException("voll");
            }
        });
        cache.enableCache();
        cache.write("abc".getBytes(), 0, 3);
        cache.disableCache(); // Ziel schlaegt fehl: nur protokolliert, der Cache behaelt die Bytes
        cache.write('d'); // ungecacht an das fehlerhafte Ziel: verloren
        cache.setTarget(good);
        // flushCache hands the kept bytes to the new target; 'e' then goes straight through
        // because the cache is off.
        cache.flushCache();
        assertEquals("abc", good.toString());
        cache.write('e');
        assertEquals("abce", good.toString());
    }

    @Test
    public void loggingOutputStreamLogsOneEventPerFlush() {
        // so protokolliert FileTools geladene Properties
        final Properties props = new Properties();
        props.setProperty("a", "1");
        // With autoflush on, each println flushes, and each flush that has text produces one
        // event.
        final PrintStream ps = new PrintStream(new LoggingOutputStream(root, Level.INFO), true);
        props.list(ps);
        ps.print("teil");
        // This flush ends the event "teil", which carries no line separator.
        ps.flush();
        ps.println(); // nur der Zeilenwechsel: kein Ereignis
        ps.close();
        final String nl = System.getProperty("line.separator");
        // props.list prints a header line and one line per key; the separator stays inside each
        // message.
        assertEquals("INFO -- listing properties --" + nl + "|INFO a=1" + nl + "|INFO teil|", seen.toString());
    }

    @Test
    public void loggingToolsUseLoggerOrRootLevel() {
        final Logger log = Logger.getLogger("LoggingTest.tools"); // ohne eigenen Level
        root.setLevel(Level.WARN);
        // With no level of its own, the logger uses the root's WARN; elements are logged in list
        // order, not sorted.
        LoggingTools.logList(log, Arrays.asList("b", "a"));
        LoggingTools.logList(log, Collections.emptyList());
        // A null collection with an explicit level logs "<NULL>" at that level.
        LoggingTools.logCollection(log, Level.ERROR, null);
        LoggingTools.logStrings(log);
        assertEquals("WARN b|WARN a|WARN list: <EMPTY>|ERROR list: <NULL>|WARN <EMPTY>|", seen.toString());

        root.setLevel(Level.INFO);
        seen.getBuffer().setLength(0);
        final Properties props = new Properties();
        props.setProperty("z", "26");
        props.setProperty("b", "2");
        // Properties are logged sorted by key after an INFO count line, whose level ignores the
        // WARN argument.
        LoggingTools.logProperties(log, Level.WARN, props);
        LoggingTools.logMap(log, Level.WARN, new TreeMap<String, String>());
        assertEquals("INFO Map contains 2 entries...|WARN b=2|WARN z=26|WARN MAP: <EMPTY>|", seen.toString());
    }

    @Test
    public void cipherStreamWritesToTheStreamSetLater() throws Exception {
        // NoPadding with 16-byte writes: each write is one full block and yields exactly 16 bytes,
        // and close adds none.
        final Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"));
        final ByteArrayOutputStream first = new ByteArrayOutputStream();
        final ByteArrayOutputStream second = new ByteArrayOutputStream();
        final CipherOutputStreamExtended out = new CipherOutputStreamExtended(first, cipher);
        out.write(new byte[16]);
        // Only later output is redirected; the bytes already written stay in first.
        out.setOut(second);
        out.write(new byte[16]);
        out.close();
        assertEquals(16, first.size());
        assertEquals(16, second.size());
        assertSame(second, out.getOut());
    }
}
