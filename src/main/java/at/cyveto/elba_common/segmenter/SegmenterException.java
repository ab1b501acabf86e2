/*
 * Unchecked exception that Segmenter's streams and list classes catch and ignore, or turn into
 * null or 0.
 */
package at.cyveto.elba_common.segmenter;

public class SegmenterException extends RuntimeException
{
}
