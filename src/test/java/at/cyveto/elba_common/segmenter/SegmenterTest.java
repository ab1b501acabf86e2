/*
 * Checks the Segmenter round trip. An input stream is cut into byte segments of a fixed size,
 * which a ListSegmentWriter collects. A ListSegmentReader over those segments is then read back
 * through copySegments or through a segment input stream. The stream adapters are exercised in
 * both directions: buffered single-byte writes, split arrays, use after close, skipped empty
 * segments and the refusal of an oversized segment.
 */
package at.cyveto.elba_common.segmenter;

import static org.junit.Assert.*;

import at.cyveto.elb_base.tools.CommonIOException;
import at.cyveto.elba_common.segmenter.Segmenter.ListSegmentReader;
import at.cyveto.elba_common.segmenter.Segmenter.ListSegmentWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SegmenterTest {

    /**
     * Uses the platform charset, which is enough for the ASCII test data.
     */
    private static List<String> strings(final List<byte[]> segments) {
        final List<String> out = new ArrayList<String>();
        for (final byte[] s : segments)
            out.add(new String(s));
        return out;
    }

    @Test
    public void writesAndReadsSegments() throws Exception {
        // die Quelle liefert hoechstens 3 Bytes je read: die Segmente werden trotzdem voll
        final InputStream source = new FilterInputStream(new ByteArrayInputStream("0123456789".getBytes())) {
            @Override
            public int read(final byte[] b, final int off, final int len) throws IOException {
                return super.read(b, off, Math.min(len, 3));
            }
        };
        // Even though the list argument is null, getSegments is expected to return the collected
        // segments.
        final ListSegmentWriter writer = new ListSegmentWriter(null, 4);
        Segmenter.writeSegments(source, writer);
        // Ten bytes with segment size 4 give 4 + 4 + 2.
        assertEquals(Arrays.asList("0123", "4567", "89"), strings(writer.getSegments()));

        // The writer's segment list is fed straight into the reader as its input.
        final ListSegmentReader reader = new ListSegmentReader(writer.getSegments(), 4);
        final ByteArrayOutputStream copy = new ByteArrayOutputStream();
        Segmenter.copySegments(reader, copy);
        assertEquals("0123456789", copy.toString());

        // nach close beginnt der Reader wieder vorne; read(byte[]) liefert hoechstens den Rest des Segments
        final InputStream in = Segmenter.segmentInputStream(reader);
        assertEquals('0', in.read());
        final byte[] buf = new byte[10];
        // After '0' only "123" is left in the first segment, so a read asking for 10 bytes returns
        // 3; the next reads return 4 for "4567" and then 2 for "89".
        assertEquals(3, in.read(buf, 0, 10));
        assertEquals("123", new String(buf, 0, 3));
        assertEquals(4, in.read(buf, 0, 10));
        assertEquals(2, in.read(buf, 0, 10));
        assertEquals(-1, in.read());
        assertEquals(-1, in.read(buf, 0, 10));
    }

    @Test
    public void segmentOutputStreamBuffersBytesAndSplitsArrays() throws Exception {
        final ListSegmentWriter writer = new ListSegmentWriter(new ArrayList<byte[]>(), 4);
        final OutputStream os = Segmenter.segmentOutputStream(writer);
        // The five single bytes fill "abcd", and the pending "e" then becomes a segment of its own
        // instead of being topped up by the following array, which splits into "fghi" and "jk".
        for (final char c : "abcde".toCharArray())
            os.write(c);
        os.write("fghijk".getBytes());
        os.close();
        assertEquals(Arrays.asList("abcd", "e", "fghi", "jk"), strings(writer.getSegments()));
        try {
            // A write after close must fail and must not add a segment, so the count stays at 4.
            os.write('x');
            fail("geschlossen");
        } catch (final CommonIOException expected) {
            assertEquals(4, writer.getSegments().size());
        }

        final InputStream in = Segmenter.segmentInputStream(new ListSegmentReader(writer.getSegments(), 4));
        final StringBuilder back = new StringBuilder();
        for (int b; (b = in.read()) != -1;)
            back.append((char) b);
        assertEquals("abcdefghijk", back.toString());

        // ein Segment ueber der definierten Groesse wird abgelehnt
        try {
            // A 5-byte segment exceeds the declared size of 4, and the reader rejects it.
            new ListSegmentReader(Arrays.asList("abcde".getBytes()), 4).read(new byte[8]);
            fail("Segment zu gross");
        } catch (final IllegalStateException expected) {
            assertTrue(expected.getMessage().startsWith("Segmentgr"));
        }
    }

    @Test
    public void emptySegmentIsSkippedOnRead() throws Exception {
        // The empty middle segment must neither end the stream nor produce bytes.
        final InputStream in = Segmenter.segmentInputStream(
            new ListSegmentReader(Arrays.asList("ab".getBytes(), new byte[0], "c".getBytes()), 4));
        final StringBuilder back = new StringBuilder();
        for (int b; (b = in.read()) != -1;)
            back.append((char) b);
        assertEquals("abc", back.toString());
    }
}
