package at.cyveto.elba_common.tools;

/**
 * Runtime exception caught in {@link CommonRegistry} class.
 * 
 */
public class CommonRegistryException extends RuntimeException
{
}
