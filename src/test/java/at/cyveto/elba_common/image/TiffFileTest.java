/*
 * Builds small TIFF files in memory and checks that TiffFile, the CCITT T.6 decoder, BitStream,
 * Huffman2 and ImageUtil turn them into the expected pixels and metadata. The helpers bits and
 * tiff pack bit strings and assemble a file with a single IFD. t6Page combines them into the
 * shared 8x5 test page, and assertRows compares an image with a picture in which '#' is black and
 * anything else white. Each test builds its own bytes, so the tests share only the constants.
 */
package at.cyveto.elba_common.image;

import static org.junit.Assert.*;

import at.cyveto.elb_base.tools.CommonIOException;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

public class TiffFileTest {

    /**
     * TIFF field type codes written into each directory entry; the builder always stores RATIONAL
     * values, numerator and denominator as two ints, outside the entry.
     */
    private static final int SHORT = 3, LONG = 4, RATIONAL = 5;

    /** 8x5-Bild (W=weiss, B=schwarz): WWWWWWWW, WWBBBBWW, WWWWWWWW, WBBBBBBW, WWBBBBWW */
    private static final String[] ROWS = { "........", "..####..", "........", ".######.", "..####.." };

    /** EOFB nach ITU-T T.6: zweimal EOL */
    private static final String EOFB = "000000000001" + "000000000001";

    /**
     * Streifen 1 (Zeilen 0-2) und 2 (Zeilen 3-4), jeweils eigenstaendig nach ITU-T T.6 kodiert.
     * Zeile 0: V0. Zeile 1: H (weiss 2 "0111", schwarz 4 "011"), V0. Zeile 2: Pass, V0.
     * Zeile 3: H (weiss 1 "000111", schwarz 6 "0010"), V0. Zeile 4: VR1, VL1, V0.
     */
    private static final String[] T6_STRIPS = {
        "1" + "001" + "0111" + "011" + "1" + "0001" + "1" + EOFB,
        "001" + "000111" + "0010" + "1" + "011" + "010" + "1" + EOFB };

    /**
     * Packs '0'/'1' characters into (length + 7) / 8 bytes, leaving the unused tail bits of the
     * last byte 0; bit i goes to mask 0x80 >> (i % 8), or 1 << (i % 8) when lsbFirst, so "1001"
     * becomes 0x90 or 0x09.
     */
    static byte[] bits(final String s, final boolean lsbFirst) {
        final byte[] out = new byte[(s.length() + 7) / 8];
        for (int i = 0; i < s.length(); i++)
            if (s.charAt(i) == '1') out[i / 8] |= lsbFirst ? 1 << (i % 8) : 0x80 >> (i % 8);
        return out;
    }

    /** TIFF mit einem IFD; Eintraege {tag, typ, werte...}, RATIONAL als Zaehler/Nenner-Paare. */
    static byte[] tiff(final ByteOrder order, final byte[][] strips, final int[]... entries) {
        // Fixed 4096-byte buffer: every test file must fit, or a put throws
        // BufferOverflowException.
        final ByteBuffer b = ByteBuffer.allocate(4096).order(order);
        // Header: the byte-order mark twice (the second put copies byte 0), magic 42, and a 0
        // placeholder for the first IFD offset, which is patched once the IFD position is known.
        b.put((byte) (order == ByteOrder.BIG_ENDIAN ? 'M' : 'I')).put(b.get(0)).putShort((short) 42).putInt(0);
        final List<int[]> all = new ArrayList<int[]>(Arrays.asList(entries));
        // Strip offsets and byte counts become two more entries of the same {tag, type, values...}
        // shape, tags 273 and 279 with type LONG, holding one value per strip.
        final int[] offsets = new int[strips.length + 2], counts = new int[strips.length + 2];
        offsets[0] = 273; counts[0] = 279; offsets[1] = counts[1] = LONG;
        for (int i = 0; i < strips.length; i++) {
            // Strips follow the 8-byte header directly; each offset is the position before its
            // bytes, e.g. 8 for the first strip.
            offsets[i + 2] = b.position();
            counts[i + 2] = strips[i].length;
            b.put(strips[i]);
        }
        all.add(offsets);
        all.add(counts);
        // Callers may pass entries in any order; sorting puts the tags in ascending order as TIFF
        // expects.
        all.sort(Comparator.comparingInt(e -> e[0]));
        final int[] at = new int[all.size()];
        for (int i = 0; i < at.length; i++) {
            final int[] e = all.get(i);
            at[i] = b.position();
            // Values that do not fit the 4-byte field (every RATIONAL and any entry with more than
            // one value) are written here, before the IFD, and their position is kept in at[i]; a
            // SHORT list is written as shorts, everything else as ints.
            if (e[1] == RATIONAL || e.length > 3)
                for (int v = 2; v < e.length; v++)
                    if (e[1] == SHORT) b.putShort((short) e[v]); else b.putInt(e[v]);
        }
        // The absolute putInt patches the header without moving the position, so the entry count
        // follows directly at the offset just recorded.
        b.putInt(4, b.position()).putShort((short) all.size());
        for (int i = 0; i < at.length; i++) {
            final int[] e = all.get(i);
            // RATIONAL counts pairs: {282, RATIONAL, 401, 2} gives count 1, which a reader sees as
            // 401/2 = 200.5.
            final int count = e[1] == RATIONAL ? (e.length - 2) / 2 : e.length - 2;
            b.putShort((short) e[0]).putShort((short) e[1]).putInt(count);
            // Each entry is 12 bytes. A single SHORT takes the first two bytes of the value field,
            // followed by a zero short, so it reads correctly in either byte order.
            if (e[1] == RATIONAL || e.length > 3) b.putInt(at[i]);
            else if (e[1] == SHORT) b.putShort((short) e[2]).putShort((short) 0);
            else b.putInt(e[2]);
        }
        // A next-IFD offset of 0 ends the chain after one page.
        b.putInt(0);
        return Arrays.copyOf(b.array(), b.position());
    }

    /**
     * Compares the height exactly and every listed pixel, ignoring alpha; the width is not
     * compared, but getRGB throws if a row string is longer than the image.
     */
    static void assertRows(final BufferedImage img, final String... rows) {
        assertEquals(rows.length, img.getHeight());
        for (int y = 0; y < rows.length; y++)
            for (int x = 0; x < rows[y].length(); x++)
                assertEquals("Pixel " + x + "/" + y, rows[y].charAt(x) == '#' ? 0x000000 : 0xFFFFFF,
                        img.getRGB(x, y) & 0xFFFFFF);
    }

    /**
     * An 8x5 little-endian page with compression 4, photometric 0 and three rows per strip, so the
     * two strips hold rows 0-2 and 3-4, matching how T6_STRIPS was coded.
     */
    static BufferedImage t6Page() throws Exception {
        final byte[][] strips = { bits(T6_STRIPS[0], false), bits(T6_STRIPS[1], false) };
        return new TiffFile(tiff(ByteOrder.LITTLE_ENDIAN, strips, new int[] { 256, SHORT, 8 },
                new int[] { 257, SHORT, 5 }, new int[] { 259, SHORT, 4 }, new int[] { 262, SHORT, 0 },
                new int[] { 278, LONG, 3 })).getPageImage(0);
    }

    @Test
    public void readsCcittT6Tiff() throws Exception {
        assertRows(t6Page(), ROWS);

        // Motorola-Reihenfolge, FillOrder 2 (niederwertiges Bit zuerst), BlackIsZero, ein Streifen;
        // Aufloesung als Bruch in Zentimetern
        final String oneStrip = T6_STRIPS[0].substring(0, 17) + "001" + "000111" + "0010" + "1" + EOFB;
        // Width and height are given as LONG to cover that type; the height of 4 matches the four
        // rows in oneStrip.
        final TiffFile tiff = new TiffFile(new ByteArrayInputStream(tiff(ByteOrder.BIG_ENDIAN,
                new byte[][] { bits(oneStrip, true) }, new int[] { 256, LONG, 8 }, new int[] { 257, LONG, 4 },
                new int[] { 259, SHORT, 4 }, new int[] { 262, SHORT, 1 }, new int[] { 266, SHORT, 2 },
                new int[] { 282, RATIONAL, 401, 2 }, new int[] { 283, RATIONAL, 80, 1 }, new int[] { 296, SHORT, 3 })));
        assertEquals(1, tiff.getPageCount());
        // An index past the last IFD yields null instead of throwing.
        assertNull(tiff.getPage(1));
        assertEquals(200.5, tiff.getPage(0).getXResolution(), 1e-9);
        assertEquals(80.0, tiff.getPage(0).getYResolution(), 1e-9);
        final BufferedImage inverted = tiff.getPageImage(0);
        // The page's X resolution is also attached to the image as a Double property.
        assertEquals(200.5, (Double) inverted.getProperty("XResolution"), 1e-9);
        final String[] rows = new String[4];
        for (int y = 0; y < 4; y++)
            rows[y] = ROWS[y].replace('.', 'w').replace('#', '.').replace('w', '#');
        assertRows(inverted, rows);
    }

    @Test
    public void readsUncompressedBilevelTiffOfBothPhotometrics() throws Exception {
        // ein Byte je Zeile; WhiteIsZero (0) speichert schwarz als 1, BlackIsZero (1) als 0
        for (final int photometric : new int[] { 0, 1 }) {
            // Rows are exactly 8 pixels wide, so the joined 40 bits pack MSB-first into 5 bytes,
            // one per row; row 1 "..####.." becomes 0x3C for photometric 0 and 0xC3 for 1.
            final byte[] strip = bits(String.join("", ROWS).replace('#', photometric == 0 ? '1' : '0')
                    .replace('.', photometric == 0 ? '0' : '1'), false);
            final byte[] bytes = tiff(ByteOrder.LITTLE_ENDIAN, new byte[][] { strip }, new int[] { 256, SHORT, 8 },
                    new int[] { 257, SHORT, 5 }, new int[] { 259, SHORT, 1 }, new int[] { 262, SHORT, photometric },
                    new int[] { 278, LONG, 5 });
            // The platform ImageIO reader decodes the same bytes first, checking the builder's
            // output independently of TiffFile.
            assertRows(ImageIO.read(new ByteArrayInputStream(bytes)), ROWS);
            assertRows(new TiffFile(bytes).getPageImage(0), ROWS);
        }
    }

    @Test(timeout = 10000)
    public void readsUncompressedRgbTiffAndRejectsBrokenFiles() throws Exception {
        // Two strips with one row each: red and green, then blue and (200, 100, 50).
        final byte[][] strips = { { (byte) 255, 0, 0, 0, (byte) 255, 0 }, { 0, 0, (byte) 255, (byte) 200, 100, 50 } };
        final byte[] bytes = tiff(ByteOrder.BIG_ENDIAN, strips, new int[] { 256, SHORT, 2 }, new int[] { 257, SHORT, 2 },
                new int[] { 258, SHORT, 8, 8, 8 }, new int[] { 262, SHORT, 2 }, new int[] { 277, SHORT, 3 },
                new int[] { 278, SHORT, 1 });
        final TiffFile.IFD page = new TiffFile(bytes).getPage(0);
        // No compression tag is written, and the page reports 1, uncompressed.
        assertEquals(1, page.getCompression());
        assertArrayEquals(new int[] { 8, 8, 8 }, page.getBitsPerSample());
        assertEquals(0.0, page.getXResolution(), 0.0); // ohne Aufloesungsangabe
        final BufferedImage img = page.toImage();
        assertEquals(0xFF0000, img.getRGB(0, 0) & 0xFFFFFF);
        assertEquals(0x00FF00, img.getRGB(1, 0) & 0xFFFFFF);
        assertEquals(0x0000FF, img.getRGB(0, 1) & 0xFFFFFF);
        // 200, 100 and 50 are C8, 64 and 32 in hex.
        assertEquals(0xC86432, img.getRGB(1, 1) & 0xFFFFFF);

        // ein IFD, das auf sich selbst verweist, ergibt genau eine Seite
        final int ifd = ByteBuffer.wrap(bytes).getInt(4);
        // Eight entries (six given plus strip offsets and counts) of 12 bytes follow the 2-byte
        // count, so ifd + 2 + 96 is the next-IFD field; pointing it back at ifd makes a cycle, and
        // the timeout stops a reader that would loop.
        ByteBuffer.wrap(bytes).putInt(ifd + 2 + 12 * 8, ifd);
        assertEquals(1, new TiffFile(bytes).getPageCount());

        // One header has an invalid byte-order mark, the other a valid mark with 43 in place of
        // 42.
        for (final byte[] broken : new byte[][] { "XX*\0".getBytes("ISO-8859-1"), { 'I', 'I', 43, 0 } })
            try {
                new TiffFile(broken);
                fail("ungueltiger Kopf");
            } catch (final CommonIOException expected) {
                // Kopf oder Magic falsch
            }
        // Streifen ragt ueber das Dateiende
        final byte[] cut = Arrays.copyOf(bytes, bytes.length);
        // After sorting, entry 4 is tag 273; with two strips its value field at +8 is an offset to
        // the offset list, whose first value is set to the file length, just past the end.
        ByteBuffer.wrap(cut).putInt(ByteBuffer.wrap(cut).getInt(ifd + 2 + 12 * 4 + 8), cut.length);
        try {
            new TiffFile(cut).getPageImage(0);
            fail("Streifen ausserhalb");
        } catch (final IllegalArgumentException expected) {
            assertEquals("Strip out of range!", expected.getMessage());
        }
    }

    @Test
    public void t6DecoderAndBitStream() {
        // abgebrochene Daten: vorhandene Zeilen werden dekodiert, der Rest bleibt weiss
        final byte[] img = T6Compression.decompress(bits("1" + "001" + "0111" + "011" + "1", false), 8, 3, false);
        assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xC3, (byte) 0xFF }, img);

        final BitStream msb = new BitStream(new byte[] { (byte) 0xA5, (byte) 0x0F }, false);
        final BitStream lsb = new BitStream(new byte[] { (byte) 0xA5, (byte) 0x0F }, true);
        // 0xA5 0x0F is 1010 0101 0000 1111; after four bits the MSB-first window of 8 is 0101 0000
        // = 0x50.
        msb.skipBits(4);
        assertEquals(0x50, msb.readBits(8)); // liest, ohne weiterzuruecken
        // readBit returns bit 4, a 0, and advances, unlike readBits.
        assertEquals(0, msb.readBit());
        lsb.skipBits(4);
        assertEquals(0x5F, lsb.readBits(8)); // Bits 4-7 von 0xA5 und 0-3 von 0x0F, je ab Bit 0
        assertEquals(0, lsb.readBit());
        // 4 skipped + 1 read + 11 skipped = 16, the end of both bytes.
        lsb.skipBits(11);
        // At the end readBit gives -1 and readBits gives 0, and the position stays 16.
        assertEquals(-1, lsb.readBit());
        assertEquals(0, lsb.readBits(3));
        assertEquals(16, lsb.getBitPosition());
    }

    @Test
    public void imageUtilConversions() throws Exception {
        final BufferedImage page = t6Page();
        assertRows(ImageUtil.convertToRgb(page), ROWS);
        // entpacktes Graubild -> RGB
        final BufferedImage gray = ImageUtil.repack(page);
        // 8x5 pixels at one byte each give 40 bytes, where the packed page used one byte per row.
        assertEquals(40, gray.getRaster().getDataBuffer().getSize());
        assertRows(ImageUtil.convertToRgb(gray), ROWS);

        // A half turn reverses the row order; each ROWS row is mirror-symmetric, so the columns
        // look unchanged.
        assertRows(ImageUtil.rotateImage(page, Math.PI), "..####..", ".######.", "........", "..####..", "........");
        final BufferedImage quarter = ImageUtil.rotateImage(page, Math.PI / 2);
        assertEquals(5, quarter.getWidth());
        // Source (2,1) is black; with h = 5 it lands at (5-1-1, 2) = (3, 2).
        assertEquals(0, quarter.getRGB(3, 2) & 0xFFFFFF); // (x,y) -> (h-1-y, x)

        // 1-Bit-Bilder: schwarz, wo eines der beiden schwarz ist; das Ergebnis hat die groesseren Masse
        final BufferedImage dot = new BufferedImage(10, 1, BufferedImage.TYPE_BYTE_BINARY);
        final byte[] packed = ((DataBufferByte) dot.getRaster().getDataBuffer()).getData();
        // In TYPE_BYTE_BINARY a 0 bit is black and a 1 bit white.
        packed[0] = (byte) 0xFF;
        packed[1] = (byte) 0x80; // nur Pixel 9 schwarz
        final BufferedImage merged = ImageUtil.mergeImages(page, dot);
        // The result is 10x5; where only one image covers a pixel, the other counts as white, so
        // the page rows are padded with white and column 9 of row 0 comes from dot.
        assertRows(merged, ".........#", "..####....", "..........", ".######...", "..####....");

        final BufferedImage png = ImageIO.read(new ByteArrayInputStream(ImageUtil.toPngBytes(page)));
        assertRows(png, ROWS);
    }

    @Test
    public void rotatesBitmapWithPaddedRows() {
        // 10 Pixel breit, weiss; die 6 Fuellbits je Zeile bleiben 0
        final BufferedImage white = new BufferedImage(10, 2, BufferedImage.TYPE_BYTE_BINARY);
        final byte[] packed = ((DataBufferByte) white.getRaster().getDataBuffer()).getData();
        // Each row is two bytes; 0xC0 makes pixels 8 and 9 white, while the six padding bits stay
        // 0 and would show as black if the rotation took them for pixels.
        for (int i = 0; i < packed.length; i += 2) {
            packed[i] = (byte) 0xFF;
            packed[i + 1] = (byte) 0xC0;
        }
        assertRows(ImageUtil.rotateImage(white, Math.PI), "..........", "..........");
        final BufferedImage quarter = ImageUtil.rotateImage(white, Math.PI / 2);
        // A quarter turn of 10x2 gives 2x10.
        assertEquals(2, quarter.getWidth());
        assertRows(quarter, "..", "..", "..", "..", "..", "..", "..", "..", "..", "..");
    }

    /** Past the data the table decoder, like the tree decoder, reports the end with -1. */
    @Test(timeout = 10000)
    public void huffman2ReturnsMinusOneAtTheEnd() {
        final Huffman2 codes = new Huffman2();
        codes.addCode("0", 5);
        codes.addCode("1", 7);
        // The single byte 0x80 is read as 8 bits, each matching a one-bit code, so decode yields 8
        // symbols before -1; the timeout stops a decoder that never reports the end.
        final BitStream bs = new BitStream(new byte[] {(byte) 0x80}, 0, 1, false);
        int count = 0;
        while (codes.decode(bs) != -1) {
            count++;
        }
        assertEquals(8, count);
    }
}
