/*
 * Base for entries that may hold sub-items; by default it has none, is not expandable and has
 * depth 0. Loading the class registers an EntryDescriptor carrying one ExpandImagePropDesc, and
 * reload clears sub-items through resetExpandableItems before the inherited reload runs.
 */
package at.grz.kernel.util;

import at.grz.kernel.AbstractEntryPropDesc;
import at.grz.kernel.BaseEntry;
import at.grz.kernel.EntryDescriptor;
import at.grz.kernel.EntryList;
import at.grz.kernel.EntryManager;
import at.grz.kernel.ExpandImagePropDesc;
import at.grz.kernel.Expandable;

import java.util.List;

public class ExpandableEntry extends BaseEntry
                             implements Expandable
{
   /**
    * Shared by the descriptor registered in the static block below.
    */
   public static final AbstractEntryPropDesc[] propDescs = {new ExpandImagePropDesc()};

   static
   {
      EntryDescriptor xnpDesc;
      xnpDesc = new EntryDescriptor(ExpandableEntry.class);
      xnpDesc.addEntryPropDescs(propDescs);
      EntryManager.addEntryDescriptor(xnpDesc);
   }

   public boolean isExpandable()
   {
      return false;
   }
   public List<?> getExpandableItems()
   {
      return null;
   }
   public int getItemDepth()
   {
      return 0;
   }
   /**
    * Hook for subclasses that hold sub-items; reload calls it before reloading.
    */
   public void resetExpandableItems() {}

   public void reload(Object conn)
   {
      reload(conn, (EntryList)null);
   }
   public void reload(Object conn, EntryList<?> targetlist)
   {
      // Sub-Items zurücksetzen, bevor neu geladen wird
      resetExpandableItems();

      super.reload(conn);
   }
}
