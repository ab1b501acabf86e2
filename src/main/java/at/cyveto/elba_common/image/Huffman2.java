/*
 * Replaces the trie with a lookup table: addCode only records each code and the longest length,
 * and the first decode builds a table of 2^maxCodeLength slots in which a code fills every slot
 * starting with its bits. Decode then peeks maxCodeLength bits, indexes the table and skips only
 * the matched code's length. All codes must be added before the first decode, since the entry list
 * is dropped once the table is built.
 */
package at.cyveto.elba_common.image;

import java.util.ArrayList;
import java.util.List;

public final class Huffman2 extends Huffman {

    /**
     * Packs the code string into an int high bit first, so "101" becomes 5 with length 3.
     */
    private static final class Node {

        private int code;

        private int value = -1;

        private final int length;

        private Node(String code, int value) {
            this.value = value;
            this.length = code.length();

            for (int i = 0; i < code.length(); i++) {
                this.code <<= 1;
                if (code.charAt(i) == '1') {
                    this.code++;
                }
            }
        }

        private final int getLength() {
            return length;
        }

        private final int getCode() {
            return code;
        }
    }

    /**
     * Width of the table index; readBits limits it to 16.
     */
    private int maxCodeLength;

    private Node[] table;

    private List<Node> entries = new ArrayList<Node>();

    private boolean built;

    /*
     * (non-Javadoc)
     * 
     * @see at.cyveto.elba_common.image.Huffman#addCode(java.lang.String, int)
     */

    @Override
    public void addCode(String path, int value) {

        try {
            if (value == -1)
                throw new IllegalArgumentException("Value -1 not allowed");

            // Duplicate or overlapping codes are not rejected here; in buildTable a later entry
            // overwrites the slots of an earlier one.
            entries.add(new Node(path, value));

            maxCodeLength = Math.max(maxCodeLength, path.length());
        }

        catch (Huffman2Exception exception) {
        } // end catch (Huffman2Exception exception)
    }

    /*
     * (non-Javadoc)
     * 
     * @see at.cyveto.elba_common.image.Huffman#decode(at.cyveto.elba_common.image.BitStream)
     */

    @Override
    public int decode(BitStream bs) {
        if (!built) {
            buildTable();
            built = true;
        }

        // At end of stream -1, as in Huffman; readBits alone would read zeros there.
        int startPos = bs.getBitPosition();
        if (bs.readBit() == -1)
            return -1;
        bs.seekToBit(startPos);

        // Shorter codes are followed by extra bits that only pick a slot, and near the end missing
        // bits read as zero.
        int bits = bs.readBits(maxCodeLength);

        Node node = table[bits];

        if (node == null)
            throw new IllegalStateException("Unknown TAG " + bits);

        // Advances by the code's real length, not by maxCodeLength.
        bs.skipBits(node.getLength());

        return node.value;
    }

    private final void buildTable() {
        table = new Node[1 << maxCodeLength];

        for (int i = 0; i < entries.size(); i++) {
            Node node = entries.get(i);

            // With maxCodeLength 3, code "10" gives count 2 and start 4, filling slots 4 and 5.
            int count = 1 << (maxCodeLength - node.getLength());
            int start = node.getCode() << (maxCodeLength - node.getLength());

            for (int j = 0; j < count; j++)
                table[start + j] = node;
        }

        // The list is not needed once the table exists.
        entries = null;
    }
}
