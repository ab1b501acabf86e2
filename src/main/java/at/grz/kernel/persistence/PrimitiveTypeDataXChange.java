package at.grz.kernel.persistence;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DataXChange Implementierung für Datentypen, die direkt in der Datenbank Tabelle gespeichert werden.
*/
public abstract class PrimitiveTypeDataXChange extends DataXChange
{
  //--- Objekt-Variablen -----------------------------------------------------

  /** Null-Status.<br>
   * Sollte immer auf true stehen wenn keine Property-Beschreibung ({@see #propDesc}) zugewiesen ist.
   */
  protected boolean isNull = true;

  /** SQL-Datentyp. (z.B. 'java.sql.Types.BIGINT') */
  protected int sqlType = 0;
  
  //--- Konstruktoren --------------------------------------------------------
  /**
   * Konstruktor
   * @param sqlType SQL Datentyp ({@see Types}
   */
  public PrimitiveTypeDataXChange(final int sqlType)
  {
    // isNull starts out true, so setAsParam writes SQL NULL of this sqlType until a value marks it
    // otherwise.
    this.sqlType = sqlType;
  }

  // Abstrakt
  /**
   * Setzt den Wert als Statement Parameter wobei Null schon berücksichtigt ist.
   * @param paramNumber Nummer des Parameters im Statement
   * @param paramStack das Statement, in das der Parameter gesetzt wird
   * @throws SQLException
   */
  protected abstract void setAsParamInternal(final int paramNumber, final PreparedStatement paramStack) 
  throws SQLException;

  // Public
  @Override
  protected final void setAsParam(final int paramNumber, final PreparedStatement paramStack)
  throws SQLException
  {
    // setNull needs the SQL type. Because of this branch, setAsParamInternal is only ever called
    // for non-null values.
    if (this.isNull)
    {
      paramStack.setNull(paramNumber,this.sqlType);
    } else {
      this.setAsParamInternal(paramNumber, paramStack); // Implementierungsabhängig
    }
  }

  @Override
  protected void setObjectValue(final Object objectValue)
  {
    try
    {
      // Only updates the null state. It becomes true only with a property description, and only
      // when the value is null and the description has a null value, or when the value matches
      // that null value. Without a description it is false.
      this.isNull = ((this.propDesc != null)
          && ((objectValue == null && this.propDesc.hasNullValue()) 
              || (objectValue != null && this.propDesc.isNullValue(objectValue))));
    }
    catch(PrimitiveTypeDataXChangeNullPointerException ex){/* Ausnahmefehler fangen und Standardverhalten implementieren */}
  }

  // Abstrakt
  /**
   * @return Returns the objectValueInternal.
   */
  protected abstract Object getObjectValueInternal();
  
  @Override
  protected final Object getObjectValue()
  {
    // A null state is reported as the description's null value rather than the internal value.
    if (this.isNull && this.propDesc != null)
    {
      return this.propDesc.getNullValue();
    }
    return this.getObjectValueInternal();
  }

  @Override
  public Object getResultCol(final int columnNumber, final ResultSet resultSet, 
                             final Object objectValue) 
  throws SQLException
  {
    try
    {
      // Cleared before reading, so a null state left over from an earlier value does not carry
      // into the freshly read column.
      this.isNull = false;
      return super.getResultCol(columnNumber,resultSet,objectValue);
    }
    catch (final PrimitiveTypeDataXChangeNullPointerException ex){/* Ausnahmefehler fangen und Standardverhalten implementieren */}
    return null;
  }
  
}
