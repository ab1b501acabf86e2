/*
 * Child entry linked to an Expandable parent; EntryManager expects ChildEntryDescriptor.
 */
package at.grz.kernel;

public interface ExpandableChild  {
	void setParentEntry(Expandable parent);
	Expandable getParentEntry();
	boolean isRootEntry();
}
