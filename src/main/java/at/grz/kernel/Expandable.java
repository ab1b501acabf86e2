/*
 * Implemented by entries that can report child items and their depth.
 */
package at.grz.kernel;

import java.util.List;

public interface Expandable {
	boolean isExpandable();
	List<?> getExpandableItems();
	int getItemDepth();
}
