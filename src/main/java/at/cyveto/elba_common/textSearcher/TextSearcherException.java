/*
 * Unchecked exception without message or cause, caught by TextSearcher's hasNext, remove and
 * addResult.
 */
package at.cyveto.elba_common.textSearcher;

public class TextSearcherException extends RuntimeException
{
}
