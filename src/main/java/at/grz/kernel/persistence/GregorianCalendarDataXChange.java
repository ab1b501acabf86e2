/*
 * Carries a GregorianCalendar to and from a JDBC timestamp column, mapping null on either side to
 * null on the other. Values cross JDBC as java.sql.Timestamp built from the calendar's epoch
 * milliseconds. dumpValue prints a set value with a shared DateTimeFormat and defers to the
 * superclass when the value is null.
 */
package at.grz.kernel.persistence;

import at.grz.core.date.DateFormat;
import at.grz.core.date.DateTimeFormat;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.GregorianCalendar;

public class GregorianCalendarDataXChange extends DataXChange
{
   /**
    * Static, so every instance formats through this one DateTimeFormat object.
    */
   private static final DateFormat printFormat = new DateTimeFormat();
   protected GregorianCalendar value = null;

   public GregorianCalendarDataXChange()
   {
   }

   protected void setAsParam(int clNr, PreparedStatement ps)
      throws SQLException
   {
      // Uses the calendar's instant in milliseconds; its time zone is not passed to setTimestamp.
      ps.setTimestamp(clNr, value != null ? new Timestamp(value.getTime().getTime()) : null);
   }

   protected void getValueFromResultSet(int clNr, ResultSet rs)
      throws SQLException
   {
      Timestamp tmp = rs.getTimestamp(clNr);
      if (tmp != null)
      {
         // A new calendar in the default time zone and locale takes the timestamp's instant, so
         // the zone read back can differ from the zone that was written.
         value = new GregorianCalendar();
         value.setTime(tmp);
      }
      else
      {
         value = null;
      }
   }

   protected void setObjectValue(Object objValue)
   {
      try
      {
         // Null clears the value; any other type than GregorianCalendar throws ClassCastException.
         value = (GregorianCalendar) objValue;
      }
      catch (GregorianCalendarDataXChangeException e)
      {
      }
   }

   protected Object getObjectValue()
   {
      return value;
   }

   public String dumpValue()
   {
      try
      {
         if (value != null)
         {
            return printFormat.format(value);
         }
         else
         {
            return super.dumpValue();
         }
      }
      catch (GregorianCalendarDataXChangeException e)
      {
      }
      return null;
   }
}
