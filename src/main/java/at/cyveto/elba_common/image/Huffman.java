/*
 * Decodes prefix codes with a binary trie: addCode walks or creates one child per '0' or '1'
 * character and stores the value at the last node, and decode follows bits from a BitStream until
 * it reaches a node holding a value. A value of -1 marks nodes without one.
 */
package at.cyveto.elba_common.image;

public class Huffman {

    private final Node root = new Node();

    private static final class Node {
        private Node zeroChild;

        private Node oneChild;

        private int value = -1;
    }

    public void addCode(String path, int value) {
        Node node = root;

        if (value == -1)
            throw new IllegalArgumentException("Value -1 not allowed");

        // Any character other than '0' is taken as a 1 bit.
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);

            if (c == '0') {
                if (node.zeroChild == null)
                    node.zeroChild = new Node();

                node = node.zeroChild;
            } else {
                if (node.oneChild == null)
                    node.oneChild = new Node();

                node = node.oneChild;
            }
        }

        // Adding the same path twice is rejected.
        if (node.value != -1)
            throw new IllegalArgumentException("Key already set");

        node.value = value;
    }

    /**
     * With codes "0" for 5 and "10" for 7, bits 1 then 0 return 7.
     */
    public int decode(BitStream bs) {
        int startPos = bs.getBitPosition();

        Node node = root;

        for (;;) {
            int n = bs.readBit();

            // Ending at a code boundary returns -1; ending mid-code throws, and both restore the
            // start position.
            if (n == -1) {
                bs.seekToBit(startPos);

                if (node != root)
                    throw new IllegalStateException("Unexpected end");

                return -1;
            }

            if (n == 0) {
                node = node.zeroChild;
            } else {
                node = node.oneChild;
            }

            if (node == null) {
                bs.seekToBit(startPos);
                throw new IllegalStateException("Unknown TAG");
            }

            if (node.value != -1)
                return node.value;
        }
    }
}
