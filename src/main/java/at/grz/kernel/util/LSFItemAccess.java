package at.grz.kernel.util;

import java.util.List;

/**
 * LSFBase treats a null list as not loaded and may store null.
 */
public interface LSFItemAccess
{
   // liest bzw. setzt die Item-Liste eines Parent-Items
   List<?> getItemList(Object parentItem);
   void setItemList(Object parentItem, List<?> itemList);
}
