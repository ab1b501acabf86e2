package at.cyveto.elba_common.tools;

/**
 * Runtime exception caught in {@link CommonVersionInfo} class.
 * 
 */
public class CommonVersionInfoException extends RuntimeException
{
}
