/*
 * Unchecked exception that SegmentReader.Stub's read turns into a zero count.
 */
package at.cyveto.elba_common.segmenter;

public class SegmentReaderException extends RuntimeException
{
}
