/*
 * Decodes two-dimensional T.6 (fax Group 4) coded bilevel images into a bitmap with one bit per
 * pixel, where each row is padded to whole bytes, set bits are white and cleared bits are black.
 * Each call to a static decompress method creates a fresh Decompressor. It reads mode codes from a
 * BitStream through the shared Huffman tables built in the static block, and in horizontal mode it
 * reads run lengths from the white or black table. Each row is coded against the run lengths of
 * the previous row, starting from an all-white reference row, and the two run arrays are swapped
 * when a row ends. Decoding errors are logged, and the partly decoded bitmap is returned.
 */
package at.cyveto.elba_common.image;

import org.apache.log4j.Logger;

public final class T6Compression {

    private static final Logger log = Logger.getLogger(T6Compression.class);

    /**
     * Holds the state of one decode: the column and colour reached on the row being written, the
     * matched change position on the previous row, and the run lengths of both rows.
     */
    private static final class Decompressor {

        /**
         * Bit source shared by the mode, white and black code tables as decoding alternates
         * between them.
         */
        private final BitStream stream;
        private final int width;
        private final int height;
        /**
         * Colour of the run now being coded; each row starts white.
         */
        private boolean isWhite = true;
        /**
         * Pixels decoded but not yet written; pass mode adds to it and fillRun consumes it.
         */
        private int runLength;
        /**
         * Column where the next run starts on the current row.
         */
        private int codingPosition;
        /**
         * Column of the reference-row change that the current mode is measured against.
         */
        private int refPosition;
        /**
         * Run lengths of the previous row, whose running sums give its change positions.
         */
        private int[] refChanges;
        /**
         * Index of the next reference run to add to refPosition.
         */
        private int refIndex = 1;
        /**
         * Run lengths recorded so far for the row being decoded.
         */
        private int[] curChanges;
        /**
         * Number of entries stored in curChanges for this row.
         */
        private int changeCount;
        private byte[] image;
        /**
         * Pixel column on the current row where the next pixels are written.
         */
        private int bitIndex;
        /**
         * Number of rows finished, which is also the row being written.
         */
        private int rowIndex;
        /**
         * Width rounded up to whole bytes.
         */
        private int bytesPerRow;

        private Decompressor(final byte[] data, final int width, final int height, final boolean littleEndian) {
            this(new BitStream(data, littleEndian), width, height);
        }

        /**
         * Sets up an all-white reference row whose only run is width long, so the first reference
         * change sits at column width. bytesPerRow rounds up; for example, width 10 gives 2 bytes
         * per row.
         */
        private Decompressor(final BitStream stream, final int width, final int height) {
            this.stream = stream;
            this.width = width;
            this.height = height;
            this.refChanges = new int[width + 1];
            refChanges[0] = width;
            refPosition = refChanges[0];
            refIndex = 1;
            curChanges = new int[width + 1];
            bytesPerRow = width / 8;
            if (width % 8 != 0) {
                bytesPerRow++;
            }
        }

        /**
         * Catches every Throwable from decodeRows, including the IllegalStateException for invalid
         * runs or extension modes and index errors from bad input, and logs it as a warning. It
         * then returns whatever image holds: the rows decoded so far, with the rest still white.
         */
        private final byte[] decompress() {
            try {
                decodeRows();
            } catch (final Throwable e) {
                log.warn("decompress: ", e);
            }
            return image;
        }

        /**
         * Fills the bitmap with 0xff so every pixel starts white, then reads and applies one mode
         * code per iteration. It stops on a mode result of -1, on an end-of-facsimile code, after
         * height rows, or when readHorizontal returns false. The returned array is the same one
         * stored in image.
         */
        private final byte[] decodeRows() {
            try {
                image = new byte[bytesPerRow * height];
                for (int i = 0; i < image.length; i++) {
                    image[i] = (byte) 0xff;
                }
                while (true) {
                    final int mode = modeCodes.decode(stream);
                    if (mode == -1) {
                        break;
                    }
                    switch (mode) {
                        // Pass mode: after advanceRefIndex, adding the next reference run moves
                        // refPosition to the following change, and the coding position jumps there
                        // without a colour change. The skipped pixels are only added to runLength
                        // and are written by the next fillRun. For example, coding position 0 with
                        // reference changes at 3 and 5 gives runLength 5 and coding position 5.
                        // The continue skips the end-of-row check.
                        case T6Compression.modePass: {
                            advanceRefIndex();
                            refPosition += refChanges[refIndex++];
                            runLength += refPosition - codingPosition;
                            codingPosition = refPosition;
                            // Moves one more run along, so the matched change again has the same
                            // direction of colour change as before the pass.
                            refPosition += refChanges[refIndex++];
                            continue;
                        }
                        // Horizontal mode: two explicit runs follow, first in the current colour
                        // and then, because readHorizontal flips the colour, in the other. If
                        // either returns false, the image decoded so far is returned.
                        case T6Compression.modeHorizontal: {
                            if (!readHorizontal() || !readHorizontal()) {
                                return image;
                            }
                            // Moves the reference position past the new coding position reached by
                            // the two runs.
                            advanceRefIndex();
                            break;
                        }
                        // Vertical modes: the next change lies 0 to 3 pixels right (positive
                        // delta) or left (negative delta) of the matched reference change.
                        case T6Compression.modeVertical0: {
                            codeVertical(0);
                            break;
                        }
                        case T6Compression.modeVerticalRight1: {
                            codeVertical(1);
                            break;
                        }
                        case T6Compression.modeVerticalRight2: {
                            codeVertical(2);
                            break;
                        }
                        case T6Compression.modeVerticalRight3: {
                            codeVertical(3);
                            break;
                        }
                        case T6Compression.modeVerticalLeft1: {
                            codeVertical(-1);
                            break;
                        }
                        case T6Compression.modeVerticalLeft2: {
                            codeVertical(-2);
                            break;
                        }
                        case T6Compression.modeVerticalLeft3: {
                            codeVertical(-3);
                            break;
                        }
                        // Extension modes throw, and decompress logs the exception and keeps the
                        // rows decoded so far.
                        case T6Compression.modeExtension1:
                        case T6Compression.modeExtension2: {
                            throw new IllegalStateException("Mode " + mode + " not recognized");
                        }
                        // Closes the current row, writing any pending pass pixels first.
                        case T6Compression.eolCode: {
                            nextRow();
                            break;
                        }
                        case T6Compression.endOfFaxCode:
                            return image; // EOFB
                    }
                    // This check runs after every mode except pass, so a row also ends when its
                    // runs reach the width without an end-of-line code.
                    if (codingPosition >= width) {
                        nextRow();
                    }
                    if (rowIndex == height) {
                        break;
                    }
                }
            } catch (final NullPointerException e) {
                return null;
            }
            return image;
        }

        /**
         * Ends the current run at the matched reference change shifted by delta, then flips the
         * colour. For example, coding position 2, a reference change at 7 and delta -1 fill a run
         * of 4, which puts the coding position at 6. The reference position then steps one run
         * forward for delta of 0 or more, or one run back for a negative delta while refIndex is
         * positive, so the next advanceRefIndex starts from a nearby change.
         */
        private final void codeVertical(final int delta) {
            try {
                advanceRefIndex();
                this.fillRun(refPosition - codingPosition + delta);
                isWhite = !isWhite;
                if (delta >= 0) {
                    this.refPosition += refChanges[refIndex++];
                } else if (refIndex > 0) {
                    this.refPosition -= refChanges[--refIndex];
                }
            } catch (final NullPointerException e) {
                return;
            }
        }

        /**
         * Decodes one run in the current colour, adding up codes while they are 64 or more, so a
         * makeup code is followed by a terminating code: 192 then 8 give a run of 200. The run is
         * written and the colour is flipped. A -1 or invalid code throws, and an end-of-facsimile
         * code returns false. An end-of-line code finishes the row if any pixel of it was placed,
         * and returns true without flipping.
         */
        private final boolean readHorizontal() {
            try {
                int code;
                int total = 0;
                do {
                    int codePart = 0;
                    if (isWhite) {
                        codePart = whiteCodes.decode(stream);
                    } else {
                        codePart = blackCodes.decode(stream);
                    }
                    if (codePart == -1 || codePart == invalidCode) {
                        throw new IllegalStateException("Invalid run " + codePart);
                    }
                    if (codePart == endOfFaxCode) {
                        return false;
                    }
                    if (codePart == eolCode) {
                        if (bitIndex > 0) {
                            this.fillRun(total);
                            nextRow();
                        }
                        return true;
                    }
                    code = codePart;
                    total += code;
                } while (code >= 64);
                this.fillRun(total);
                isWhite = !isWhite;
                return true;
            } catch (final NullPointerException e) {
                return false;
            }
        }

        /**
         * Adds run to the pending runLength, stores that total as the next curChanges entry, and
         * advances the coding position by run only, because pass mode has already moved it over
         * the pending part. Black runs clear one bit per pixel from bitIndex on. White runs only
         * advance bitIndex, since the bitmap starts white. Afterwards runLength is zero again.
         */
        private final void fillRun(final int run) {
            try {
                runLength += run;
                curChanges[changeCount++] = runLength;
                codingPosition += run;
                if (!isWhite) {
                    final int rowOffset = rowIndex * bytesPerRow;
                    for (int i = 0; i < runLength; i++) {
                        // For example, bitIndex 10 clears bit 5 of the row's second byte with mask
                        // 0xdf.
                        this.image[rowOffset + (bitIndex / 8)] &= bitMasks[bitIndex % 8];
                        ++bitIndex;
                    }
                } else {
                    bitIndex += runLength;
                }
                runLength = 0;
            } catch (final NullPointerException e) {
                return;
            }
        }

        /**
         * Moves refPosition forward two runs at a time, keeping the same direction of colour
         * change, until it is past the coding position or reaches width. For example, reference
         * runs 3, 2, 4, 1 with refPosition 3, refIndex 1 and coding position 4 step by 2 + 4 to 9,
         * skipping the change at 5. Before a row's first run is stored nothing is skipped, so a
         * reference change at column 0 still counts.
         */
        private final void advanceRefIndex() {
            if (changeCount == 0) {
                return;
            }
            while (refPosition <= codingPosition && refPosition < width) {
                int step = refChanges[refIndex] + refChanges[refIndex + 1];
                // Zero entries beyond the reference row's runs would stall the loop, so a zero
                // step jumps a whole width.
                if (step == 0) {
                    step = width;
                }
                refPosition += step;
                refIndex += 2;
            }
        }

        /**
         * Flushes pending pass pixels with fillRun(0), then swaps the run arrays so the finished
         * row becomes the reference, and resets colour, positions and indices for the next row.
         * refPosition starts at the first reference run, which is the column of that row's first
         * change.
         */
        private final void nextRow() {
            try {
                fillRun(0);
                isWhite = true;
                final int[] temp = refChanges;
                refChanges = curChanges;
                curChanges = temp;
                // Zeroes entries left from two rows back, so they are not read as reference runs.
                for (int i = changeCount; i < width; i++) {
                    refChanges[i] = 0;
                }
                for (int i = 0; i < width; i++) {
                    curChanges[i] = 0;
                }
                runLength = 0;
                codingPosition = 0;
                refPosition = refChanges[0];
                refIndex = 1;
                changeCount = 0;
                rowIndex++;
                bitIndex = 0;
            } catch (final NullPointerException e) {
                return;
            }
        }

    }

    public static class NullPointerException extends RuntimeException { }

    /**
     * Wraps data in a new BitStream with the littleEndian flag and decodes it. Each call gets its
     * own Decompressor, so only the static code tables are shared between calls.
     */
    public static byte[] decompress(final byte[] data, final int width, final int height, final boolean littleEndian) {
        try {
            return new Decompressor(data, width, height, littleEndian).decompress();
        } catch (final NullPointerException e) {
            return null;
        }
    }

    /**
     * Decodes straight from the caller's stream instead of wrapping a byte array.
     */
    public static byte[] decompress(final BitStream stream, final int width, final int height) {
        try {
            return new Decompressor(stream, width, height).decompress();
        } catch (final NullPointerException e) {
            return null;
        }
    }

    /**
     * Prefix code tables filled once in the static block and read by every Decompressor: modeCodes
     * gives the coding mode, while whiteCodes and blackCodes give run lengths or events.
     */
    private static Huffman modeCodes;
    private static Huffman whiteCodes;
    private static Huffman blackCodes;
    /**
     * Index i clears bit 7 - i, so pixels fill each byte starting from the most significant bit.
     */
    private static final byte[] bitMasks = { 0x7f, (byte)0xbf, (byte)0xdf, (byte)0xef, (byte)0xf7, (byte)0xfb, (byte)0xfd, (byte)0xfe };
    /**
     * Values returned by modeCodes and used as the case labels in decodeRows.
     */
    static final int modePass = 0;
    static final int modeHorizontal = 1;
    static final int modeVertical0 = 2;
    static final int modeVerticalRight1 = 3;
    static final int modeVerticalRight2 = 4;
    static final int modeVerticalRight3 = 5;
    static final int modeVerticalLeft1 = 6;
    static final int modeVerticalLeft2 = 7;
    static final int modeVerticalLeft3 = 8;
    static final int modeExtension1 = 9;
    static final int modeExtension2 = 10;
    /**
     * Negative sentinels, distinct from every run length (all are 0 or more) and from the -1 that
     * decodeRows and readHorizontal also check, so one lookup can return either a length or an
     * event.
     */
    static final int eolCode = -2;
    static final int endOfFaxCode = -3;
    static final int invalidCode = -5;

    static {
        // Registers each bit pattern with the value its table lookup returns. White and black
        // values of 64 and above are makeup codes that readHorizontal adds to the terminating code
        // that follows.
        try {
            modeCodes = new Huffman2();
            modeCodes.addCode("0001", modePass);
            modeCodes.addCode("001", modeHorizontal);
            modeCodes.addCode("1", modeVertical0);
            modeCodes.addCode("011", modeVerticalRight1);
            modeCodes.addCode("000011", modeVerticalRight2);
            modeCodes.addCode("0000011", modeVerticalRight3);
            modeCodes.addCode("010", modeVerticalLeft1);
            modeCodes.addCode("000010", modeVerticalLeft2);
            modeCodes.addCode("0000010", modeVerticalLeft3);
            modeCodes.addCode("0000001111", modeExtension1);
            modeCodes.addCode("000000001111", modeExtension2);
            // modeCodes also knows the end-of-line pattern, so decodeRows can close a row where a
            // mode code is expected.
            modeCodes.addCode("000000000001", eolCode);
            whiteCodes = new Huffman2();
            whiteCodes.addCode("0111", 2);
            whiteCodes.addCode("1000", 3);
            whiteCodes.addCode("1011", 4);
            whiteCodes.addCode("1100", 5);
            whiteCodes.addCode("1110", 6);
            whiteCodes.addCode("1111", 7);
            whiteCodes.addCode("10010", 128);
            whiteCodes.addCode("10011", 8);
            whiteCodes.addCode("10100", 9);
            whiteCodes.addCode("11011", 64);
            whiteCodes.addCode("00111", 10);
            whiteCodes.addCode("01000", 11);
            whiteCodes.addCode("010111", 192);
            whiteCodes.addCode("011000", 1664);
            whiteCodes.addCode("101010", 16);
            whiteCodes.addCode("101011", 17);
            whiteCodes.addCode("000011", 13);
            whiteCodes.addCode("110100", 14);
            whiteCodes.addCode("110101", 15);
            whiteCodes.addCode("000111", 1);
            whiteCodes.addCode("001000", 12);
            whiteCodes.addCode("0010011", 26);
            whiteCodes.addCode("0010111", 21);
            whiteCodes.addCode("0011000", 28);
            whiteCodes.addCode("0100100", 27);
            whiteCodes.addCode("0100111", 18);
            whiteCodes.addCode("0101000", 24);
            whiteCodes.addCode("0101011", 25);
            whiteCodes.addCode("0000011", 22);
            whiteCodes.addCode("0110111", 256);
            whiteCodes.addCode("0000100", 23);
            whiteCodes.addCode("0001000", 20);
            whiteCodes.addCode("0001100", 19);
            whiteCodes.addCode("00010010", 33);
            whiteCodes.addCode("00010011", 34);
            whiteCodes.addCode("00010100", 35);
            whiteCodes.addCode("00010101", 36);
            whiteCodes.addCode("00010110", 37);
            whiteCodes.addCode("00010111", 38);
            whiteCodes.addCode("00011010", 31);
            whiteCodes.addCode("00011011", 32);
            whiteCodes.addCode("00000010", 29);
            whiteCodes.addCode("00100100", 53);
            whiteCodes.addCode("00100101", 54);
            whiteCodes.addCode("00101000", 39);
            whiteCodes.addCode("00101001", 40);
            whiteCodes.addCode("00101010", 41);
            whiteCodes.addCode("00101011", 42);
            whiteCodes.addCode("00101100", 43);
            whiteCodes.addCode("00101101", 44);
            whiteCodes.addCode("00000011", 30);
            whiteCodes.addCode("00110010", 61);
            whiteCodes.addCode("00110011", 62);
            whiteCodes.addCode("00110100", 63);
            whiteCodes.addCode("00110101", 0);
            whiteCodes.addCode("00110110", 320);
            whiteCodes.addCode("00110111", 384);
            whiteCodes.addCode("00000100", 45);
            whiteCodes.addCode("01001010", 59);
            whiteCodes.addCode("01001011", 60);
            whiteCodes.addCode("00000101", 46);
            whiteCodes.addCode("01010010", 49);
            whiteCodes.addCode("01010011", 50);
            whiteCodes.addCode("01010100", 51);
            whiteCodes.addCode("01010101", 52);
            whiteCodes.addCode("01011000", 55);
            whiteCodes.addCode("01011001", 56);
            whiteCodes.addCode("01011010", 57);
            whiteCodes.addCode("01011011", 58);
            whiteCodes.addCode("01100100", 448);
            whiteCodes.addCode("01100101", 512);
            whiteCodes.addCode("01100111", 640);
            whiteCodes.addCode("01101000", 576);
            whiteCodes.addCode("00001010", 47);
            whiteCodes.addCode("00001011", 48);
            // Patterns made of leading zeros and a final one map to invalidCode, which makes
            // readHorizontal throw.
            whiteCodes.addCode("000000001", invalidCode);
            whiteCodes.addCode("010011000", 1472);
            whiteCodes.addCode("010011001", 1536);
            whiteCodes.addCode("010011010", 1600);
            whiteCodes.addCode("010011011", 1728);
            whiteCodes.addCode("011001100", 704);
            whiteCodes.addCode("011001101", 768);
            whiteCodes.addCode("011010010", 832);
            whiteCodes.addCode("011010011", 896);
            whiteCodes.addCode("011010100", 960);
            whiteCodes.addCode("011010101", 1024);
            whiteCodes.addCode("011010110", 1088);
            whiteCodes.addCode("011010111", 1152);
            whiteCodes.addCode("011011000", 1216);
            whiteCodes.addCode("011011001", 1280);
            whiteCodes.addCode("011011010", 1344);
            whiteCodes.addCode("011011011", 1408);
            whiteCodes.addCode("0000000001", invalidCode);
            whiteCodes.addCode("00000000001", invalidCode);
            // The makeup codes from 1792 to 2560 and the end-of-line and end-of-facsimile patterns
            // are the same in this white table and in the black table below.
            whiteCodes.addCode("00000001000", 1792);
            whiteCodes.addCode("00000001100", 1856);
            whiteCodes.addCode("00000001101", 1920);
            whiteCodes.addCode("000000000000", endOfFaxCode);
            whiteCodes.addCode("000000000001", eolCode);
            whiteCodes.addCode("000000010010", 1984);
            whiteCodes.addCode("000000010011", 2048);
            whiteCodes.addCode("000000010100", 2112);
            whiteCodes.addCode("000000010101", 2176);
            whiteCodes.addCode("000000010110", 2240);
            whiteCodes.addCode("000000010111", 2304);
            whiteCodes.addCode("000000011100", 2368);
            whiteCodes.addCode("000000011101", 2432);
            whiteCodes.addCode("000000011110", 2496);
            whiteCodes.addCode("000000011111", 2560);
            // In the black table, runs of 2 and 3 take only two bits, and longer runs mostly take
            // longer codes.
            blackCodes = new Huffman2();
            blackCodes.addCode("10", 3);
            blackCodes.addCode("11", 2);
            blackCodes.addCode("010", 1);
            blackCodes.addCode("011", 4);
            blackCodes.addCode("0010", 6);
            blackCodes.addCode("0011", 5);
            blackCodes.addCode("00011", 7);
            blackCodes.addCode("000100", 9);
            blackCodes.addCode("000101", 8);
            blackCodes.addCode("0000100", 10);
            blackCodes.addCode("0000101", 11);
            blackCodes.addCode("0000111", 12);
            blackCodes.addCode("00000100", 13);
            blackCodes.addCode("00000111", 14);
            blackCodes.addCode("000000001", invalidCode);
            blackCodes.addCode("000011000", 15);
            blackCodes.addCode("0000000001", invalidCode);
            blackCodes.addCode("0000010111", 16);
            blackCodes.addCode("0000011000", 17);
            blackCodes.addCode("0000110111", 0);
            blackCodes.addCode("0000001000", 18);
            blackCodes.addCode("0000001111", 64);
            blackCodes.addCode("00000000001", invalidCode);
            blackCodes.addCode("00000010111", 24);
            blackCodes.addCode("00000011000", 25);
            blackCodes.addCode("00000101000", 23);
            blackCodes.addCode("00000110111", 22);
            blackCodes.addCode("00001100111", 19);
            blackCodes.addCode("00001101000", 20);
            blackCodes.addCode("00001101100", 21);
            blackCodes.addCode("00000001000", 1792);
            blackCodes.addCode("00000001100", 1856);
            blackCodes.addCode("00000001101", 1920);
            blackCodes.addCode("000000000000", endOfFaxCode);
            blackCodes.addCode("000000000001", eolCode);
            blackCodes.addCode("000000010010", 1984);
            blackCodes.addCode("000000010011", 2048);
            blackCodes.addCode("000000010100", 2112);
            blackCodes.addCode("000000010101", 2176);
            blackCodes.addCode("000000010110", 2240);
            blackCodes.addCode("000000010111", 2304);
            blackCodes.addCode("000000011100", 2368);
            blackCodes.addCode("000000011101", 2432);
            blackCodes.addCode("000000011110", 2496);
            blackCodes.addCode("000000011111", 2560);
            blackCodes.addCode("000000100100", 52);
            blackCodes.addCode("000000100111", 55);
            blackCodes.addCode("000000101000", 56);
            blackCodes.addCode("000000101011", 59);
            blackCodes.addCode("000000101100", 60);
            blackCodes.addCode("000000110011", 320);
            blackCodes.addCode("000000110100", 384);
            blackCodes.addCode("000000110101", 448);
            blackCodes.addCode("000000110111", 53);
            blackCodes.addCode("000000111000", 54);
            blackCodes.addCode("000001010010", 50);
            blackCodes.addCode("000001010011", 51);
            blackCodes.addCode("000001010100", 44);
            blackCodes.addCode("000001010101", 45);
            blackCodes.addCode("000001010110", 46);
            blackCodes.addCode("000001010111", 47);
            blackCodes.addCode("000001011000", 57);
            blackCodes.addCode("000001011001", 58);
            blackCodes.addCode("000001011010", 61);
            blackCodes.addCode("000001011011", 256);
            blackCodes.addCode("000001100100", 48);
            blackCodes.addCode("000001100101", 49);
            blackCodes.addCode("000001100110", 62);
            blackCodes.addCode("000001100111", 63);
            blackCodes.addCode("000001101000", 30);
            blackCodes.addCode("000001101001", 31);
            blackCodes.addCode("000001101010", 32);
            blackCodes.addCode("000001101011", 33);
            blackCodes.addCode("000001101100", 40);
            blackCodes.addCode("000001101101", 41);
            blackCodes.addCode("000011001000", 128);
            blackCodes.addCode("000011001001", 192);
            blackCodes.addCode("000011001010", 26);
            blackCodes.addCode("000011001011", 27);
            blackCodes.addCode("000011001100", 28);
            blackCodes.addCode("000011001101", 29);
            blackCodes.addCode("000011010010", 34);
            blackCodes.addCode("000011010011", 35);
            blackCodes.addCode("000011010100", 36);
            blackCodes.addCode("000011010101", 37);
            blackCodes.addCode("000011010110", 38);
            blackCodes.addCode("000011010111", 39);
            blackCodes.addCode("000011011010", 42);
            blackCodes.addCode("000011011011", 43);
            blackCodes.addCode("0000001001010", 640);
            blackCodes.addCode("0000001001011", 704);
            blackCodes.addCode("0000001001100", 768);
            blackCodes.addCode("0000001001101", 832);
            blackCodes.addCode("0000001010010", 1280);
            blackCodes.addCode("0000001010011", 1344);
            blackCodes.addCode("0000001010100", 1408);
            blackCodes.addCode("0000001010101", 1472);
            blackCodes.addCode("0000001011010", 1536);
            blackCodes.addCode("0000001011011", 1600);
            blackCodes.addCode("0000001100100", 1664);
            blackCodes.addCode("0000001100101", 1728);
            blackCodes.addCode("0000001101100", 512);
            blackCodes.addCode("0000001101101", 576);
            blackCodes.addCode("0000001110010", 896);
            blackCodes.addCode("0000001110011", 960);
            blackCodes.addCode("0000001110100", 1024);
            blackCodes.addCode("0000001110101", 1088);
            blackCodes.addCode("0000001110110", 1152);
            blackCodes.addCode("0000001110111", 1216);
        } catch (NullPointerException e) {
        }
    }
}
