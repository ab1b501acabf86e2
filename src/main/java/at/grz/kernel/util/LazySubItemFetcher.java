/*
 * Lazy sub-item loader that reaches the parent's item list by reflection. From the property name
 * it looks up a setter taking List and a getter named with an Intern suffix that must return List.
 * The lookups happen once, in the constructor, and any failure there becomes a DevelopmentError.
 */
package at.grz.kernel.util;

import at.grz.kernel.DevelopmentError;
import at.grz.kernel.KernelException;
import at.cyveto.elb_base.BaseConstants;

import java.lang.reflect.Method;
import java.util.List;

import org.apache.log4j.Logger;

public class LazySubItemFetcher extends LSFBase
{
   private static final Logger LOGGER = Logger.getLogger(LazySubItemFetcher.class);

   protected Method getMethod = null;
   protected Method setMethod = null;
   protected String itemProperty = null;

   public LazySubItemFetcher(Class<?> parentItemClass_, String itemProperty_)
   {
      super(parentItemClass_);
      itemProperty = itemProperty_;
      try
      {
         initialize();
      }
      catch (Exception e)
      {
         throw new DevelopmentError(e);
      }
   }

   protected void initialize() throws Exception
   {
      // Example: itemProperty orders gives Orders, so setOrders(List) and getOrdersIntern() are
      // looked up; an empty or null name fails here and is wrapped in DevelopmentError.
      String methodNameSetUpper = itemProperty.substring(0, 1).toUpperCase() + itemProperty.substring(1);

      Class[] newParmTypes = new Class[] {List.class};
      
      // erwartet set<Property>(List) und get<Property>Intern()
      try
      {
         // Class.getMethod finds only public methods, inherited ones included.
         setMethod = parentItemClass.getMethod("set" + methodNameSetUpper, newParmTypes);
      }
      catch (NoSuchMethodException nsme)
      {
         LOGGER.error("method set" + methodNameSetUpper + "(List param) not found in class " +
                      parentItemClass.getName());
         throw nsme;
      }

      newParmTypes = BaseConstants.EMPTY_CLASS_ARRAY;
      try
      {
         getMethod = parentItemClass.getMethod("get"+ methodNameSetUpper +"Intern", newParmTypes);
      }
      catch (NoSuchMethodException nsme)
      {
         LOGGER.error("method List get" + methodNameSetUpper + "Intern() not found in class " +
                      parentItemClass.getName());
         throw nsme;
      }

      // Compares Class objects, so a getter declared to return ArrayList or another List subtype
      // is rejected.
      if (getMethod.getReturnType() != List.class)
         throw new KernelException("invalid return type of method get" + methodNameSetUpper + "()");
   }

   protected List<?> getCurrentContents(Object parentItemInstance)
   {
      Object item = null;

      item = null;

      try
      {
         // A failed invoke is logged and null is returned, which checkContents reads as not yet
         // loaded, so it runs a query.
         item = getMethod.invoke(parentItemInstance, BaseConstants.EMPTY_OBJECT_ARRAY);
      }
      catch (Exception e)
      {
         LOGGER.error("trace of getCurrentContents", e);
      }

      return (List)item;
   }

   protected void setCurrentContents(Object parentItemInstance, List<?> contents)
   {
      try
      {
         // Failures are logged, not rethrown.
         setMethod.invoke(parentItemInstance, new Object[] {contents});
      }
      catch (Exception e)
      {
         LOGGER.error("trace of setCurrentContents", e);
      }
   }    
}
