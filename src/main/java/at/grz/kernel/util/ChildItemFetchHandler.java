/*
 * Fetch callback that links each fetched object to one parent by calling setParentEntry on it;
 * finish does nothing.
 */
package at.grz.kernel.util;

import at.grz.kernel.Expandable;
import at.grz.kernel.ExpandableChild;
import at.grz.kernel.persistence.FetchHandler;

import java.util.List;

public class ChildItemFetchHandler implements FetchHandler
{
   protected Object parentObj=null;
   public ChildItemFetchHandler(Object parentObj_)
   {
      parentObj = parentObj_;
   }
   public void setParentObject(Object parentObj_)
   {
      parentObj = parentObj_;
   }
   /**
    * The fetched object must be an ExpandableChild and a non-null parent must be an Expandable, or
    * the casts throw ClassCastException.
    */
   public boolean handleObject(List<?> globalFetchList, Object obj)
   {
      ((ExpandableChild)obj).setParentEntry((Expandable)parentObj);
      return true;
   }
   public void finish(List<?> globalFetchList)
   {

   }
}
