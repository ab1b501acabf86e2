/*
 * Entry that keeps a reference to its Expandable parent and reports itself as a non-root entry.
 */
package at.grz.kernel.util;

import at.grz.kernel.BaseEntry;
import at.grz.kernel.Expandable;
import at.grz.kernel.ExpandableChild;

public class ChildEntry extends BaseEntry
implements ExpandableChild
{
    protected Expandable parentEntry = null;

    public void setParentEntry(Expandable parent)
    {
        this.parentEntry = parent;
    }
    public Expandable getParentEntry()
    {
        return parentEntry;
    }
    /**
     * Returns false even when no parent is set.
     */
    public boolean isRootEntry()
    {
        return false;
    }
}
