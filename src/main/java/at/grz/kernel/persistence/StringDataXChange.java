/*
 * Binds a String to a PreparedStatement parameter and reads it back from a ResultSet column. When
 * the property descriptor marks the property as crypted, the value goes through the core
 * cryptable's encrypt or decrypt.
 */
package at.grz.kernel.persistence;

import at.grz.core.Core;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class StringDataXChange extends DataXChange
{
   protected String value = null;

   protected void setAsParam(int paramIndex,PreparedStatement pstmt) throws SQLException
   {
      // A null propDesc means plain binding; crypted properties are encrypted before they are
      // bound.
      pstmt.setString(paramIndex, 
                      propDesc==null ? value 
                                     : (propDesc.isCrypted() ? Core.getCryptable().encrypt(value)
                                                             : value)
                      );
   }

    protected void getValueFromResultSet(int indx, ResultSet rs) throws SQLException
    {
       // Requires propDesc to be set; crypted columns are decrypted right after reading.
       value = propDesc.isCrypted() ? Core.getCryptable().decrypt(rs.getString(indx))
                                    : rs.getString(indx);
    }
    
    protected void setObjectValue(Object obj)
    {
       value = (String)obj;
    }
    
    protected Object getObjectValue()
    {
       return value;
    }
    
    public String dumpValue()
    {
        // Quotes a non-null value, so abc dumps as 'abc'; null falls back to the superclass dump.
        if (value != null)
            return "'" + value + "'";
        else
            return super.dumpValue();
    }
}
