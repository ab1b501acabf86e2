/*
 * Runs SQL for business objects over JDBC connections registered under ids, and reuses the
 * statement objects it builds. Each database operation asks getJDBCStatement for a statement,
 * either one taken out of the shared id-keyed cache or a new one built by the syntax printer
 * through a small factory. It then executes the statement, times it with a stopwatch, logs it
 * through logSQLAndAddInfos and finally hands it back through closeAndCacheJDBCStatementIfWished.
 * A second, per-connection cache keeps prepared statements in use order up to a fixed size, and
 * when an id leaves every connection's cache its cached JDBCStatement is closed too. One reentrant
 * lock guards all cache maps, and the database operations rethrow any failure as PersistenceError.
 */
package at.grz.kernel.persistence;

import at.grz.core.Core;
import at.grz.kernel.EntryDescriptor;
import at.grz.utils.AbstractMessageHandler;
import at.cyveto.elb_base.tools.StringTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.perf4j.StopWatch;
import org.perf4j.log4j.Log4JStopWatch;

public final class JDBCHandler {

	/**
	 * Builds the SQL text and parameter binding for every newly created JDBCStatement; replacing
	 * it affects only statements built afterwards.
	 */
	private JDBCSyntaxPrinter syntaxPrinter = new JDBCSyntaxPrinter();
	/**
	 * Connections by id; a Hashtable, so single get/put calls are synchronized without cacheLock.
	 */
	private final Map<Object, Connection> connections = new Hashtable<Object, Connection>();
	/**
	 * Prepared statements cached per connection and keyed by statement id. As a WeakHashMap, an
	 * entry disappears once its Connection is no longer strongly reachable; the map itself is not
	 * synchronized, so every access goes through cacheLock.
	 */
	private final WeakHashMap<Connection, Map<Object, PreparedStatement>> cachedStatementsProConn = new WeakHashMap<Connection, Map<Object,PreparedStatement>>();
	/**
	 * Reentrant because removeConnection and cachePreparedStatementIfWished call
	 * removeJDBCStatementIfNotLongerUsed, which takes the lock again while it is already held.
	 */
	private final Lock cacheLock = new ReentrantLock();

	/** Liste der Statements in Ihrer Benutzungsreihenfolge */
	private final WeakHashMap<Connection, LinkedList<Object>> cachedStatementIdProConnFIFO = new WeakHashMap<Connection, LinkedList<Object>>();
	/**
	 * Idle JDBCStatements by statement id (either a mapped string or the SQL text). A statement is
	 * removed while in use and put back afterwards, so each cached instance has at most one user
	 * at a time.
	 */
	private final Map<Object, JDBCStatement> cachedJDBCStatements = new Hashtable<Object, JDBCStatement>();
	/**
	 * Per-connection limit; adding the 46th prepared statement evicts and closes the oldest one.
	 */
	public static final int MAX_CACHED_STATEMENT_COUNT = 45;
	/**
	 * Thresholds in milliseconds: above 30000 a query is logged as WARN, above 60000 as ERROR, and
	 * above 600000 as FATAL.
	 */
	private static final int TIME_FOR_WARN   =  30 * 1000;		//  30 sec
	private static final int TIME_FOR_ERROR  =  60 * 1000;		//  60 sec
	private static final int TIME_FOR_FATAL  = 600 * 1000;		// 600 sec
	private static final Logger logger = Logger.getLogger(JDBCHandler.class);

	/**
	 * When true, a statement taken from the cache under a mapped id is checked against a freshly
	 * built one, and differing SQL throws.
	 */
	public static boolean isFromDev = false;
	/**
	 * Command codes accepted by getNewJDBCStatement(int, ...); any other value fails with
	 * PersistenceException.
	 */
	public static final int INSERT = 1;
	public static final int UPDATE = 2;
	public static final int DELETE = 3;

	/**
	 * When set, every SQL line that logSQLAndAddInfos logs is also shown as an INFO message box.
	 */
	private static Boolean showMsgBoxOnSql = false;

	public JDBCHandler() {
	}

	public void setSyntaxPrinter(JDBCSyntaxPrinter syntaxPrinter) {
		this.syntaxPrinter = syntaxPrinter;
	}

	public JDBCSyntaxPrinter getSyntaxPrinter() {
		return syntaxPrinter;
	}

	/**
	 * Replaces any connection already registered under the same id; the caches are not touched
	 * here.
	 */
	public void addConnection(Object connId, Connection connection) {
		connections.put(connId, connection);
	}

	/**
	 * Unregisters the connection and closes all prepared statements cached for it. It then drops
	 * the cached JDBCStatement of each of those ids unless another connection still caches the
	 * same id.
	 */
	public void removeConnection(Object connId) {
		cacheLock.lock();
		try {
			Connection connection = connections.remove(connId);
			LinkedList<Object> statementIdFifo = cachedStatementIdProConnFIFO.remove(connection);
			Map<Object, PreparedStatement> statements = cachedStatementsProConn.remove(connection);
			if (statementIdFifo != null) {
				// The FIFO and the statement map are always created and stored together, so a
				// present FIFO normally means a present map.
				closePreparedStatement(statements == null ? (PreparedStatement[])null : statements.values().toArray(new PreparedStatement[0]));
				removeJDBCStatementIfNotLongerUsed(statementIdFifo.toArray(new Object[0]));
			}
		}
		finally {
			cacheLock.unlock();
		}
	}

	/**
	 * A ConnectionProvider passed as id is replaced by its own id, so providers and raw ids both
	 * resolve to the same registered connection.
	 */
	public Connection getConnection (Object connId) throws PersistenceException {
		if (connId instanceof ConnectionProvider) {
			connId = ((ConnectionProvider)connId).getConnectionId();
		}
		Connection connection = connections.get(connId);
		if (connection == null) {
			throw new PersistenceException("no valid connection for id "+ connId);
		}
		return connection;
	}

	/**
	 * Only a ConnectionProvider is told about the release; for plain ids this does nothing,
	 * because the connection stays registered.
	 */
	public void releaseConnection( Object connId, Connection connection ) {
		if (connId instanceof ConnectionProvider) {
			((ConnectionProvider)connId).releaseConnection(connection);
		}
	}

	/**
	 * commit, rollback and the auto-commit accessors all follow one pattern: look up the
	 * connection, act, release it in finally, and wrap any Throwable, including the unknown-id
	 * PersistenceException, in PersistenceError.
	 */
	public void commit(Object connId) {
		try {
			Connection connection = getConnection(connId);
			try {
				connection.commit();
			}
			finally {
				releaseConnection( connId, connection );
			}
		}
		catch (Throwable e) {
			throw new PersistenceError(e);
		}
	}

	public void rollback(Object connId) {
		try {
			Connection connection = getConnection( connId);
			try {
				connection.rollback();
			}
			finally {
				releaseConnection(connId, connection);
			}
		}
		catch (Throwable e) {
			throw new PersistenceError(e);
		}
	}

	public boolean getAutoCommit(Object connId) {
		try {
			Connection connection = getConnection( connId);
			try {
				return connection.getAutoCommit();
			}
			finally {
				releaseConnection(connId, connection);
			}
		}
		catch (Throwable e) {
			throw new PersistenceError(e);
		}
	}

	public void setAutoCommit( Object connId, boolean a) {
		try {
			Connection connection = getConnection(connId);
			try {
				connection.setAutoCommit (a);
			}
			finally {
				releaseConnection( connId, connection);
			}
		}
		catch (Throwable e) {
			throw new PersistenceError(e);
		}
	}

	/** Hinweise:<br>
	 * Diese Methode ist ein Hilfsmethode, sollte daher nicht alleine aufgerufen
	 * 		werden.<br>
	 * Das PreparedStatement wird dabei aus dem Cache entfernt.
	 */
	public PreparedStatement getPreparedStatement (Connection connection, Object stmtId) {
		// Checks a prepared statement out of the cache. Its id also leaves the FIFO, so it is
		// returned to the cache only through cachePreparedStatementIfWished. A null id, or a
		// connection without a cache, yields null.
		if ( stmtId != null) {
			cacheLock.lock();
			try {
				LinkedList<Object> statementIdFIFO = cachedStatementIdProConnFIFO.get(connection);
				if (statementIdFIFO != null) {
					// Removes the id's first occurrence so that re-adding it later moves it to the
					// newest end of the use order.
					statementIdFIFO.remove(stmtId);		// as fifo
					Map<Object, PreparedStatement> statements = cachedStatementsProConn.get(connection);
					return statements == null ? (PreparedStatement)null : statements.remove(stmtId);
				}
			}
			finally {
				cacheLock.unlock();
			}
		}
		return null;
	}

	/** Hinweise:<br>
	 * Diese Methode ist ein Hilfsmethode, sollte daher nicht alleine aufgerufen
	 * 		werden.<br>
	 * Es wird das PreparedStatement gecacht; ist die maximale Cache-Größe überschritten,
	 * 		wird das älteste PreparedStatement dicht gemacht.
	 */
	public void cachePreparedStatementIfWished (Connection connection, Object stmtId, PreparedStatement stmt) {
		// A null id means the statement is not cached at all.
		if ( stmtId != null) {
			cacheLock.lock();
			try {
				LinkedList<Object> statementIdFIFO = cachedStatementIdProConnFIFO.get(connection);
				Map<Object, PreparedStatement> statements = cachedStatementsProConn.get(connection);
				// The first statement for a connection creates both structures; they are stored in
				// the weak maps at the end, after any eviction.
				if (statementIdFIFO == null) {
					statementIdFIFO = new LinkedList<Object>();
					statements = new Hashtable<Object, PreparedStatement>();
				}
				// Newest id at the tail, oldest at the head. Example: with 45 ids cached, adding a
				// 46th makes the size 46 > 45, so the head id is polled, its statement closed, and
				// its JDBCStatement dropped if no other connection caches that id.
				statementIdFIFO.add (stmtId);	// first from first
				statements.put(stmtId, stmt);
				if ( MAX_CACHED_STATEMENT_COUNT < statementIdFIFO.size()){
					Object oldStatementId = statementIdFIFO.pollFirst();
					PreparedStatement oldStmt = statements.remove(oldStatementId);
					//... tell jdbcStatement about this
					closePreparedStatement (oldStmt);
					removeJDBCStatementIfNotLongerUsed(oldStatementId);
				}
				cachedStatementIdProConnFIFO.put(connection, statementIdFIFO);
				cachedStatementsProConn.put(connection, statements);
			}
			finally {
				cacheLock.unlock();
			}
		}
	}

	/**
	 * Accepts null or null elements. Any pending SQL warning is logged at debug level and cleared
	 * before closing. An SQLException aborts the loop, so the remaining statements stay open.
	 */
	private void closePreparedStatement(PreparedStatement... stmt) {
		if (stmt != null) {
			for (PreparedStatement s : stmt) {
				try {
					if (s != null && !s.isClosed()){
						if ( s.getWarnings() != null) {
							logger.debug("SQL-Warning der DB: " + s.getWarnings().getMessage());
							s.clearWarnings();	//weitere server warnings schluken!!!
						}
						s.close();
					}
				}
				catch (SQLException e) {
					throw new PersistenceError(e);
				}
			}
		}
	}

	/**
	 * An id counts as used while any connection's prepared-statement map still contains it. Only
	 * unused ids lose their cached JDBCStatement, which is first marked non-reusable and then
	 * closed.
	 */
	private void removeJDBCStatementIfNotLongerUsed(Object... stmtId) {
		if (stmtId != null) {
			cacheLock.lock();
			try {
				for (Object sId : stmtId) {
					boolean isUsed = false;
					for (Map.Entry<Connection, Map<Object, PreparedStatement>> e : cachedStatementsProConn.entrySet()) {
						isUsed = isUsed || e.getValue().containsKey(sId);
					}
					if (!isUsed) {
						JDBCStatement jdbcStmt = cachedJDBCStatements.remove( sId );
						if (jdbcStmt != null) {
							jdbcStmt.setReusable(false);
							jdbcStmt.close();
						}
					}
				}
			}
			finally {
				cacheLock.unlock();
			}
		}
	}

	/**
	 * Runs free SQL text. The factory builds a new statement from the syntax, or, for a cached
	 * one, only rebinds the business object and parameters. The result is the count returned by
	 * JDBCStatement.execute.
	 */
	public int executeStatement (Object connId, final String syntax, final Object busObj, final Map<String,?> params, StmtId stmtId, Level sqlLogLevel) {
		JDBCStatement jdbcStmt = null;
		int i = 0;
		try {
			jdbcStmt = getJDBCStatement(new JDBCStatementFactory() {
				@Override
				public void initStmt(JDBCStatement stmt)	{
					stmt.setBusinessObject(busObj);
					stmt.setParamTable(params); 
				}
				@Override
				public JDBCStatement getJDBCStatement()	{
					return getNewJDBCStatement(syntax, busObj, params);
				}
			}, stmtId);
			// The cache key is the generated SQL text when the StmtId asks for syntax caching,
			// otherwise its mapped string; with no StmtId, nothing is cached.
			Object statementId = stmtId == null ? null : stmtId.useSyntaxForCaching() ? jdbcStmt.getSyntax() : stmtId.getStringValue();
			try {
				StopWatch watchExecuteStatement = JDBCHandler.getStopWatch(stmtId, jdbcStmt.getSyntax(), (String)statementId);
				i = jdbcStmt.execute(connId, sqlLogLevel);
				watchExecuteStatement.stop();
				JDBCHandler.logSQLAndAddInfos(sqlLogLevel, i, watchExecuteStatement, null, jdbcStmt.logTxt);						
			}
			finally {
				// Runs even when execution fails, so the statement is always closed and, if keyed,
				// offered back to the cache.
				closeAndCacheJDBCStatementIfWished(statementId, jdbcStmt);
			}
			return i;
		}
		catch (Throwable e) {
			throw new PersistenceError(e, jdbcStmt);
		}
	}

	/**
	 * Unkeyed and syntax-keyed statements get a log4j stopwatch tagged with the SQL, which logs
	 * itself only past a 10-second threshold. Mapped ids get a plain StopWatch tagged with the id.
	 */
	public static StopWatch getStopWatch(StmtId stmtId, String syntax, String statementId) {
		boolean isLogStopWatch = stmtId == null || stmtId.useSyntaxForCaching();
		return isLogStopWatch ? new Log4JStopWatch( syntax ).setTimeThreshold(10 * 1000) : new StopWatch(statementId);
	}

	/**
	 * Returns a statement after use. If another instance already sits in the cache under the same
	 * key, this one is marked non-reusable; otherwise it becomes the cached one. Either way it is
	 * closed, so a statement is closed whether or not it is cached.
	 */
	private void closeAndCacheJDBCStatementIfWished(Object statementId, JDBCStatement jdbcStmt) {
		cacheLock.lock();
		try {
			if ( statementId != null) {
				// Happens when two callers used the same key at once: the first took the cached
				// instance and the second built a new one, so only the first instance returned is
				// kept.
				if (cachedJDBCStatements.get( statementId) != null){
					jdbcStmt.setReusable(false);
				}
				else {
					jdbcStmt.setReusable(true);
					cachedJDBCStatements.put (statementId, jdbcStmt);
				}
			}
			jdbcStmt.close();
		}
		finally {
			cacheLock.unlock();
		}
	}

	public int executeCommand(Object connId, final Object busObj, final Map<String,?> params, StmtId stmtId, int cmd, Level sqlLogLevel) {
		return executeCommand(connId, busObj, params, stmtId, cmd, sqlLogLevel, null);
	}

	/**
	 * Builds an INSERT, UPDATE or DELETE for the business object through the syntax printer. After
	 * execution it copies a generated key into the object when the statement has an identity
	 * property.
	 */
	public int executeCommand(	
							Object connId, 
							final Object busObj,
							final Map<String,?> params,
							StmtId stmtId,
							final int cmd,
							Level sqlLogLevel,
							final ExecuteDef execDef	)	{
		JDBCStatement jdbcStmt = null;
		int i = 0;
		try {
			jdbcStmt = getJDBCStatement(new JDBCStatementFactory()		{
				@Override
				public void initStmt(JDBCStatement stmt)	{
					stmt.setBusinessObject(busObj);
					stmt.setParamTable(params); 
				}
				@Override
				public JDBCStatement getJDBCStatement()	{
					return getNewJDBCStatement(cmd, busObj, params, execDef);
				}
			}, stmtId);
			Object statementId = stmtId == null ? null : stmtId.useSyntaxForCaching() ? jdbcStmt.getSyntax() : stmtId.getStringValue();
			try {
				StopWatch watchExecuteStatement = JDBCHandler.getStopWatch(stmtId, jdbcStmt.getSyntax(), (String)statementId);
				i = jdbcStmt.execute(connId, sqlLogLevel);
				watchExecuteStatement.stop();
				// Reads the key from the statement's own result set if it produced one, otherwise
				// from getGeneratedKeys. Only a first-row, first-column value other than 0 is
				// written, so a key of 0 leaves the object unchanged.
				if (jdbcStmt.getIdentityProp() != null) {
					// generierten Key in das Business-Objekt uebernehmen
					ResultSet rs = jdbcStmt.stmt.getResultSet();
					if (rs == null) {
						rs = jdbcStmt.stmt.getGeneratedKeys();
					}
					if (rs.next() && rs.getInt(1) != 0) {
						jdbcStmt.getIdentityProp().setProperty(busObj, rs.getInt(1)); 
					}
				}
				JDBCHandler.logSQLAndAddInfos(sqlLogLevel, i, watchExecuteStatement, null, jdbcStmt.logTxt);						
			}
			finally {
				closeAndCacheJDBCStatementIfWished(statementId, jdbcStmt);
			}
			return i;
		}
		catch (Throwable e) {
			throw new PersistenceError(e, jdbcStmt);
		}
	}

	/**
	 * Simplen SQL-Logging
	 */
	public static void logSQLAndAddInfos(Level sqlLogLevel, int count, StopWatch watchMethod1, StopWatch watchMethod2, String logTxt){
		// Each stopwatch that ran longer than 30 s replaces the given level with WARN, ERROR or
		// FATAL and logs a separate warning; shorter runs keep the caller's level.
		if ( watchMethod1 != null) {
			sqlLogLevel = getSQLPerformanceInfo (sqlLogLevel, watchMethod1);
		}
		if ( watchMethod2 != null) {
			sqlLogLevel = getSQLPerformanceInfo (sqlLogLevel, watchMethod2);
		}
		// The PersistenceManager mapping decides the effective level from the requested one.
		Level newLevel = PersistenceManager.getLogLevel(sqlLogLevel);
		String s = logTxt;
		// At the LOG_CHECK level the text goes through the core log checker, and only a non-empty
		// result is logged, then at INFO; with no checker installed nothing is logged.
		if (newLevel== at.cyveto.elb_base.logger.Logger.LOG_CHECK){
			s = Core.getLogChecker() == null ? null : Core.getLogChecker().check(logTxt);
			if (!StringUtils.isEmpty(s)){
				newLevel = Level.INFO;
			}
		}
		// Logging also needs the DEBUG_ADDITIONALINFO flag and an enabled logger level.
		if (!StringUtils.isEmpty(s) && PersistenceManager.isDebugFlagSet(PersistenceManager.DEBUG_ADDITIONALINFO) && logger.isEnabledFor (newLevel)){
			long executeMeasuredTime = watchMethod1 == null ? 0 : watchMethod1.getElapsedTime();
			long fetchMeasuredTime   = watchMethod2 == null ? 0 : watchMethod2.getElapsedTime();
			// Example: 3 rows, 12 ms execute and no fetch watch gives the prefix "#:3 S:12ms F:0ms
			// " before the SQL text.
			s = "#:"+ count +" S:" + executeMeasuredTime + "ms " +"F:"+ fetchMeasuredTime + "ms "+s; 
			logger.log (newLevel, s);
			showMessageBoxIfTextDa(s);
		}
	}

	/** SQL Infos (Execute/Fetch)
	 * @param level */
	private static Level getSQLPerformanceInfo (Level level, StopWatch watchMethod) {
		// Example: 45000 ms exceeds the WARN and ERROR limits but not the FATAL one, so ERROR is
		// returned and the info text is logged at ERROR.
		long measuredTime = watchMethod == null ? 0 : watchMethod.getElapsedTime();
		if (measuredTime > TIME_FOR_WARN) {
			String info = "das gerade ausgef\u00fchrte SQL dauerte ZU lange (%d ms gemessen)" +
			"--" +
			"(das n\u00e4chste Logging sollte das entspr. SQL zeigen)\n" +
			"------------------------------------------------------\n";
			info = StringTools.format (info, new Object[] {new Long(measuredTime)});
			if (measuredTime > TIME_FOR_FATAL) {
				level = Level.FATAL;
			}
			else if (measuredTime > TIME_FOR_ERROR) {
				level = Level.ERROR;
			}
			else {
				level = Level.WARN;
			}
			logger.log (level, info);
		}
		return level;
	}

	/**
	 * Returns a cached statement prepared for this call, or a new one. A mapped id is looked up
	 * before anything is built. A syntax id can only be looked up after a new statement has
	 * produced its SQL; on a hit that new statement is discarded.
	 */
	private JDBCStatement getJDBCStatement(JDBCStatementFactory jdbcStatementFactory, StmtId stmtId) {
		JDBCStatement jdbcStmt = null;
		JDBCStatement cachedJDBCStatement = null;
		Object statementId = null;
		// The lookup removes the entry, so the statement is exclusively this caller's until
		// closeAndCacheJDBCStatementIfWished puts it back.
		if (stmtId != null && !stmtId.useSyntaxForCaching()) {
			// wenn Statement extra gemappt ist, hier -> _erstmal_ gecachtes holen
			statementId = stmtId.getStringValue();
			cachedJDBCStatement = getCachedJDBCStatement(statementId);
		}
		if (cachedJDBCStatement == null) {
			// hier kommt auch, wenn Statement aus Cache nicht gegriffen hat
			jdbcStmt = jdbcStatementFactory.getJDBCStatement();
			jdbcStmt.setStmtId(stmtId);
			if (stmtId != null && stmtId.useSyntaxForCaching()) {
				// SyntaxForCaching ist nur bekannt, wenn das Statement schon da ist!
				cachedJDBCStatement = getCachedJDBCStatement(jdbcStmt.getSyntax());
			}
		}
		if ( cachedJDBCStatement != null) {
			// In dev mode the factory builds a fresh statement only for comparison, which throws
			// if the mapped id now yields different SQL.
			if (stmtId != null && isFromDev && !stmtId.useSyntaxForCaching()) {
				checkCachedSyntax( cachedJDBCStatement, jdbcStatementFactory.getJDBCStatement());
			}
			// Only cached statements need rebinding; new ones got the current object and
			// parameters when they were built.
			jdbcStatementFactory.initStmt(cachedJDBCStatement);
		}			
		return cachedJDBCStatement != null ? cachedJDBCStatement : jdbcStmt;
	}

	/**
	 * Compares the SQL text exactly, so any difference, including whitespace, throws
	 * IllegalStateException with both texts.
	 */
	private void checkCachedSyntax(JDBCStatement cachedJDBCStatement, JDBCStatement jdbcStmt) {
		if (!cachedJDBCStatement.getSyntax().equals( jdbcStmt.getSyntax()))
		{
			String errMsg = "JDBCHandler.executeCommand() :\n" +
"Die gecachte Syntax stimmt nicht mit der tats\u00e4chlichen \u00fcberein" +
"\nGecachte Syntax : " +
                cachedJDBCStatement.getSyntax();
			errMsg += "\nTats\u00e4chliche Syntax : " + jdbcStmt.getSyntax();
			throw new IllegalStateException (errMsg); 
		}
	}

	/**
	 * Lets one lookup routine serve all operations: getJDBCStatement builds a new statement, and
	 * initStmt rebinds a cached one to the current call's data.
	 */
	private static interface JDBCStatementFactory {
		abstract JDBCStatement getJDBCStatement();
		abstract void initStmt(JDBCStatement jdbcStatement);
	}

	/**
	 * 		i: cmd, busObj, params, execDef
	 * 		e: stmt
	 */
	private JDBCStatement getNewJDBCStatement( 	int cmd, 
										Object busObj,
										Map<String,?> params, 
										ExecuteDef execDef)	
	{
		// Each new statement is bound to this handler.
		JDBCStatement jdbcStmt = new JDBCStatement(this);
		if (cmd == INSERT) {
			syntaxPrinter.prepareInsertStatement( jdbcStmt, busObj, execDef);
		}
		else if (cmd == UPDATE) {
			syntaxPrinter.prepareUpdateStatement( jdbcStmt, busObj, params, execDef);
		}
		else if (cmd == DELETE) {
			syntaxPrinter.prepareDeleteStatement( jdbcStmt, busObj, execDef);
		}
		else {
			throw new PersistenceException ("invalid command");
		}
		return jdbcStmt;
	}

	/**
	 * 		i: syntax, busObj, params
	 * 		e: stmt
	 */
	private JDBCStatement getNewJDBCStatement( String syntax, Object busObj, Map<String, ?> params)
	{
		JDBCStatement jdbcStmt = new JDBCStatement(this);
		jdbcStmt.setSyntax( syntaxPrinter.prepareSyntax( jdbcStmt, syntax, busObj, params));
		return jdbcStmt;
	}

	/**
	 * 			w: stmt.getSyntax()
	 * 			e: stmt
	 */
	private JDBCStatement getNewJDBCStatementDelete( QueryDef query)
	{
		// Without explicit syntax in the query, the printer generates the DELETE; otherwise the
		// query's own SQL is expanded with its parameters.
		JDBCStatement jdbcStmt = new JDBCStatement(this);
		if (!query.hasSyntax()) {
			syntaxPrinter.prepareDeleteStatement( jdbcStmt, query);
		}
		else {
			jdbcStmt.setSyntax(syntaxPrinter.prepareSyntax(jdbcStmt,query, null, query.getParams()));
		}
		return jdbcStmt;
	}

	/**
	 * 			i: query, onlyCount
	 * 			e: stmt
	 */
	private JDBCStatement getNewJDBCStatementSelect(QueryDef query, boolean onlyCount)
	{
		JDBCStatement jdbcStmt = new JDBCStatement(this); 
		// The entry descriptor drives result mapping, so it is set up for fetching even when the
		// query brings its own SQL.
		EntryDescriptor entryDesc = JDBCSyntaxPrinter.getEntryDescriptor(query);
		if (!query.hasSyntax())	{
			syntaxPrinter.prepareSelectStatement(jdbcStmt, entryDesc, query, onlyCount);
		}
		else {
			jdbcStmt.setSyntax(syntaxPrinter.prepareSyntax(jdbcStmt,query, null, query.getParams()));
			syntaxPrinter.prepareForFetching(jdbcStmt, entryDesc);
		}
		return jdbcStmt;
	}

	/**
	 * Removal rather than lookup is what gives the caller exclusive use of the cached statement.
	 */
	private JDBCStatement getCachedJDBCStatement(Object statementId) {
		cacheLock.lock();
		try {
			return cachedJDBCStatements.remove(statementId);
		}
		finally {
			cacheLock.unlock();
		}
	}
	//--------------------------------------------------------------------
	//     l i s t   b y   q u e r y 
	//--------------------------------------------------------------------
	public List<?> select(	Object theConn,
						QueryDef query,
						StmtId stmtId,
						FetchHandler fetchHandler,
						Level sqlLogLevel)	{
		// Same as the full select without a target business object.
		return select(theConn,query,stmtId,fetchHandler, null, sqlLogLevel);
	}

	//--------------------------------------------------------------------
	//     l i s t   b y   q u e r y 
	//--------------------------------------------------------------------
	public List select(	Object connId,
						QueryDef query,
						StmtId stmtId,
						FetchHandler fetchHandler,
						Object busObj,
						Level sqlLogLevel
					)
	{
		// Executes the query, then fetches records one by one, giving each to the optional
		// FetchHandler. The handler's answer decides whether the record is added to the returned
		// list, skipped, or ends the fetch. The result count logged is the number of records
		// fetched.
		StopWatch watchSelect = null, watchFetch = null;
		//===
		JDBCStatement jdbcStmt = null;
		//===
		Connection connection;
		try {
			jdbcStmt = getSelectJDBCStatement( query, stmtId, false);
			//===
			Object statementId = stmtId == null ? null : stmtId.useSyntaxForCaching() ? jdbcStmt.getSyntax() : stmtId.getStringValue();
			//===
			watchSelect = JDBCHandler.getStopWatch(stmtId, jdbcStmt.getSyntax(), (String)statementId);
			connection = getConnection( connId);
			try {
				jdbcStmt.executeQuery(connection, sqlLogLevel, query);
				// Stopped before fetching begins, so the execute time excludes fetch time.
				watchSelect.stop();	// FIRST!
				//
				int idx = 0;
				ArrayList objectList = new ArrayList();
				watchFetch = new StopWatch();
				try {
					Boolean handled = Boolean.FALSE;
					Object nextRecord;
					//return nicht verwendbar, wenn zusätzliche Behandlung noetig (wenn erfolgreich abgeschlossen)
					do {
						// A null record marks the end of the result.
						nextRecord = jdbcStmt.fetch( JDBCSyntaxPrinter.getEntryDescriptor(query), busObj);
						if (nextRecord != null){
							idx++;
							// null means the handler took the record itself and fetching goes on;
							// FALSE means the record goes into the list; TRUE means the handler
							// cancelled, the result set is closed at once and the loop ends.
							handled = useFetchHandler(objectList, nextRecord, fetchHandler);
							if (handled!=null){	//handler unterstuetzt diess flag
								if (!handled){
									objectList.add(nextRecord);	//nicht (komplett) gehandled -> objList fuehren
								}
								else {
									//... handled -> result-set kann zugemacht werden, damit es nicht ZU lange offen bleibt
									jdbcStmt.closeResultSet();
								}
							}
						}
					}
					while (nextRecord != null && (handled == null || !handled));
					//... Nachbearbeitung ...
					if (fetchHandler != null){
						// Called after a normal end or a cancel, with the records collected so
						// far.
						fetchHandler.finish(objectList);
					}
					//===
					watchFetch.stop();
					//
					JDBCHandler.logSQLAndAddInfos(sqlLogLevel, idx, watchSelect, watchFetch, jdbcStmt.logTxt);
					return objectList;
				}
				finally {
					// Resets before caching so that the next user gets a statement without
					// leftover state.
					jdbcStmt.resetStatement();
					closeAndCacheJDBCStatementIfWished(statementId, jdbcStmt);
				}
			}
			finally {
				releaseConnection(connId, connection);
			}
		}
		catch (Throwable e) {
			throw new PersistenceError(e, jdbcStmt);
		}
	}

	/**
	 * select Abfrage mit der Rückgabe der Anzahl der Zeilen, die dem 'query' entsprechen. 
	 */
	public long selectCount(Object connId, QueryDef query, StmtId stmtId, Level sqlLogLevel) {
		// Reads the first column of the first row as a long, closes the result set right away, and
		// logs a row count of 1.
		JDBCStatement jdbcStmt = null;
		//===
		Connection connection;
		long l = 0;
		StopWatch watchExecuteStatement = null, watchFetch = null;
		try {
			jdbcStmt = getSelectJDBCStatement( query, stmtId, true);
			//===
			Object statementId = stmtId == null ? null : stmtId.useSyntaxForCaching() ? jdbcStmt.getSyntax() : stmtId.getStringValue();
			//===
			watchExecuteStatement = JDBCHandler.getStopWatch(stmtId, jdbcStmt.getSyntax(), (String)statementId);
			connection = getConnection( connId);
			try {
				jdbcStmt.executeQuery(connection, sqlLogLevel, query);
				//===
				watchExecuteStatement.stop();
				//
				watchFetch = new StopWatch();
				try {
					jdbcStmt.result.next();
					l = jdbcStmt.result.getLong(1);
					//haben einen Wert erhalten; jetzt muss das result-set noch zugemacht werden:
					jdbcStmt.closeResultSet();
					//===
					watchFetch.stop();
					//
					JDBCHandler.logSQLAndAddInfos(sqlLogLevel, 1, watchExecuteStatement, watchFetch, jdbcStmt.logTxt);
					return l;
				}
				finally {
					jdbcStmt.resetStatement();
					closeAndCacheJDBCStatementIfWished(statementId, jdbcStmt);
				}
			}
			finally {
				releaseConnection(connId, connection);
			}
		}
		catch (Throwable e) {
			throw new PersistenceError(e, jdbcStmt);
		}
	}

	/**
	 * A cached select needs only its parameters and WHERE condition refreshed. doCount decides
	 * whether a new statement is built as a count query.
	 */
	private JDBCStatement getSelectJDBCStatement(final QueryDef query, StmtId stmtId, final boolean doCount)	{
		return getJDBCStatement(new JDBCStatementFactory()		{
			@Override
			public void initStmt(JDBCStatement stmt)	{
				stmt.setParamTable(query.getParams());
				//... nur die 'Where-Bedingung' muß für das gecachte Ergebnis gefüllt werden
				stmt.considerWhereCondition(query.getWhereCondition());
			}
			@Override
			public JDBCStatement getJDBCStatement()	{
				return getNewJDBCStatementSelect(query, doCount);
			}
		}, stmtId);
	}

	/** -> prüfen ob über handler behandelt
	 * @param objectList
	 * @param nextRecord
	 * @param fetchHandler
	 * @return null -> vom handler behandelt, FALSE -> in die Liste aufnehmen, TRUE -> fetching wurde gecancelt
	 */
	public static Boolean useFetchHandler(ArrayList<?> objectList, Object nextRecord,	FetchHandler fetchHandler) {
		// Without a handler every record goes into the list (FALSE). A handler returning false
		// yields null, and CancelFetchingException yields TRUE.
		try {
			if (fetchHandler != null && !fetchHandler.handleObject (objectList, nextRecord)) {
				return null;
			}
			return Boolean.FALSE;
		}
		catch (CancelFetchingException cfe){
			return Boolean.TRUE;
		}
	}

	//--------------------------------------------------------------------
	//     d e l e t e   s e l e c t i o n
	//--------------------------------------------------------------------
	public int delete( Object connId, final QueryDef query, StmtId stmtId, Level sqlLogLevel) {
		// Deletes the rows selected by the query and returns the affected-row count; it caches the
		// statement the same way select does.
		JDBCStatement jdbcStmt = null;
		int row = 0;
		try {
			jdbcStmt = getJDBCStatement(new JDBCStatementFactory()		{
				@Override
				public void initStmt(JDBCStatement stmt)	{
					stmt.setParamTable(query.getParams());
					stmt.considerWhereCondition(query.getWhereCondition());
				}
				@Override
				public JDBCStatement getJDBCStatement() {
					return getNewJDBCStatementDelete(query);
				}
			}, stmtId);
			Object statementId = stmtId == null ? null : stmtId.useSyntaxForCaching() ? jdbcStmt.getSyntax() : stmtId.getStringValue();
			try {
				StopWatch watchExecuteStatement = JDBCHandler.getStopWatch(stmtId, jdbcStmt.getSyntax(), (String)statementId);
				row = jdbcStmt.execute(connId, sqlLogLevel);
				watchExecuteStatement.stop();
				//
				JDBCHandler.logSQLAndAddInfos(sqlLogLevel, row, watchExecuteStatement, null, jdbcStmt.logTxt);
			} 
			finally {
				jdbcStmt.resetStatement();
				closeAndCacheJDBCStatementIfWished(statementId, jdbcStmt);
			}
			return row;
		}
		catch (Throwable e) {
			throw new PersistenceError(e, jdbcStmt);
		}
	}

	/**
	 * Empty text never opens a message box.
	 */
	private static void showMessageBoxIfTextDa(String s) {
		if (showMsgBoxOnSql && !StringUtils.isEmpty(s)) {
			AbstractMessageHandler.instance.showMessage(AbstractMessageHandler.MessageType.INFO, s);
		}
	}
	
	/**
	 * Identifies a statement for caching: either by its mapped string value or, when
	 * useSyntaxForCaching is true, by the SQL text it produces.
	 */
	public interface StmtId {
		public abstract boolean useSyntaxForCaching();
		public abstract String getStringValue();
	}
}
