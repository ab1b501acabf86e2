/*
 * A where condition of the form "item operator ?" whose value is bound as a statement parameter.
 * addToStatementParams puts the value into the parameter table under paramName. generateSyntax
 * creates a binder for the value, names it paramName, appends it to the statement's parameters and
 * returns the SQL fragment.
 */
package at.grz.kernel.persistence;

import at.grz.kernel.EntryDescriptor;

import java.util.Map;

public class NonResultItemCondition extends WhereItem
{   protected String itemName = null;
    protected String operator = null;
    protected Object value = null;
    protected String paramName = null;
    
    public NonResultItemCondition(String itemName, String operator, Object value)
    {   this.itemName = itemName;
        this.operator = operator;
        this.value = value;
        // Without an explicit parameter name, the item name is used.
        this.paramName = this.itemName;
    }
    
    public NonResultItemCondition(String itemName, String operator, Object value, String paramName)
    {   this.itemName = itemName;
        this.operator = operator;
        this.value = value;
        this.paramName = paramName;
    }
    
    @Override
    public void addToStatementParams(Map namedParams)
    {   if(namedParams.put(this.paramName, this.value) != null)
            throw new PersistenceException("param '" + this.paramName
                                           + "' already exists in parameter table");
    }
    
    @Override
    public String generateSyntax(JDBCStatement stmt, JDBCSyntaxPrinter statementPrinter, EntryDescriptor entryDescriptor)
    {   DataXChange paramXChange = statementPrinter.getXChangeFactory().createDataXChange(this.value);
        paramXChange.setPropertyName(this.paramName); 
        stmt.addParameter(paramXChange);
        StringBuilder syntax = new StringBuilder(32);
        // For example, item "AGE" with operator ">=" gives "AGE >= ?".
        syntax.append(this.itemName).append(" ").append(operator).append(" ?");
        return syntax.toString();
    }
}
