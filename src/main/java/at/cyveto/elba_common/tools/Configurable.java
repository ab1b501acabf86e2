package at.cyveto.elba_common.tools;

/**
 * Interface for configuration of objects, to be able to
 * separately configure them than in the constructor,
 * but make it known to outside.
 * 
 */
public interface Configurable
{
	/**
	 * configure object
	 * 
	 * @param configObject
	 */
	void configure(Object... configObject);
}
