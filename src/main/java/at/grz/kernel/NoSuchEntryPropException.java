/*
 * Unchecked exception whose message names the missing property and the class whose descriptor
 * lacks it.
 */
package at.grz.kernel;

public class NoSuchEntryPropException extends RuntimeException {

	public NoSuchEntryPropException(String propName, Class<?> objClass) {
		super("EntryPropDesc for " + propName +    //$NON-NLS-1$
				" not found in EntyDescriptor for class "   //$NON-NLS-1$
				+ objClass.getName());
	}
}
