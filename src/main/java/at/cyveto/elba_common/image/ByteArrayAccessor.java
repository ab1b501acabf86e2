/*
 * Gives random read access to an in-memory byte array at absolute offsets, keeping no state
 * besides the array.
 */
package at.cyveto.elba_common.image;

public final class ByteArrayAccessor implements RandomAccessor {

    private final byte[] data;

    public ByteArrayAccessor(byte[] data) {
        this.data = data;
    }

    @Override
    public int readUnsignedByte(int offset) {
        // Java bytes are signed, so adding 0x100 maps -1 to 255.
        int x = data[offset];

        if (x < 0)
            x += 0x100;

        return x;
    }

    @Override
    public int readByte(int offset) {
        // Offsets past the end yield 0 instead of indexing the array.
        if (data.length > offset)
            return readUnsignedByte(offset);
        else
            return 0;
    }

    @Override
    public byte[] readBytes(int offset, int count) {
        byte[] result = new byte[count];

        System.arraycopy(data, offset, result, 0, count);

        return result;
    }

    @Override
    public BitStream readBits(int offset, int count, boolean lsbFirst) {
        // The stream reads the same array that this accessor holds.
        return new BitStream(data, offset, count, lsbFirst);
    }
}
