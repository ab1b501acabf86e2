/*
 * Unchecked exception type that many TiffFile methods catch, returning null or zero instead.
 */
package at.cyveto.elba_common.image;

public class TiffFileNullPointerException extends RuntimeException {}
