/*
 * Property access that reads through to the parent entry's properties and ignores writes.
 */
package at.grz.kernel.util;

import at.grz.kernel.PropertySupport;

public class ChildPropertySupport extends ChildEntry
implements PropertySupport
{
    public Object getProperty(int elementIndx)
    {
        // Returns null without a parent; a parent that is set must implement PropertySupport.
        return (parentEntry!=null) ? ((PropertySupport)parentEntry).getProperty(elementIndx) : null;
    }
    public Object setProperty(int elementIndx, Object value)
    {
        // Werte werden nicht gesetzt
        return this;
    }
}
