/*
 * Expandable entry with a parent link, from which its depth and root status are derived. Loading
 * the class registers a ChildEntryDescriptor that keeps property names unchanged and names
 * ExpandableEntry as the described parent class.
 */
package at.grz.kernel.util;

import at.grz.kernel.ChildEntryDescriptor;
import at.grz.kernel.EntryManager;
import at.grz.kernel.Expandable;
import at.grz.kernel.ExpandableChild;

public class ExpandableChildEntry extends ExpandableEntry
						      implements ExpandableChild
{
   protected Expandable parentEntry = null;

   static
   {
      ChildEntryDescriptor cde = new ChildEntryDescriptor(ExpandableChildEntry.class)
      {
         public String getRemappedPropertyName(String propName)
         {
            return propName;
         }
      };
      cde .setDescribedParentClass(ExpandableEntry.class);
      EntryManager.addEntryDescriptor(cde);
   }

   public void setParentEntry(Expandable parent)
   {
      this.parentEntry = parent;
   }
   public Expandable getParentEntry()
   {
      return parentEntry;
   }
   // Tiefe = Tiefe des Parents + 1, ohne Parent 0
   public int getItemDepth()
   {
      // Example: a child of a plain ExpandableEntry gets 1 + 0 = 1, and that child's own child
      // gets 2.
      return (parentEntry==null) ? 0 : (1 + parentEntry.getItemDepth());
   }
   
   public boolean isRootEntry()
   {
      return parentEntry == null;
   }
}
