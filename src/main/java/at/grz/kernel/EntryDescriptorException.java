/*
 * Unchecked exception named after EntryDescriptor; it adds no state or constructors.
 */
package at.grz.kernel;

public class EntryDescriptorException extends RuntimeException {
}
