/*
 * Defines positional reads of single bytes, byte ranges and bit streams, on which IndexedAccessor
 * builds its multi-byte values.
 */
package at.cyveto.elba_common.image;

public interface RandomAccessor {

    class ArrayOutOfBoundsException extends RuntimeException { }

    int readByte(int pos);

    int readUnsignedByte(int pos);

    byte[] readBytes(final int pos, final int count);

    BitStream readBits(int pos, int bitCount, boolean cheat);

}
