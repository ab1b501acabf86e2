/*
 * Base of the where-clause tree: each node renders its SQL text and may add named parameters to
 * the statement's map.
 */
package at.grz.kernel.persistence;

import at.grz.kernel.EntryDescriptor;

import java.util.Map;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;

// ------------- class WhereItem -----------------------------------------------
public abstract class WhereItem
{
   /**
    * By default a node contributes no parameters.
    */
   public void addToStatementParams(Map<String, ?> params) {}
   public abstract String generateSyntax(JDBCStatement stmt, JDBCSyntaxPrinter printer, EntryDescriptor entryDesc);
   public String toString()
   {

      return new ReflectionToStringBuilder(this).toString();
   }


}
