/*
 * Lazy sub-item loader that stores and fetches the parent's item list through a caller-supplied
 * LSFItemAccess.
 */
package at.grz.kernel.util;

import java.util.List;

public class InterfaceAccessLSF extends LSFBase
{
   protected LSFItemAccess itemAccess = null;

   public InterfaceAccessLSF(Class<?> parentItemClass, LSFItemAccess itmAcc)
   {
      super(parentItemClass);

      this.itemAccess = itmAcc;
      // A null accessor is rejected at construction, so the two content methods never see null.
      if (this.itemAccess == null)
         throw new NullPointerException("itemAccess interface must be a nut null value");
   }

   protected List<?> getCurrentContents(Object parentItemInstance)
   {
      return itemAccess.getItemList(parentItemInstance);
   }
   protected void setCurrentContents(Object parentItemInstance, List<?> contents)
   {
      itemAccess.setItemList(parentItemInstance, contents);
   }
}
