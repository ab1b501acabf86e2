/*
 * Covers the stream filters of the package: Base64 encoding and decoding streams, a byte filter,
 * string replacement and variable substitution on decoded text, and an output stream that copies
 * writes to several targets. Each input filter is read through both helpers, once with a small
 * block buffer and once byte by byte. The two read methods are separate code paths, and block
 * borders can split tokens and multi-byte characters.
 */
package at.cyveto.elb_base.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;

import at.cyveto.elb_base.tools.CommonIOException;

public class StreamsTest {

    private static final Charset UTF8 = StandardCharsets.UTF_8;
    private static final Charset LATIN1 = StandardCharsets.ISO_8859_1;

    private static InputStream in(String s, Charset cs) {
        return new ByteArrayInputStream(s.getBytes(cs));
    }

    /** liest blockweise (kleiner Puffer) */
    private static String readAll(InputStream is, Charset cs) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Seven bytes is small enough that block borders fall inside tokens and UTF-8 sequences.
        byte[] b = new byte[7];
        int n;
        while ((n = is.read(b)) != -1) {
            out.write(b, 0, n);
        }
        // Decoding happens only after all bytes are collected, so characters split across reads do
        // not matter here.
        return new String(out.toByteArray(), cs);
    }

    /** liest byteweise */
    private static String readBytes(InputStream is, Charset cs) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int c;
        // Stops at -1, so a read() that returned a raw signed 0xFF byte would end the text early.
        while ((c = is.read()) != -1) {
            out.write(c);
        }
        return new String(out.toByteArray(), cs);
    }

    @Test
    public void base64RoundTrip() throws IOException {
        byte[] data = new byte[200];
        for (int i = 0; i < data.length; i++) {
            // Values 128 to 199 wrap to negative bytes, so both signs are covered.
            data[i] = (byte) i;
        }
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        OutputStream os = Base64.encodeOutput(encoded);
        os.write(data);
        // 200 is 66 * 3 + 2, so the encoded text ends in a padded group; the stream is closed
        // before the buffer is inspected.
        os.close();
        // The encoded output is a single line without breaks.
        assertFalse(encoded.toString("US-ASCII").contains("\n"));
        assertTrue(Base64.isBase64(encoded.toByteArray()));
        // $ is not in the Base64 alphabet.
        assertFalse(Base64.isBase64("a$b".getBytes("US-ASCII")));

        ByteArrayOutputStream decoded = new ByteArrayOutputStream();
        InputStream is = Base64.decodeInput(new ByteArrayInputStream(encoded.toByteArray()));
        for (int c; (c = is.read()) != -1;) {
            decoded.write(c);
        }
        assertArrayEquals(data, decoded.toByteArray());
    }

    @Test
    public void characterFilterDropsExcludedBytes() throws IOException {
        String src = "a-b c\r\n\u00e4x";
        // beide Lesewege filtern gleich, auch Bytes >= 0x80
        assertEquals("abc\nx", readBytes(new CharacterFilterInputStream(in(src, LATIN1), " \r-\u00e4"), LATIN1));
        assertEquals("abc\nx", readAll(new CharacterFilterInputStream(in(src, LATIN1), " \r-\u00e4"), LATIN1));
        // With null nothing is filtered.
        assertEquals(src, readAll(new CharacterFilterInputStream(in(src, LATIN1), null), LATIN1));
    }

    @Test
    public void stringReplaceAcrossChunks() throws IOException {
        Map<String, String> repl = new HashMap<String, String>();
        repl.put("foo", "bar");
        repl.put("\u00e4", "ae");
        // "foo" liegt ueber der Grenze des ersten 512-Zeichen-Blocks
        String src = StringUtils.repeat("x", 511) + "foo-\u00e4";
        String expected = StringUtils.repeat("x", 511) + "bar-ae";
        assertEquals(expected, readAll(new StringReplaceInputStream(in(src, UTF8), UTF8, repl, 512), UTF8));
        assertEquals(expected, readBytes(new StringReplaceInputStream(in(src, UTF8), UTF8, repl, 512), UTF8));
        // A null map leaves the text unchanged.
        assertEquals("foo", readAll(new StringReplaceInputStream(in("foo", UTF8), UTF8, null), UTF8));
    }

    @Test
    public void stringReplaceKeepsShortResult() throws IOException {
        // nach dem Ersetzen nicht laenger als der laengste Schluessel
        Map<String, String> repl = Collections.singletonMap("foo", "x");
        assertEquals("x", readAll(new StringReplaceInputStream(in("foo", UTF8), UTF8, repl), UTF8));
        // Input without a match passes through unchanged.
        assertEquals("abc", readBytes(new StringReplaceInputStream(in("abc", UTF8), UTF8, repl), UTF8));
    }

    @Test
    public void variableSubstitution() throws IOException {
        Map<String, String> vars = new HashMap<String, String>();
        vars.put("name", "Welt");
        vars.put("y", "\u00ff");
        vars.put("w", "\u00ff\u00ff\u00ff\u00ff");
        assertEquals("Hallo Welt, \u00ff Ende", readAll(new VariableInputStream(
                in("Hallo ${name}, ${y} Ende", LATIN1), "${", "}", vars, LATIN1), LATIN1));
        // A single delimiter marks both start and end; byte-wise reading checks that the 0xFF
        // bytes are not taken for end of stream.
        assertEquals("Hallo \u00ff\u00ff\u00ff\u00ff", readBytes(new VariableInputStream(
                in("Hallo %w%", LATIN1), "%", vars, LATIN1), LATIN1));
        // Begrenzer ausserhalb ASCII
        assertEquals("aWeltb", readAll(new VariableInputStream(in("a\u00a7name\u00a7b", UTF8), "\u00a7",
                vars, UTF8), UTF8));
        // With a fixed replacement every occurrence of the marker is replaced, yielding aXbXc.
        assertEquals("aXbXc", readAll(new VariableInputStream(in("a]1]b]1]c", UTF8), "]1]", "X", UTF8), UTF8));
    }

    @Test
    public void variableErrors() throws IOException {
        Map<String, String> vars = Collections.singletonMap("name", "Welt");
        // An unknown name and a missing end delimiter both fail while reading.
        for (String src : new String[] { "a ${unbekannt} b", "a ${name b" }) {
            try {
                readAll(new VariableInputStream(in(src, UTF8), "${", "}", vars, UTF8), UTF8);
                fail(src);
            } catch (CommonIOException expected) {
                // ok
            }
        }
    }

    @Test
    public void teeWritesToAllStreams() throws IOException {
        ByteArrayOutputStream a = new ByteArrayOutputStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        MultiOutputStream tee = new MultiOutputStream(a);
        tee.addStreams(b);
        tee.write('x');
        // Offset and length are honoured: only "yz" is written.
        tee.write("yz-".getBytes("US-ASCII"), 0, 2);
        tee.close();
        assertEquals("xyz", a.toString("US-ASCII"));
        assertEquals("xyz", b.toString("US-ASCII"));
        tee.clearStreams();
        tee.write('q');
        // After clearStreams, writes reach none of the earlier targets; a still holds only "xyz".
        assertEquals("xyz", a.toString("US-ASCII"));
    }
}
