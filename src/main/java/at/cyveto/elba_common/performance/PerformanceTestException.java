package at.cyveto.elba_common.performance;

/**
 * Exception der Klasse {@link PerformanceTest}.
 */
public class PerformanceTestException extends RuntimeException
{
}
