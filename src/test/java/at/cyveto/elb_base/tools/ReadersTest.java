/*
 * Tests QuotedReader and SequenceReader. The quoted helper sets QuotedReader to use backslash as
 * escape and to replace 'a' with 'A'; the tests cover bulk and single reads, the read count with
 * one step of pushBack, the error cases, sequence search with and without mark support in the
 * wrapped reader, and characters above 255. SequenceReader is checked reading across several
 * readers, and for skip, ready and close.
 */
package at.cyveto.elb_base.tools;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;

import org.junit.Test;

public class ReadersTest {

    /**
     * A quoted character passes through as is, so an escaped 'a' stays lower case while a plain
     * one becomes 'A'.
     */
    private static QuotedReader quoted(final Reader in) {
        final QuotedReader r = new QuotedReader(in);
        r.setQuote('\\');
        r.setReplacements(new int[]{'a'}, new int[]{'A'});
        return r;
    }

    @Test
    public void quotedReaderReplacesAndUnquotes() throws IOException {
        final QuotedReader r = quoted(new StringReader("ab\\ac"));
        final char[] buf = new char[10];
        // Three output characters take four input characters ('a', 'b', the backslash, 'a') and
        // give 'Aba'.
        assertEquals(3, r.read(buf, 0, 3));
        assertEquals("Aba", new String(buf, 0, 3));
        assertEquals('c', r.read());
        // getCount counts raw input characters, the escape included, so it is five after 'c';
        // pushBack steps back one of them.
        assertEquals(5, r.getCount());
        r.pushBack();
        assertEquals(4, r.getCount());
        assertEquals('c', r.read());
        assertEquals(-1, r.read());
    }

    @Test
    public void quotedReaderErrors() throws IOException {
        // The input ends right after the escape, which the reader treats as an error.
        final QuotedReader r = quoted(new StringReader("x\\"));
        try {
            r.pushBack(); // noch nichts gelesen
            fail();
        } catch (final IllegalArgumentException e) {
        }
        // After one read a single pushBack works; a second one in a row throws
        // IllegalStateException.
        r.read();
        r.pushBack();
        try {
            r.pushBack(); // nur ein Zeichen zurueck
            fail();
        } catch (final IllegalStateException e) {
        }
        assertEquals('x', r.read());
        try {
            r.read(); // Stream-Ende nach Quote
            fail();
        } catch (final CommonIOException e) {
        }
    }

    @Test
    public void findSequence() throws IOException {
        // ohne mark-Unterstuetzung des inneren Readers (Wiederholung ueber SequenceReader) und mit
        for (final Reader in : new Reader[]{new InputStreamReader(new ByteArrayInputStream("abcdxy".getBytes())), new StringReader("abcdxy")}) {
            final QuotedReader r = quoted(in);
            // findSequence returns the index of the candidate found first in the stream ('cd' at
            // index 1, before 'xy') and leaves the reader just before the match, so the count is 2
            // and 'c' is read next.
            assertEquals(1, r.findSequence(new int[][]{{'x', 'y'}, {'c', 'd'}}));
            assertEquals(2, r.getCount());
            assertEquals('c', r.read());
            // matches only looks ahead: after it succeeds, 'd' is still the next character read.
            assertTrue(r.matches(new int[]{'d', 'x'}));
            assertEquals('d', r.read());
            assertFalse(r.matches(new int[]{'z'}));
        }
    }

    @Test
    public void quotedReaderPassesCharactersAbove255() throws IOException {
        // Characters above 255 pass through unchanged, while 'a' is still replaced.
        final QuotedReader r = quoted(new StringReader("\u20ac\u0416a"));
        assertEquals('\u20ac', r.read());
        assertEquals('\u0416', r.read());
        assertEquals('A', r.read());
    }

    @Test
    public void findSequenceRetriesAMismatchAsNewStart() throws IOException {
        // After 'xbcxb' the input has 'c' where 'd' is wanted; the search must start again from
        // the second 'x' instead of skipping past it, and so finds the pattern starting at input
        // position 3.
        assertEquals(0, quoted(new StringReader("xbcxbcxbd")).findSequence(new int[][]{{'x', 'b', 'c', 'x', 'b', 'd'}}));
        // eine lange Teiluebereinstimmung bleibt innerhalb der Markierung des gepufferten Readers
        final QuotedReader r = quoted(new BufferedReader(new StringReader("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxy"), 16));
        // The match 'xy' begins at the last 'x', so 40 characters are consumed before it.
        assertEquals(0, r.findSequence(new int[][]{{'x', 'y'}}));
        assertEquals(40, r.getCount());
    }

    @Test
    public void sequenceReader() throws IOException {
        // A reference to the last reader lets the test check close on a component reader.
        final StringReader last = new StringReader("cde");
        final SequenceReader r = new SequenceReader(new StringReader("ab"), new StringReader(""), last);
        // A reader added after construction is never read: the sequence ends after 'cde'.
        r.addReader(new StringReader("ignored"));
        assertEquals('a', r.read());
        final char[] buf = new char[10];
        // A bulk read stops at the end of the current reader and returns only 'b', though the
        // buffer has room for ten; the next read passes over the empty reader.
        assertEquals(1, r.read(buf));
        assertEquals('b', buf[0]);
        assertEquals(2, r.read(buf, 0, 2));
        assertEquals("cd", new String(buf, 0, 2));
        assertTrue(r.ready());
        // skip(5) skips only the remaining 'e' and returns 1; at the end skip returns 0 and ready
        // is false.
        assertEquals(1, r.skip(5));
        assertEquals(-1, r.read());
        assertEquals(0, r.skip(1));
        assertFalse(r.ready());
        // After close, a read on the sequence throws IOException.
        r.close();
        try {
            last.read(); // auch die einzelnen Reader sind geschlossen
            fail();
        } catch (final IOException e) {
        }
        try {
            r.read();
            fail();
        } catch (final IOException e) {
        }
    }
}
