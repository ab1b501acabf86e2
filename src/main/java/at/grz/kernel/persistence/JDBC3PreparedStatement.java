/*
 * Wraps an existing PreparedStatement and forwards each JDBC call to it, so callers see the
 * standard interface while the wrapper decides how one unchecked exception type is handled. Every
 * forwarding method runs the delegate call inside a try block that catches only
 * JDBC3PreparedStatement$IOException and discards it, then returns a fixed fallback: null for
 * objects and arrays, 0 for numbers, false for flags, or nothing for void methods. SQLException
 * and any other runtime exception pass through to the caller unchanged. The only state of its own
 * is a closed flag, which close sets and isClosed reads instead of asking the delegate.
 */
package at.grz.kernel.persistence;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Final, so the forwarding behaviour cannot be changed by subclassing; each instance holds one
 * delegate for its whole life.
 */
public final class JDBC3PreparedStatement implements PreparedStatement
{
  /**
   * Delegate that receives every forwarded call; it is fixed at construction and never replaced,
   * so all parameter bindings, batches and results live in it rather than in this wrapper.
   */
  private final PreparedStatement prepStmt;
  
  /**
   * Records closing done through this wrapper only; it starts false, becomes true after a delegate
   * close that returns normally, and nothing resets it.
   */
  private boolean closed = false;
  
  /**
   * Stores the delegate as given with no check, so a null argument shows up later as a
   * NullPointerException from the first forwarded call, which the catch blocks do not intercept.
   */
  public JDBC3PreparedStatement(final PreparedStatement prepStmt)
  {
    this.prepStmt = prepStmt;
  }
  
  /**
   * Forwards the SQL-text form of executeQuery; the parameters bound through the setters below are
   * not part of what is passed on here.
   */
  @Override
  public ResultSet executeQuery(String sql) throws SQLException
  {
    try
    {
      return prepStmt.executeQuery(sql);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
    
    // Reached only when the delegate threw the caught exception type; the caller then gets null
    // instead of a result set and has to check for it.
    return null;
  }

  /**
   * Forwards the SQL-text update; a SQLException from the delegate propagates, while the caught
   * type leads to the fallback below.
   */
  @Override
  public int executeUpdate(String sql) throws SQLException
  {
    try
    {
      return prepStmt.executeUpdate(sql);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
    
    // The fallback 0 equals a genuine count of zero affected rows, so a result of 0 alone does not
    // show which of the two happened.
    return 0;
  }

  /**
   * Closes the delegate and records that in the local flag that isClosed reports.
   */
  @Override
  public void close() throws SQLException
  {
    try
    {
      prepStmt.close();
      // Set after the delegate call so it only flips when close returned normally; if close throws
      // SQLException or the caught type, closed stays false and isClosed keeps answering false.
      closed = true;
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public int getMaxFieldSize() throws SQLException
  {
    try
    {
      return prepStmt.getMaxFieldSize();
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
    
    return 0;
  }

  @Override
  public void setMaxFieldSize(int max) throws SQLException
  {
    try
    {
      prepStmt.setMaxFieldSize(max);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  /**
   * Returns the delegate's row limit; after the caught exception the fallback 0 is the same value
   * JDBC uses for no limit.
   */
  @Override
  public int getMaxRows() throws SQLException
  {
    try
    {
      return prepStmt.getMaxRows();
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
    
    return 0;
  }

  /**
   * Passes the limit through with no range check here; rejecting a value such as -1 is left to the
   * delegate.
   */
  @Override
  public void setMaxRows(int max) throws SQLException
  {
    try
    {
      prepStmt.setMaxRows(max);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public void setEscapeProcessing(boolean enable) throws SQLException
  {
    try
    {
      prepStmt.setEscapeProcessing(enable);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  /**
   * The fallback 0 after the caught exception coincides with the JDBC value meaning no timeout.
   */
  @Override
  public int getQueryTimeout() throws SQLException
  {
    try
    {
      return prepStmt.getQueryTimeout();
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
    
    return 0;
  }

  /**
   * Seconds are forwarded untouched; any enforcement of the timeout happens in the delegate.
   */
  @Override
  public void setQueryTimeout(int seconds) throws SQLException
  {
    try
    {
      prepStmt.setQueryTimeout(seconds);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  /**
   * Forwards cancel directly; no local state records that a cancel was requested.
   */
  @Override
  public void cancel() throws SQLException
  {
    try
    {
      prepStmt.cancel();
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  /**
   * Warnings come from the delegate's chain; null is returned both when it has none and when the
   * caught exception is discarded.
   */
  @Override
  public SQLWarning getWarnings() throws SQLException
  {
    try
    {
      return prepStmt.getWarnings();
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
    
    // Null fallback, indistinguishable from an empty warning chain.
    return null;
  }

  @Override
  public void clearWarnings() throws SQLException
  {
    try
    {
      prepStmt.clearWarnings();
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public void setCursorName(String name) throws SQLException
  {
    try
    {
      prepStmt.setCursorName(name);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  /**
   * Forwards the SQL-text execute; true means the first result is a result set, so the fallback
   * false reads like an update count or no result.
   */
  @Override
  public boolean execute(String sql) throws SQLException
  {
    try
    {
      return prepStmt.execute(sql);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
    
    return false;
  }

  /**
   * Null here can mean the delegate has no current result set or that the caught exception was
   * swallowed.
   */
  @Override
  public ResultSet getResultSet() throws SQLException
  {
    try
    {
      return prepStmt.getResultSet();
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
    
    return null;
  }

  /**
   * JDBC uses -1 to signal no further update count, while the fallback below is 0, which reads as
   * an update of zero rows.
   */
  @Override
  public int getUpdateCount() throws SQLException
  {
    try
    {
      return prepStmt.getUpdateCount();
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
    
    return 0;
  }

  /**
   * Moves the delegate to its next result; the fallback false looks the same as reaching a result
   * that is not a result set.
   */
  @Override
  public boolean getMoreResults() throws SQLException
  {
    try
    {
      return prepStmt.getMoreResults();
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
    
    return false;
  }

  /**
   * Direction constants pass through as plain ints with no mapping or check.
   */
  @Override
  public void setFetchDirection(int direction) throws SQLException
  {
    try
    {
      prepStmt.setFetchDirection(direction);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public int getFetchDirection() throws SQLException
  {
    try
    {
      return prepStmt.getFetchDirection();
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
    
    return 0;
  }

  /**
   * Fetch size is a hint handed to the delegate; nothing is cached locally, so getFetchSize
   * re-reads the delegate on each call.
   */
  @Override
  public void setFetchSize(int rows) throws SQLException
  {
    try
    {
      prepStmt.setFetchSize(rows);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public int getFetchSize() throws SQLException
  {
    try
    {
      return prepStmt.getFetchSize();
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
    
    return 0;
  }

  /**
   * The fallback 0 is not one of the JDBC concurrency constants, so after a swallowed exception
   * comparisons against those constants all fail.
   */
  @Override
  public int getResultSetConcurrency() throws SQLException
  {
    try
    {
      return prepStmt.getResultSetConcurrency();
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
    
    return 0;
  }

  /**
   * Same as above for the result set type: 0 matches none of the JDBC type constants.
   */
  @Override
  public int getResultSetType() throws SQLException
  {
    try
    {
      return prepStmt.getResultSetType();
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
    
    return 0;
  }

  /**
   * Adds SQL text to the delegate's batch; batch contents are held only by the delegate.
   */
  @Override
  public void addBatch(String sql) throws SQLException
  {
    try
    {
      prepStmt.addBatch(sql);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public void clearBatch() throws SQLException
  {
    try
    {
      prepStmt.clearBatch();
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  /**
   * Returns the delegate's per-command counts; after a swallowed exception the caller gets null
   * instead of an array, so indexing the result needs a null check first.
   */
  @Override
  public int[] executeBatch() throws SQLException
  {
    try
    {
      return prepStmt.executeBatch();
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
    
    return null;
  }

  /**
   * The delegate's connection object is returned as is; this class adds no wrapping around it.
   */
  @Override
  public Connection getConnection() throws SQLException
  {
    try
    {
      return prepStmt.getConnection();
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
    
    return null;
  }

  /**
   * The current argument is one of the Statement keep-or-close result constants and is forwarded
   * unchanged.
   */
  @Override
  public boolean getMoreResults(int current) throws SQLException
  {
    try
    {
      return prepStmt.getMoreResults(current);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
    
    return false;
  }

  /**
   * Generated keys come from the delegate's last execution; null is the fallback after the caught
   * exception.
   */
  @Override
  public ResultSet getGeneratedKeys() throws SQLException
  {
    try
    {
      return prepStmt.getGeneratedKeys();
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
    
    return null;
  }

  /**
   * Each executeUpdate overload forwards its key-request argument as given, handing arrays over
   * without copying them in this class.
   */
  @Override
  public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException
  {
    try
    {
      return prepStmt.executeUpdate(sql, autoGeneratedKeys);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
    
    return 0;
  }

  @Override
  public int executeUpdate(String sql, int[] columnIndexes) throws SQLException
  {
    try
    {
      return prepStmt.executeUpdate(sql, columnIndexes);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
    
    return 0;
  }

  @Override
  public int executeUpdate(String sql, String[] columnNames) throws SQLException
  {
    try
    {
      return prepStmt.executeUpdate(sql, columnNames);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
    
    return 0;
  }

  /**
   * The execute overloads follow the same forwarding as the executeUpdate overloads above, with
   * false as the fallback.
   */
  @Override
  public boolean execute(String sql, int autoGeneratedKeys) throws SQLException
  {
    try
    {
      return prepStmt.execute(sql, autoGeneratedKeys);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
    
    return false;
  }

  @Override
  public boolean execute(String sql, int[] columnIndexes) throws SQLException
  {
    try
    {
      return prepStmt.execute(sql, columnIndexes);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
    
    return false;
  }

  @Override
  public boolean execute(String sql, String[] columnNames) throws SQLException
  {
    try
    {
      return prepStmt.execute(sql, columnNames);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
    
    return false;
  }

  /**
   * Fallback 0 matches neither JDBC holdability constant, which are 1 and 2.
   */
  @Override
  public int getResultSetHoldability() throws SQLException
  {
    try
    {
      return prepStmt.getResultSetHoldability();
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
    
    return 0;
  }

  /**
   * Answers from the local flag alone, with no delegate call and so no try block; a delegate
   * closed directly or through closeOnCompletion still reads as open here.
   */
  @Override
  public boolean isClosed() throws SQLException
  {
    return closed;
  }

  /**
   * The poolable hint goes straight to the delegate.
   */
  @Override
  public void setPoolable(boolean poolable) throws SQLException
  {
    try
    {
      prepStmt.setPoolable(poolable);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public boolean isPoolable() throws SQLException
  {
    try
    {
      return prepStmt.isPoolable();
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
    
    return false;
  }

  /**
   * Asks the delegate to close itself once its result sets are closed; that close does not pass
   * through close above, so the local flag is not updated.
   */
  @Override
  public void closeOnCompletion() throws SQLException
  {
    try
    {
      prepStmt.closeOnCompletion();
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public boolean isCloseOnCompletion() throws SQLException
  {
    try
    {
      return prepStmt.isCloseOnCompletion();
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
    
    return false;
  }

  /**
   * Unwrapping is answered entirely by the delegate; this wrapper does not check whether it itself
   * implements iface.
   */
  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    try
    {
      return prepStmt.unwrap(iface);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
    
    // Null fallback after the caught exception, so a caller using the result must handle null.
    return null;
  }

  /**
   * Decided by the delegate alone, so the answer reflects the delegate's types, not this class's.
   */
  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    try
    {
      return prepStmt.isWrapperFor(iface);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
    
    return false;
  }

  /**
   * Runs the delegate with the parameters bound earlier through the setters below, whose values
   * the delegate holds.
   */
  @Override
  public ResultSet executeQuery() throws SQLException
  {
    try
    {
      return prepStmt.executeQuery();
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
    
    return null;
  }

  /**
   * Parameterized update; the fallback 0 again coincides with a real zero-row count.
   */
  @Override
  public int executeUpdate() throws SQLException
  {
    try
    {
      return prepStmt.executeUpdate();
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
    
    return 0;
  }

  /**
   * Every parameter setter follows one pattern: index and value are forwarded unchanged, JDBC
   * indexes start at 1, and index checks and type conversion happen in the delegate.
   */
  @Override
  public void setNull(int parameterIndex, int sqlType) throws SQLException
  {
    try
    {
      prepStmt.setNull(parameterIndex, sqlType);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public void setBoolean(int parameterIndex, boolean x) throws SQLException
  {
    try
    {
      prepStmt.setBoolean(parameterIndex, x);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public void setByte(int parameterIndex, byte x) throws SQLException
  {
    try
    {
      prepStmt.setByte(parameterIndex, x);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public void setShort(int parameterIndex, short x) throws SQLException
  {
    try
    {
      prepStmt.setShort(parameterIndex, x);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public void setInt(int parameterIndex, int x) throws SQLException
  {
    try
    {
      prepStmt.setInt(parameterIndex, x);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public void setLong(int parameterIndex, long x) throws SQLException
  {
    try
    {
      prepStmt.setLong(parameterIndex, x);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public void setFloat(int parameterIndex, float x) throws SQLException
  {
    try
    {
      prepStmt.setFloat(parameterIndex, x);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public void setDouble(int parameterIndex, double x) throws SQLException
  {
    try
    {
      prepStmt.setDouble(parameterIndex, x);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  /**
   * Null object arguments are passed on as they are; how they are bound is decided by the
   * delegate.
   */
  @Override
  public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException
  {
    try
    {
      prepStmt.setBigDecimal(parameterIndex, x);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public void setString(int parameterIndex, String x) throws SQLException
  {
    try
    {
      prepStmt.setString(parameterIndex, x);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  /**
   * The array is handed to the delegate without a copy from this class.
   */
  @Override
  public void setBytes(int parameterIndex, byte[] x) throws SQLException
  {
    try
    {
      prepStmt.setBytes(parameterIndex, x);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public void setDate(int parameterIndex, Date x) throws SQLException
  {
    try
    {
      prepStmt.setDate(parameterIndex, x);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public void setTime(int parameterIndex, Time x) throws SQLException
  {
    try
    {
      prepStmt.setTime(parameterIndex, x);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException
  {
    try
    {
      prepStmt.setTimestamp(parameterIndex, x);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  /**
   * Stream setters pass the stream and its length through; the delegate does the reading, and this
   * class neither reads nor closes the stream.
   */
  @Override
  public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException
  {
    try
    {
      prepStmt.setAsciiStream(parameterIndex, x, length);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  /**
   * The suppression and deprecation annotations keep this override of the deprecated JDBC method
   * and its delegate call from raising deprecation warnings.
   */
  @SuppressWarnings("deprecation")
  @Override
  @Deprecated
  public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException
  {
    try
    {
      prepStmt.setUnicodeStream(parameterIndex, x, length);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException
  {
    try
    {
      prepStmt.setBinaryStream(parameterIndex, x, length);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  /**
   * Clears bindings in the delegate only; this class keeps no copy of parameters that would need
   * resetting.
   */
  @Override
  public void clearParameters() throws SQLException
  {
    try
    {
      prepStmt.clearParameters();
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  /**
   * The target type is a java.sql.Types code forwarded without any mapping.
   */
  @Override
  public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException
  {
    try
    {
      prepStmt.setObject(parameterIndex, x, targetSqlType);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public void setObject(int parameterIndex, Object x) throws SQLException
  {
    try
    {
      prepStmt.setObject(parameterIndex, x);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  /**
   * Parameterized execute; the fallback false matches the answer given for an update count.
   */
  @Override
  public boolean execute() throws SQLException
  {
    try
    {
      return prepStmt.execute();
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
    
    return false;
  }

  /**
   * Adds the current bindings as one batch entry in the delegate, to be run by executeBatch.
   */
  @Override
  public void addBatch() throws SQLException
  {
    try
    {
      prepStmt.addBatch();
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  /**
   * The int-length stream overloads here and the long-length ones further down each call the
   * matching delegate overload, so the length type chosen by the caller reaches the delegate.
   */
  @Override
  public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException
  {
    try
    {
      prepStmt.setCharacterStream(parameterIndex, reader, length);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public void setRef(int parameterIndex, Ref x) throws SQLException
  {
    try
    {
      prepStmt.setRef(parameterIndex, x);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public void setBlob(int parameterIndex, Blob x) throws SQLException
  {
    try
    {
      prepStmt.setBlob(parameterIndex, x);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public void setClob(int parameterIndex, Clob x) throws SQLException
  {
    try
    {
      prepStmt.setClob(parameterIndex, x);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public void setArray(int parameterIndex, Array x) throws SQLException
  {
    try
    {
      prepStmt.setArray(parameterIndex, x);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  /**
   * Result-set metadata comes from the delegate; null can come from the delegate itself or from
   * the fallback.
   */
  @Override
  public ResultSetMetaData getMetaData() throws SQLException
  {
    try
    {
      return prepStmt.getMetaData();
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
    
    return null;
  }

  /**
   * Calendar variants forward the Calendar as well, so any time-zone conversion is done by the
   * delegate.
   */
  @Override
  public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException
  {
    try
    {
      prepStmt.setDate(parameterIndex, x, cal);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException
  {
    try
    {
      prepStmt.setTime(parameterIndex, x, cal);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException
  {
    try
    {
      prepStmt.setTimestamp(parameterIndex, x, cal);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  /**
   * The typeName form of setNull is forwarded with its name string unchanged.
   */
  @Override
  public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException
  {
    try
    {
      prepStmt.setNull(parameterIndex, sqlType, typeName);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public void setURL(int parameterIndex, URL x) throws SQLException
  {
    try
    {
      prepStmt.setURL(parameterIndex, x);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  /**
   * Parameter metadata comes straight from the delegate, with null as the fallback after the
   * caught exception.
   */
  @Override
  public ParameterMetaData getParameterMetaData() throws SQLException
  {
    try
    {
      return prepStmt.getParameterMetaData();
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
    
    return null;
  }

  /**
   * The setters from here on for row ids, national strings, NClob and SQLXML use the same
   * forwarding pattern.
   */
  @Override
  public void setRowId(int parameterIndex, RowId x) throws SQLException
  {
    try
    {
      prepStmt.setRowId(parameterIndex, x);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public void setNString(int parameterIndex, String value) throws SQLException
  {
    try
    {
      prepStmt.setNString(parameterIndex, value);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException
  {
    try
    {
      prepStmt.setNCharacterStream(parameterIndex, value, length);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public void setNClob(int parameterIndex, NClob value) throws SQLException
  {
    try
    {
      prepStmt.setNClob(parameterIndex, value);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public void setClob(int parameterIndex, Reader reader, long length) throws SQLException
  {
    try
    {
      prepStmt.setClob(parameterIndex, reader, length);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException
  {
    try
    {
      prepStmt.setBlob(parameterIndex, inputStream, length);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException
  {
    try
    {
      prepStmt.setNClob(parameterIndex, reader, length);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException
  {
    try
    {
      prepStmt.setSQLXML(parameterIndex, xmlObject);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  /**
   * scaleOrLength is forwarded as given; the delegate interprets it according to targetSqlType.
   */
  @Override
  public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException
  {
    try
    {
      prepStmt.setObject(parameterIndex, x, targetSqlType, scaleOrLength);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException
  {
    try
    {
      prepStmt.setAsciiStream(parameterIndex, x, length);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException
  {
    try
    {
      prepStmt.setBinaryStream(parameterIndex, x, length);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException
  {
    try
    {
      prepStmt.setCharacterStream(parameterIndex, reader, length);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  /**
   * Length-less stream setters leave the delegate to decide how far to read the stream.
   */
  @Override
  public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException
  {
    try
    {
      prepStmt.setAsciiStream(parameterIndex, x);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException
  {
    try
    {
      prepStmt.setBinaryStream(parameterIndex, x);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException
  {
    try
    {
      prepStmt.setCharacterStream(parameterIndex, reader);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException
  {
    try
    {
      prepStmt.setNCharacterStream(parameterIndex, value);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  /**
   * Reader-based Clob binding, forwarded without reading the reader here.
   */
  @Override
public void setClob(int parameterIndex, Reader reader) throws SQLException
  {
    try
    {
      prepStmt.setClob(parameterIndex, reader);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  @Override
  public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException
  {
    try
    {
      prepStmt.setBlob(parameterIndex, inputStream);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }

  /**
   * Like every setter, any failure other than the caught type reaches the caller unchanged.
   */
  @Override
  public void setNClob(int parameterIndex, Reader reader) throws SQLException
  {
    try
    {
      prepStmt.setNClob(parameterIndex, reader);
    }
    catch (final JDBC3PreparedStatement$IOException e) {}
  }
}
