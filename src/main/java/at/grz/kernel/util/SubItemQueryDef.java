/*
 * Query definition for loading the children of one parent. Property descriptors for the parameter
 * properties are resolved once from the parent class, and getItems binds their current values on
 * the given parent before running the select.
 */
package at.grz.kernel.util;

import at.grz.kernel.AbstractEntryPropDesc;
import at.grz.kernel.EntryDescriptor;
import at.grz.kernel.EntryManager;
import at.grz.kernel.persistence.FetchHandler;
import at.grz.kernel.persistence.JDBCHandler;
import at.grz.kernel.persistence.PersistenceManager;
import at.grz.kernel.persistence.QueryDef;
import at.grz.kernel.persistence.WhereItem;

import java.util.List;

public class SubItemQueryDef extends QueryDef
{
   protected AbstractEntryPropDesc[] paramDescs;
   protected JDBCHandler.StmtId stmtId;

   public SubItemQueryDef(Class<?> parentClass_, String whereCondition, Class<?> itemClass_, String[] paramProps, JDBCHandler.StmtId stmtId_)
   {
      super(itemClass_, whereCondition);
      // The statement id may be replaced later through setStmtId.
      stmtId = stmtId_;

      EntryDescriptor ed = EntryManager.getEntryDescriptorFor(parentClass_);
      paramDescs = new AbstractEntryPropDesc[paramProps.length];
      // Descriptors keep the order of paramProps.
      for (int i=0; i<paramProps.length; i++)
         paramDescs[i] = ed.getEntryPropDesc(paramProps[i]);
   }
   protected Object[][] getParameter(Object parentItem)
   {
      Object[][] params = null;
      params = new Object[paramDescs.length][];
      for (int i=0; i<params.length; i++)
      {
         params[i] = new Object[2];
         // Each pair is the descriptor's name and the parent's value for that property.
         params[i][0] = paramDescs[i].getName();
         params[i][1] = paramDescs[i].getProperty(parentItem);
      }
      return params;
   }
   public void setStmtId(JDBCHandler.StmtId stmtId_)
   {
      stmtId = stmtId_;
   }
   public JDBCHandler.StmtId getStmtId()
   {
      return stmtId;
   }
   /**
    * Each call overwrites this instance's where condition and parameters, then selects with the
    * stored statement id.
    */
   public List<?> getItems(Object conn, Object parentItem, WhereItem whereItem, FetchHandler dontCare)
   {
      setWhereCondition(whereItem);
      setParams(PersistenceManager.getArrayFromHash(getParameter(parentItem)));

      return PersistenceManager.select(conn, this, stmtId, dontCare, parentItem);
   }
}
