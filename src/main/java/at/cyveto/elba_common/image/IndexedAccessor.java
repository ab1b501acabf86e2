/*
 * Wraps a RandomAccessor and builds 16- and 32-bit integers from consecutive bytes in the byte
 * order chosen at construction. Each read catches ParseException and returns a neutral result
 * instead: 0 for numbers, and null for byte arrays and bit streams.
 */
package at.cyveto.elba_common.image;

public final class IndexedAccessor {

    public static class ParseException extends RuntimeException { }

    private final RandomAccessor accessor;
    /**
     * When true, the byte at the lower position is the least significant in readShort and readInt.
     */
    private final boolean littleEndian;

    public IndexedAccessor(final RandomAccessor accessor, final boolean littleEndian) {
        this.accessor = accessor;
        this.littleEndian = littleEndian;
    }

    public final int readByte(final int pos) {
        try {
            return accessor.readByte(pos);
        } catch (final ParseException e) {
            return 0;
        }
    }

    /**
     * Combines two unsigned bytes into a value from 0 to 65535, which is never negative. With
     * littleEndian the byte at pos is the low one, so the bytes 0x34, 0x12 give 0x1234 (4660).
     */
    public final int readShort(final int pos) {
        try {
            final int b0 = accessor.readUnsignedByte(pos);
            final int b1 = accessor.readUnsignedByte(pos + 1);
            if (littleEndian) {
                return (b1 << 8) + b0;
            } else {
                return (b0 << 8) + b1;
            }
        } catch (final ParseException e) {
            return 0;
        }
    }

    /**
     * Assembles four unsigned bytes into a signed int. If the most significant byte (b3 when
     * littleEndian, otherwise b0) is 0x80 or more, the shift by 24 sets the sign bit and the
     * result is negative.
     */
    public final int readInt(final int pos) {
        try {
            final int b0 = accessor.readUnsignedByte(pos);
            final int b1 = accessor.readUnsignedByte(pos + 1);
            final int b2 = accessor.readUnsignedByte(pos + 2);
            final int b3 = accessor.readUnsignedByte(pos + 3);
            if (littleEndian) {
                return (b3 << 24) + (b2 << 16) + (b1 << 8) + b0;
            } else {
                return (b0 << 24) + (b1 << 16) + (b2 << 8) + b3;
            }
        } catch (final ParseException e) {
            return 0;
        }
    }

    public final byte[] readBytes(final int pos, final int count) {
        try {
            return accessor.readBytes(pos, count);
        } catch (final ParseException e) {
            return null;
        }
    }

    public final BitStream readBits(final int pos, final int bitCount, final boolean cheat) {
        try {
            return accessor.readBits(pos, bitCount, cheat);
        } catch (final ParseException e) {
            return null;
        }
    }
}
