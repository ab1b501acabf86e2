/*
 * Reads bits from a region of a byte array, taking each byte's bits high to low or, with lsbFirst,
 * low to high. The cursor is bytePos plus bitPos: readBit consumes a bit, readBits only peeks, and
 * skipBits or seekToBit move it, so table decoders pair readBits with skipBits.
 */
package at.cyveto.elba_common.image;

public final class BitStream {

    private static final int[] msbMasks = { 0x80, 0x40, 0x20, 0x10, 0x08, 0x04,
            0x02, 0x01 };

    private static final int[] lsbMasks = { 0x01, 0x02, 0x04, 0x08, 0x10, 0x20,
            0x40, 0x80 };

    /**
     * Entry n keeps the low n bits, so readBits handles n from 0 to 16.
     */
    private static final int[] lowBitMasks = { 0x0000, 0x0001, 0x0003, 0x0007,
            0x000F, 0x001F, 0x003F, 0x007F, 0x00FF, 0x01FF, 0x03FF, 0x07FF,
            0x0FFF, 0x1FFF, 0x3FFF, 0x7FFF, 0xFFFF };

    /**
     * Bit-reversed copy of every byte, so lsbFirst reads reuse the high-to-low extraction in
     * readBits.
     */
    private static final int[] reverseByteTable;

    static {
        reverseByteTable = new int[256];

        for (int i = 0; i < 256; i++)
            reverseByteTable[i] = reverseBits(i);
    }

    /**
     * Tests bits lowest first while shifting left, so 0x06 becomes 0x60.
     */
    private static int reverseBits(int n) {
        int result = 0;

        for (int i = 0; i < 8; i++) {
            result <<= 1;
            if ((n & lsbMasks[i]) != 0)
                result++;
        }

        return result;
    }

    private final byte[] data;

    private final int endOffset;

    private int bytePos;

    private int bitPos;

    private final int[] masks;

    private final boolean lsbFirst;

    public BitStream(byte[] data, boolean lsbFirst) {
        this(data, 0, data.length, lsbFirst);
    }

    public BitStream(byte[] data, int offset, int length, boolean lsbFirst) {
        this.data = data;
        this.bytePos = offset;
        this.endOffset = offset + length;
        this.masks = lsbFirst ? lsbMasks : msbMasks;
        this.lsbFirst = lsbFirst;
    }

    public int readBit() {
        if (bytePos >= endOffset)
            return -1;

        int result = ((masks[bitPos] & data[bytePos]) != 0) ? 1 : 0;

        bitPos++;
        if (bitPos == 8) {
            bitPos = 0;
            bytePos++;
        }

        return result;
    }

    /**
     * Absolute index counted from data[0], not from offset; 19 gives byte 2, bit 3.
     */
    public void seekToBit(int bitPosition) {
        bytePos = bitPosition / 8;
        bitPos = bitPosition % 8;
    }

    public int readBits(int n) {
        if (bytePos >= endOffset)
            return 0;

        int result = 0;

        int b0 = data[bytePos] & 0xff;
        // Bytes at or past endOffset are read as zero.
        int b1 = bytePos + 1 >= endOffset ? 0 : (data[bytePos + 1] & 0xff);
        int b2 = bytePos + 2 >= endOffset ? 0 : (data[bytePos + 2] & 0xff);

        if (lsbFirst) {
            b0 = reverseByteTable[b0];
            b1 = reverseByteTable[b1];
            b2 = reverseByteTable[b2];
        }

        result = (b0 << 16) + (b1 << 8) + b2;

        // With bitPos 3 and n 5 the shift is 16, leaving bits 3 to 7 of the first byte.
        result >>= 24 - bitPos - n;
        result &= lowBitMasks[n];

        return result;
    }

    /**
     * No endOffset check; past it readBit returns -1.
     */
    public void skipBits(int n) {
        bitPos += n;
        bytePos += (bitPos / 8);
        bitPos %= 8;
    }

    public int getBitPosition() {
        return (bytePos << 3) + bitPos;
    }

    /**
     * Counts the whole array, ignoring offset and length.
     */
    public int getBitLength() {
        return data.length << 3;
    }
}
