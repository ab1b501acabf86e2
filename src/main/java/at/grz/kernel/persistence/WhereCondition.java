/*
 * Groups WhereItems into one condition. Child parameters are collected in insertion order, and the
 * rendered child texts are joined with single spaces, optionally wrapped in brackets.
 */
package at.grz.kernel.persistence;

import at.grz.kernel.EntryDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WhereCondition extends WhereItem
{
   private final List<WhereItem> items = new ArrayList<WhereItem>();
   private boolean useBrackets = false;

   public WhereCondition()
   {
      this(false);
   }
   public WhereCondition(boolean useBrackets_)
   {
      this.useBrackets = useBrackets_;
   }
   /**
    * Returns this so calls can be chained.
    */
   public WhereCondition addCondition(WhereItem item)
   {
      items.add(item);
      return this;
   }

   public void addToStatementParams(Map<String, ?> params)
   {
      for (int i=0; i<items.size(); i++)
         items.get(i).addToStatementParams(params);
   }
   
   public String generateSyntax(JDBCStatement stmt, JDBCSyntaxPrinter printer, EntryDescriptor entryDesc)
   {
      StringBuilder sb = new StringBuilder(128);
      
      if (useBrackets)
         sb.append("(");
      // Example: children rendering A = 1 and B = 2 with brackets give (A = 1 B = 2); with no
      // children the result is () or an empty string.
      for (int i=0; i<items.size(); i++)
      {
         WhereItem item;
         item = items.get(i);
         if (i > 0)
            sb.append(" ");
         sb.append(item.generateSyntax(stmt, printer, entryDesc));
      }
      if (useBrackets)
         sb.append(")");
      return sb.toString();
   }
   /**
    * True once at least one child was added.
    */
   public boolean isUsed()
   {
      return !items.isEmpty();
   }
}
