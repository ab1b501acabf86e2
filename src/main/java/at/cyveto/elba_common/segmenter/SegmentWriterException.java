/*
 * Unchecked exception that SegmentWriter.Stub's write(byte[]) and close catch and ignore.
 */
package at.cyveto.elba_common.segmenter;

public class SegmentWriterException extends RuntimeException
{
}
