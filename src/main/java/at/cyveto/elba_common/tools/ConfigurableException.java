package at.cyveto.elba_common.tools;

/**
 * Runtime exception related to the {@link Configurable} interface.
 * 
 */
public class ConfigurableException extends RuntimeException
{
}
