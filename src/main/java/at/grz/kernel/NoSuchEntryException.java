/*
 * Thrown by EntryManager.getEntryDescriptorFor when a class has no descriptor.
 */
package at.grz.kernel;

public class NoSuchEntryException  extends RuntimeException {

	public NoSuchEntryException(Class<?> searchClass) {
		super("No entry descriptor found for class " +  //$NON-NLS-1$
				 searchClass.getName());
	}
}
