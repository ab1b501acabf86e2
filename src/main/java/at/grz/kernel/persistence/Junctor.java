/*
 * A WhereItem whose SQL is exactly its constructor text; it adds no statement parameters, and
 * toString returns the same text.
 */
package at.grz.kernel.persistence;

import at.grz.kernel.EntryDescriptor;

public class Junctor extends WhereItem
{
	protected String value = null;
	
    public Junctor(String junctor)
    {   this.value = junctor;
    }
    
	@Override
	public String generateSyntax(JDBCStatement stmt, JDBCSyntaxPrinter statementPrinter, EntryDescriptor entryDescriptor)
	{	return value;
	}
	
    @Override
    public String toString()
    {   return this.value;
    }
}
