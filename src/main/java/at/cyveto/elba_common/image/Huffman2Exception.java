/*
 * Unchecked exception type with no members of its own.
 */
package at.cyveto.elba_common.image;

public class Huffman2Exception extends RuntimeException {

}
