package at.cyveto.elba_common.progress;

/**
 * Exception der Klasse {@link StepProgressListener}.
 */
public class StepProgressListenerException extends RuntimeException
{
}
