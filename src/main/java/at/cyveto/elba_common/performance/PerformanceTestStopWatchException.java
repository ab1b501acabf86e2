/*
 * Unchecked exception with no members, named in the stopwatch class's catch blocks.
 */
package at.cyveto.elba_common.performance;

public class PerformanceTestStopWatchException extends RuntimeException
{
}
