/*
 * Moves an int between a field and a JDBC INTEGER column, built the same way as DoubleDataXChange.
 * The superclass gets Types.INTEGER and sees each object assignment before the primitive field is
 * updated, with null stored as 0.
 */
package at.grz.kernel.persistence;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class IntDataXChange extends PrimitiveTypeDataXChange
{
   protected int value = 0; // default value

   public IntDataXChange()
   {
      super(Types.INTEGER);
   }

   protected void setAsParamInternal(int clNr, PreparedStatement ps)
      throws SQLException
   {
      try
      {
         ps.setInt(clNr, value);
      }
      catch (IntDataXChangeNullPointerException e)
      {
      }
   }

   protected void getValueFromResultSet(int clNr, ResultSet rs)
      throws SQLException
   {
      try
      {
         // JDBC's getInt returns 0 for SQL NULL, so the field alone cannot tell NULL from zero.
         value = rs.getInt(clNr);
      }
      catch (IntDataXChangeNullPointerException e)
      {
      }
   }

   protected void setObjectValue(Object objValue)
   {
      super.setObjectValue(objValue);

      if (objValue != null)
      {
         // The cast requires an Integer; a Long, for example, throws ClassCastException.
         value = ((Integer) objValue).intValue();
      }
      else
      {
         value = 0;
      }
   }

   protected Object getObjectValueInternal()
   {
      try
      {
         return Integer.valueOf(value);
      }
      catch (IntDataXChangeNullPointerException e)
      {
      }
      return null;
   }
}
