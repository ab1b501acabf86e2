/*
 * Moves a double between a field and a JDBC column of SQL type DOUBLE, binding it into a
 * PreparedStatement and reading it back from a ResultSet. The superclass gets Types.DOUBLE and
 * sees each object assignment before the primitive field is updated, with null stored as 0.0.
 */
package at.grz.kernel.persistence;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class DoubleDataXChange extends PrimitiveTypeDataXChange
{
    
    protected double value = 0.0;
    
    public DoubleDataXChange()
    {
        super(Types.DOUBLE);
    }
    
    protected void setAsParamInternal(int clNr, PreparedStatement ps) throws SQLException
    {
        try
        {
            ps.setDouble(clNr, value);
        }
        catch (DoubleDataXChangeIOException e)
        {
            return;
        }
    }
    
    protected void getValueFromResultSet(int clNr, ResultSet rs) throws SQLException
    {
        try
        {
            // JDBC's getDouble returns 0.0 for SQL NULL, so this field alone cannot tell NULL from
            // zero.
            value = rs.getDouble(clNr);
        }
        catch (DoubleDataXChangeIOException e)
        {
            return;
        }
    }
    
    protected void setObjectValue(Object objValue)
    {
        super.setObjectValue(objValue);
        if (objValue != null)
        {
            // The cast requires a Double; an Integer, for example, throws ClassCastException.
            value = ((Double)objValue).doubleValue();
        }
        else
        {
            value = 0.0;
        }
    }
    
    protected Object getObjectValueInternal()
    {
        try
        {
            return Double.valueOf(value);
        }
        catch (DoubleDataXChangeIOException e)
        {
            return null;
        }
    }
}
