/*
 * Wraps one JDBC prepared statement through its whole use: the SQL text, the parameter binders for
 * its '?' placeholders, the fetch column binders and an optional open result set. Callers set the
 * syntax and add parameters, plus fetch columns for queries. execute or executeQuery then takes a
 * statement from the handler's cache or from the connection, binds the parameters in list order,
 * runs it and notifies the static listeners. fetch then turns each row into an object through the
 * fetch columns. currParam, currCol and fetchIndex record progress, so that dumpStatement can say
 * where a failure happened.
 */
package at.grz.kernel.persistence;

import at.grz.core.Core;
import at.grz.kernel.AbstractEntryPropDesc;
import at.grz.kernel.DBsToLoadFrom;
import at.grz.kernel.EntryDescriptor;
import at.cyveto.elb_base.tools.CommonTools;
import at.cyveto.elb_base.tools.StringTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class JDBCStatement
{   private static Logger logger = Logger.getLogger(JDBCStatement.class);
  
	/**
	 * Called after each run with the statement's syntax and its reusable flag.
	 */
	public static interface JDBCStatementListener
	{	public void doAfterSqlDone(String syntax, boolean reuse) ;
	}
	
    protected final JDBCHandler handler;
    protected PreparedStatement stmt = null;
    protected String syntax = null ;
    /**
     * Order matters: the binder at index i fills placeholder position i+1.
     */
    protected final List<DataXChange> params = new ArrayList<DataXChange>(); // preparedStatementParams
    /**
     * Stays null until createFetchCols is called, so addFetchCol must come after it.
     */
    protected List<DataXChange> fetchCols = null;
    protected ResultSet result = null;
    protected String logTxt = null;
    protected Object busObj = null;
    /**
     * Holds a copy of the caller's map, so entries added by considerWhereCondition stay out of the
     * caller's map.
     */
    protected Map<String /** paramName */,?> paramTable = null;
    /**
     * Counts fetchNext calls since the last executeQuery or resetStatement. If the third row
     * fails, dumpStatement reports index 3.
     */
    protected int fetchIndex = 0; 
	protected DataXChange currCol = null;
	/**
	 * Set while binding and reset to null only after every binder succeeded, so it is non-null
	 * exactly when binding threw.
	 */
	protected DataXChange currParam = null; // for better infos on error

	private AbstractEntryPropDesc prop = null;
	
	/**
	 * Static and shared by every instance; this code only ever adds to it.
	 */
	private static List<JDBCStatementListener> listeners = new ArrayList<JDBCStatementListener>();
	
	private boolean reusable = false; // helper for handling of this statement type
	private JDBCHandler.StmtId stmtId = null;
	
	private final ParamsSorter paramsSorter = new ParamsSorter();
	
	public JDBCStatement(JDBCHandler handler)
	{	this.handler = handler;
	}
	
	public JDBCStatement setStmtId(JDBCHandler.StmtId stmtId)
	{  this.stmtId = stmtId; 
	   return this;
	}
	
    public void setReusable(boolean reusable)
    {   this.reusable = reusable;
    }
    
    public boolean isReusable()
    {   return this.reusable;
    }
	
	/**
	 * A null stays null; any other text is first passed through
	 * JDBCSyntaxPrinter.doReplaceNoArchiv.
	 */
	public void setSyntax(String sql)
	{	this.syntax = sql == null ? sql 
			                      : JDBCSyntaxPrinter.doReplaceNoArchiv(sql).toString() ;
	}
	
	public String getSyntax()
	{	return syntax;
	}
	
	public void addParameter(DataXChange param)
	{	params.add(param);
	}
	
	public void createFetchCols()
	{	this.fetchCols = new ArrayList<DataXChange>();
	}
	
	public void addFetchCol(DataXChange xc)
	{	fetchCols.add(xc);
	}
	
	public void setBusinessObject(Object businessObj)
	{	this.busObj = businessObj;
	}
	
	@SuppressWarnings("unchecked")
    public void setParamTable(Map<String,?> paramTable)
	{	this.paramTable = paramTable == null ? null
			                                 : new HashMap(paramTable);
	}
	
	/**
	 * The condition writes into the copy held here, so setParamTable must come first.
	 */
	public void considerWhereCondition(WhereItem whereCondition)
	{	if(whereCondition != null)
		{	whereCondition.addToStatementParams(this.paramTable);
		}
	}

	public Map<?,?> getParamTable()
	{	return this.paramTable;
	}
	
	/**
	 * A reusable statement stays open with its parameters cleared, so the handler can hand it out
	 * again. Any other statement is closed. A statement that is already closed is only dropped. An
	 * SQLException becomes a PersistenceError.
	 */
	public void close()
	{	this.busObj = null;
		this.logTxt = null;
		try
		{	if(this.stmt != null && !this.stmt.isClosed())
				{	if(stmt.getWarnings() != null)
					{	logger.debug("SQL-Warning der DB: " + stmt.getWarnings().getMessage());
						stmt.clearWarnings();
					}
					if(!isReusable())
					{	this.stmt.close();
						this.stmt = null;
					}
					else
						this.stmt.clearParameters();
				}
			else
				this.stmt = null;
		}
		catch(SQLException ex)
		{	throw new PersistenceError(ex);
		}
	}
	
	public void closeResultSet()
    {   try
        {   if(result != null)
            {   result.close();
                result = null;
            }
        }
        catch(SQLException ex)
        {   throw new PersistenceError(ex);
        }
    }
	
	public void resetStatement()
	{	fetchIndex = 0;
	}
	
	/**
	 * Only for reusable statements that have a parameter table or a business object: each binder
	 * reads its current value from them again before binding.
	 */
	protected void prepareParams()
	{	if(isReusable() && (paramTable != null || busObj != null))
		{	for(int i=0; i<params.size();++i)
			{	currParam = params.get(i) ;
				currParam.getCurrentParamValue(busObj, paramTable);
			}
			currParam = null;
		}
	}
	
	protected void doBasicWork(Connection cn, Level level, QueryDef queryDef) throws SQLException
	{   if(queryDef != null && queryDef.getArchivTables() != null
		   && queryDef.getLoadFrom() == DBsToLoadFrom.ALL)
		{	assert CommonTools.verify(syntax.split("\\?", -1).length-1 == params.size());
		}
		
		// The cache key is null without a stmtId, the syntax itself when the stmtId asks for that,
		// and otherwise the stmtId's string value.
		String stmtIdForPopup = stmtId == null ? null
				                               : stmtId.useSyntaxForCaching() ? syntax 
				                            	                              : stmtId.getStringValue();
		this.stmt = this.handler.getPreparedStatement(cn, stmtIdForPopup);
		// The finally block offers the statement to the handler's cache even when preparing or
		// clearing it throws.
		try
		{	if(this.stmt == null || this.stmt.isClosed())
			{	this.stmt = cn.prepareStatement(this.syntax);
				if(isJDBC3Treiber())
				{	// wrap statements of drivers that fail on isClosed()
					this.stmt = new JDBC3PreparedStatement(this.stmt);
				}
			}
			else if(params.size() > 0)
				this.stmt.clearParameters();
		}
		finally
		{	this.handler.cachePreparedStatementIfWished(cn, stmtIdForPopup, this.stmt);
		}
		
		for(int i=0; i<params.size();++i)
		{	currParam = params.get(i);
			currParam.setAsParam(i+1, this.stmt);
		}
		currParam = null;

		Level logLevel = PersistenceManager.getLogLevel(level);
		// The dump is built only with the statement debug flag set and with either the logger
		// enabled at that level or a log checker present.
		if (PersistenceManager.isDebugFlagSet(PersistenceManager.DEBUG_STATEMENT) && (logger.isEnabledFor(logLevel) || Core.getLogChecker() != null))
		{	logTxt = "~" + dumpStatement(false);
		}
	}
	
	/**
	 * Returns true only when isClosed raises one of the two linkage errors; an SQLException from
	 * it propagates.
	 */
	private boolean isJDBC3Treiber() throws SQLException
    {	try
		{	// probe only: drivers without isClosed() support throw here
			if(stmt != null)
				stmt.isClosed();
		}
		catch(IllegalAccessError ex)
		{	return true;
		}
		catch(AbstractMethodError ex)
		{	return true;
		}
		return false;
	}

	/**
	 * Runs an update on a connection obtained for threadScope and returns the row count. Even on
	 * failure the connection is released and the listeners are fired. The statement itself is left
	 * open for close.
	 */
	public int execute(Object threadScope, Level level) throws Throwable
	{	prepareParams();
		Connection cn = this.handler.getConnection(threadScope);
		try
		{	doBasicWork(cn, level, null);
			return stmt.executeUpdate();
		}
		finally
		{	this.handler.releaseConnection(threadScope, cn);
			fireSqlDone();
		}
	}
	
	/**
	 * The caller owns the connection. queryDef must not be null here, because its fetch size is
	 * read. Listeners are fired only when the query succeeds.
	 */
	public void executeQuery(Connection cn, Level level, QueryDef queryDef) throws Throwable
	{	prepareParams();
		doBasicWork(cn, level, queryDef);
		stmt.setFetchSize(queryDef.getFetchSize());
		this.result = stmt.executeQuery();
		this.fetchIndex = 0;
		fireSqlDone();
	}
	
	public Object fetch(EntryDescriptor entryDescriptor) throws Throwable
	{	return fetch(entryDescriptor, null);
	}
	
	/**
	 * Returns null once the rows are used up. The result set is then closed and dropped, so a
	 * further fetch throws PersistenceException.
	 */
	public Object fetch(EntryDescriptor entryDescriptor, Object busObj) throws Throwable
	{	if(result == null)
			throw new PersistenceException("fetch without valid resultset");
		if(!fetchNext())
			return null;
		else
		{	return fillRowWithColumns(entryDescriptor.createNewObject(busObj));
		}
	}
	
	/**
	 * Column i reads result column i+1, and each binder may return a new row object, which is
	 * passed on to the next one.
	 */
	private Object fillRowWithColumns(Object row) throws SQLException
	{	for (int i = 0; i < fetchCols.size(); i++)
		{	currCol = fetchCols.get(i);
			row = currCol.getResultCol(i+1, this.result, row);
		}
		return row;
	}
	
	private boolean fetchNext() throws SQLException
	{	fetchIndex++;
		if (!result.next())
		{	result.close();
			this.result = null;
			return false;
		}
		else
			return true;
	}
	
	/**
	 * Replaces each '?' in turn with the next parameter's dump, masking crypted values. Once the
	 * parameters run out, any remaining '?' are left as they are.
	 */
	public String dumpStatement(boolean addErrorInfo)
	{	StringBuilder statement = new StringBuilder(this.syntax != null ? this.syntax : "");
		int idx = -1, pIdx = 0;
		while((idx=statement.toString().indexOf("?", idx+1))>=0 && pIdx < params.size())
		{	DataXChange param = params.get(pIdx++);
			String paramTxt;
			if(param.getPropDesc() != null && param.getPropDesc().isCrypted())
				paramTxt = "########";
			else
				paramTxt = param.dumpValue(); 
			statement.replace(idx, idx+1, paramTxt);
		}
		
		// For INSERT statements it also lists name={value} pairs sorted by name. For example,
		// "insert into T (B, A) values (?, ?)" gets "\n\tA={..}, B={..}, " appended.
		if(StringTools.getMatcher(statement, "\\s*insert\\s+.+", new int[]{Pattern.CASE_INSENSITIVE | Pattern.DOTALL}).matches())
		{	List<DataXChange> sorted = new ArrayList<DataXChange>(this.params);
			Collections.sort(sorted, this.paramsSorter);
			statement.append("\n\t");
			for(DataXChange param : sorted)
			{	statement.append((param.getPropDesc() == null) ? param.getPropertyName() 
						                                        : param.getPropDesc().getDbAttr());
				statement.append("={");
				if(param.getPropDesc() != null && param.getPropDesc().isCrypted())
					statement.append("########");
				else
					statement.append(param.dumpValue());
				statement.append("}, ");
			}
		}
		
		if(addErrorInfo)
		{	if(currParam != null)
			{	statement.append("\nError on setting param");
				statement.append( currParam.toString()) ;
			}
			else if(fetchIndex > 0)
			{	statement.append("\nError on fetching item with index ");
				statement.append(fetchIndex);
				statement.append("\nCurrent fetch column == ");
				if(currCol != null)
					statement.append(currCol.toString());
				else
					statement.append("<null>");
			}
			
		}
		return statement.toString();
	}
	
	protected void setIdentityProp(AbstractEntryPropDesc propDesc)
	{	this.prop = propDesc;
	}
	
	protected AbstractEntryPropDesc getIdentityProp()
    {   return this.prop;
    }
	
	private void fireSqlDone()
	{	for(JDBCStatementListener jDBCStatementListener : listeners)
		{	jDBCStatementListener.doAfterSqlDone(this.syntax, isReusable());
		}
	}
	
	public static void addJDBCStatementListener(JDBCStatementListener listener)
	{	listeners.add(listener);
	}
	
	/**
	 * Compares DB attribute names only when both parameters have a property descriptor; otherwise
	 * it compares the property names of both.
	 */
	private final class ParamsSorter implements Comparator<DataXChange>
	{@Override
	 public int compare(DataXChange param1, DataXChange param2) 
	 {	String propertyNameParam1 = param1.getPropertyName();
		String propertyNameParam2 = param2.getPropertyName();
		if(param1.getPropDesc() != null && param2.getPropDesc() != null)
		{	propertyNameParam1 = param1.getPropDesc().getDbAttr();
			propertyNameParam2 = param2.getPropDesc().getDbAttr();
		}
		return CommonTools.compare(propertyNameParam1, propertyNameParam2).getResult();
	 }
	}
}
