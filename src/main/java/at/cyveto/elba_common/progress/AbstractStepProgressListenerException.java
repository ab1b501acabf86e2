package at.cyveto.elba_common.progress;

/**
 * Exception der Klasse {@link AbstractStepProgressListener}.
 */
public class AbstractStepProgressListenerException extends RuntimeException
{
}
