/*
 * An Entry that can also hand out an EntryDescriptor through one getter.
 */
package at.grz.kernel.persistence;

import at.grz.kernel.Entry;
import at.grz.kernel.EntryDescriptor;

public interface EntryDescriptorProvider extends Entry
{
    public abstract EntryDescriptor getEntryDescriptor();
}
