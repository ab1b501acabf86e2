package at.cyveto.elba_common.progress;

/**
 * Exception der Klasse {@link FlatProgressListener}.
 */
public class FlatProgressListenerException extends RuntimeException
{
}
