/*
 * Loads a parent's sub-item list on demand. setStatementData must run first: it builds the query
 * and resolves each parameter name to a property descriptor of the parent class. checkContents
 * then queries only when the parent's current list is null, binding the named parent properties as
 * parameters. Subclasses decide where the list lives through getCurrentContents and
 * setCurrentContents.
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

public abstract class LSFBase
{
   protected QueryDef query = null;

   protected Class<?> parentItemClass = null;
   protected String[] params = null;

   protected AbstractEntryPropDesc[] paramDescs = null;
   protected JDBCHandler.StmtId stmtId = null;

   protected boolean disposeLastContents = false;
   /**
    * Parent handled by the previous checkContents call; used to dispose of its list when a
    * different parent comes in.
    */
   protected Object lastInstance = null;

   public LSFBase(Class<?> parentItemClass_)
   {
      parentItemClass = parentItemClass_;
   }

   public void setStatementData(String syntaxWithoutParamNames,
                                Class<?> subItemClass,
                                String[] params_,
                                JDBCHandler.StmtId stmtId_)
   {
      query = new QueryDef(subItemClass, syntaxWithoutParamNames);

      params = params_;
      this.stmtId = stmtId_;

      // One descriptor per parameter name, in the same order, so getParameter can pair them by
      // index.
      paramDescs = new AbstractEntryPropDesc[params.length];

      EntryDescriptor ed = EntryManager.getEntryDescriptorFor(parentItemClass);

      for (int i=0; i<params.length; i++)
         paramDescs[i] = ed.getEntryPropDesc(params[i]);
   }

   public void setDisposeLastContents(boolean doIt)
   {
      disposeLastContents = doIt;
   }

   protected abstract List<?> getCurrentContents(Object parentItemInstance);
   protected abstract void setCurrentContents(Object parentItemInstance, List<?> contents);

   protected Object[][] getParameter(Object parentItemInstance)
   {
      // Builds name/value pairs; for example, params {id} on a parent whose id is 7 give {{id,
      // 7}}.
      Object[][] params_ = new Object[params.length][];
      for (int i=0; i<params_.length; i++)
      {
         params_[i] = new Object[2];
         params_[i][0] = params[i];
         params_[i][1] = paramDescs[i].getProperty(parentItemInstance);
      }
      return params_;
   }

   public void checkContents(Object conn, Object parentItemInstance, WhereItem whereCond, FetchHandler dontCare)
   {
            // Switching parents clears the old parent's list only if disposeLastContents was set;
            // repeated calls for the same parent keep it.
            if (parentItemInstance != lastInstance)
            {
		       if ((lastInstance != null) && disposeLastContents)
		          setCurrentContents(lastInstance, null);
            }

            // prüfen ob liste noch nicht geladen ist
            if (getCurrentContents(parentItemInstance) == null)
            {
               // The shared query is reset with this call's condition and parameters each time a
               // load is needed.
               query.setWhereCondition(whereCond);
               query.setParams(PersistenceManager.getArrayFromHash(getParameter(parentItemInstance)));

               setCurrentContents(parentItemInstance, 
                                  PersistenceManager.select(conn, query, stmtId, dontCare, parentItemInstance));
            }

      lastInstance = parentItemInstance;
   }
}
