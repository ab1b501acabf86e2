package at.grz.kernel.persistence;

import at.cyveto.elb_base.bo.TwoVals;
import at.cyveto.elb_base.tools.CommonTools;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Level;

/**
 * Static facade over one shared JDBCHandler. Every operation forwards to whichever handler is
 * currently set, so setHandler affects all callers at once. The private constructor prevents
 * instances.
 */
public class PersistenceManager
{
  //--- constants -----------------------------------------------------------

  /** Flags zur Ausgabe von Debuginformationen. */
  public static final int DEBUG_NOOUTPUT = 0;
  public static final int DEBUG_STATEMENT = 1;
  public static final int DEBUG_ADDITIONALINFO = 2;
  /**
   * The debug values are bit flags that combine with OR. DEBUG_FULLOUTPUT is 1 | 2 = 3.
   */
  public static final int DEBUG_FULLOUTPUT = DEBUG_STATEMENT | DEBUG_ADDITIONALINFO;

  //--- attributes -----------------------------------------------------------

  /** der JDBCHandler */
  protected static JDBCHandler handler = new JDBCHandler();

  /** Flags zur Ausgabe von Debuginformationen. */
  protected static int debugFlags = DEBUG_NOOUTPUT;

  /** die ID der default Verbindung */
  protected static Object defConnId = null;

  /** globale Settings für Log4J LogLevel für alle SQL-Statements */ 
  private static final Stack<TwoVals<Level, Boolean>> SQLLOGLEVELSTACK;
  
  /**
   * Seeds the stack with the default entry (INFO, not enforced). This bottom entry is never
   * popped, so peek in getLogLevel always finds an entry, and isSQLLogLevelSet counts only entries
   * above it.
   */
  static // initialize logging level for SQL-Statements
  {
    SQLLOGLEVELSTACK = new Stack<TwoVals<Level, Boolean>>();
    SQLLOGLEVELSTACK.push(new TwoVals<Level, Boolean>(
        Level.INFO, false));
  }

  //--- constructors ---------------------------------------------------------

  /*
   * private Konstruktor, damit nicht von aussen eine Instanz der Klasse erzeugt
   * werden kann
   */
  private PersistenceManager()
  {
  }

  //--- methods --------------------------------------------------------------

  /**
   * Setzt die Flags zur Ausgabe von Debuginformationen.
   *
   * @param debugFlags_
   *          die Flags
   */
  public static void setDebugFlags(int debugFlags_)
  {
    debugFlags = debugFlags_;
  }

  /**
   * Liefert die Flags zur Ausgabe von Debuginformationen.
   *
   * @return die Flags
   */
  public static int getDebugFlags()
  {
    return debugFlags;
  }

  /**
   * Prüft, ob ein bestimmtes Flag gesetzt ist
   *
   * @param flag
   *          das Flag
   * @return true, wenn gesetzt, sonst false
   */
  public static boolean isDebugFlagSet(int flag)
  {
    // True if any bit of flag is set, not all of them. For example, with debugFlags 1,
    // isDebugFlagSet(DEBUG_FULLOUTPUT) gives 1 & 3 = 1, so it returns true.
    return ((debugFlags & flag) > 0);
  }

  /* ============================================================================================ */
  /* LOGGIN von SQL-Statements ================================================================== */
  /**
   * Setzt einen neuen global geltenden Log Level für alle SQL-Statements.
   *
   * @param level
   *          Wert des Logging Levels
   * @param enforced
   *          Wenn 'true' dann wird dieser Log Level verwendet d.h. alle anderen
   *          LogLevels (z.B. die von einzelnen SQL-Statements) werden
   *          ignoriert!
   */
  public static void setSQLLogLevel(final Level level,
      final boolean enforced)
  {
    // A null level fails the assertion when assertions are enabled. Otherwise it is ignored and
    // nothing is pushed, so a following reset would pop an entry pushed earlier.
    if (level == null)
    {
      assert CommonTools.checkAssertion(false) : "PersistenceManager.setSQLLogLevel() neuer globaler SQL LogLevel darf nicht null sein!";
      return;
    }

    // Pushes rather than replaces, so nested settings are restored in reverse order. Each
    // successful set needs exactly one matching reset.
    PersistenceManager.SQLLOGLEVELSTACK.push(new TwoVals<Level, Boolean>(level,
        Boolean.valueOf(enforced)));
  }

  /**
   * Setzt den zuletzt gesetzten global geltenden Log Level für alle SQL-Statements zurück.
   *
   * Wurde kein weiterer global geltender Log Level gefunden, dann
   * werden die von den einzelnen SQL-Statements wieder verwendet.
   */
  public static void resetSQLLogLevel()
  {
    PersistenceManager.resetSQLLogLevel(false);
  }

  /**
   * Setzt den zuletzt gesetzten global geltenden SQL LogLevel zurück.
   *
   * @param silent
   *          Wenn true, kein Assert Fehler
   */
  public static void resetSQLLogLevel(final boolean silent)
  {
    // With only the default entry left, nothing is popped. The call just asserts, unless silent is
    // true, and returns.
    if (PersistenceManager.isSQLLogLevelSet() == false)
    {
      assert silent || CommonTools.checkAssertion(false) : "PersistenceManager.resetSQLLogLevel() kein globaler SQL LogLevel gesetzt!";
      return;
    }

    PersistenceManager.SQLLOGLEVELSTACK.pop();
  }

  /**
   * Prüft, ob ein globaler SQL-LogLevel gesetzt wurde.
   *
   * @return true, wenn globaler SQL-LogLevel gesetzt ist.
   */
  public static boolean isSQLLogLevelSet()
  {
    // After one setSQLLogLevel the size is 2, so this returns true. After the matching reset the
    // size is 1 again and it returns false.
    try
    {
      // der unterste Eintrag ist der Standard Log Level
      if (PersistenceManager.SQLLOGLEVELSTACK.size() > 1)
      {
        return true;
      }
      return false;
    }
    catch (PersistenceManagerException ex)
    {
      return false;
    }
  }

  /**
   * Liefert den globalen Log-Level zurück (wenn verfügbar und enforced true ist)
   * der im 'Parameter' Parameter übergebene Log-Level wird ignoriert, ansonsten
   * wird der Log-Level zurückgeliefert der gesetzt wurde.
   * 
   * @param level
   *          Wert des Logging Levels
   * @return Level, nie null!
   */
  public static Level getLogLevel(final Level level)
  {
    // An enforced global level overrides the argument. A non-enforced one is used only when level
    // is null. With nothing set, a null argument yields the default INFO.
    final TwoVals<Level, Boolean> logLevelSettings = SQLLOGLEVELSTACK.peek();
    final Level result;
    if (logLevelSettings.getSecond() || level == null)
    {
      result = logLevelSettings.getValue();
    } else
    {
      result = level;
    }
    // The result cannot be null, because the default entry holds INFO and setSQLLogLevel never
    // pushes a null level.
    assert CommonTools.checkAssertion(result != null) : "PersistenceManager.getLogLevel() darf nicht null sein!";
    return result;
  }

  /* ============================================================================================ */
  /* ============================================================================================ */

  /**
   * Setzt die Connection Id der Default Connection.
   *
   * @param defConnId_
   *          die Verbindungs-ID
   */
  public static void setDefConnId(Object defConnId_)
  {
    defConnId = defConnId_;
  }

  /**
   * Liefert die Connection Id der Default Connection.
   *
   * @return die Verbindungs-ID
   */
  public static Object getDefConnId()
  {
    return defConnId;
  }

  /**
   * Setzt den verwendeten JDBC Handler.
   *
   * @param handler_
   *          der JDBCHandler
   */
  public static void setHandler(JDBCHandler handler_)
  {
    // Only the reference is replaced. Connections added to the previous handler are not carried
    // over to the new one.
    handler = handler_;
  }

  /**
   * Liefert den verwendeten JDBC Handler.
   *
   * @return der JDBCHandler
   */
  public static JDBCHandler getHandler()
  {
    return handler;
  }

  /**
   * Erzeugt aus einer Liste von Params ein Map.
   *
   * @param params
   *          die Params
   * @return das Map
   */
  public static Map getArrayFromHash(Object[][] params)
  {
    try
    {
      // Each row supplies column 0 as the key and column 1 as the value, so every row needs at
      // least two elements. A later row with the same key overwrites an earlier one. Null params
      // yield an empty map.
      Map returnMap = new HashMap();
      Object[] param = null;

      if (params != null)
      {
        for (int i = 0; i < params.length; i++)
        {
          param = params[i];
          returnMap.put(param[0], param[1]);
        }
      }

      return returnMap;
    }
    catch (PersistenceManagerException ex)
    {
      return null;
    }
  }

  /**
   * Führt ein Statement ohne Rückagabewerte aus. In der Syntax dürfen nur
   * Parameter mit dem Zeichen "?" verwendet werden.
   * Der Paramter stack ist ein array zb: {{prop1, entry11},{prop2,
   * entry12}, {prop3, entry13}}
   *
   * @param connId
   *          die Verbindungs-ID
   * @param syntax
   *          die Syntax
   * @param params
   *          die Parameter
   * @param stmtId
   *          die statement-ID
   * @return die Anzahl der vom Statement beeinflussten Zeilen
   */
  public static int execute(Object connId, String syntax,
      Object entry,
      Object[][] params, JDBCHandler.StmtId stmtId)
  {
    try
    {
      // Overloads without a level argument pass Level.INFO.
      return PersistenceManager.execute(connId, syntax, entry, params, stmtId,
          Level.INFO);
    }
    catch (PersistenceManagerException ex)
    {
      return 0;
    }
  }

  /**
   * Führt ein Statement ohne Rückagabewerte aus. In der Syntax dürfen nur
   * Parameter mit dem Zeichen "?" verwendet werden.
   * Der Paramter stack ist ein array zb: {{prop1, entry11},{prop2,
   * entry12}, {prop3, entry13}}
   *
   * @param connId
   *          die Verbindungs-ID
   * @param syntax
   *          die Syntax
   * @param params
   *          die Parameter
   * @param stmtId
   *          die statement-ID
   * @return die Anzahl der vom Statement beeinflussten Zeilen
   */
  public static int execute(Object connId, String syntax,
      Object entry,
      Object[][] params, JDBCHandler.StmtId stmtId, final Level level)
  {
    try
    {
      // The rows of params are turned into a map first. A null params gives the handler an empty
      // map, not null.
      return handler.executeStatement(connId, syntax, entry, PersistenceManager
          .getArrayFromHash(params), stmtId, level);
    }
    catch (PersistenceManagerException ex)
    {
      return 0;
    }
  }

  /**
   * Fügt eine Entry Instanz in die DB ein
   *
   * @param connId
   *          die Verbindungs-ID
   * @param entry
   *          der Entry
   * @param stmtId
   *          die statement-ID
   * @return die Anzahl der vom Statement beeinflussten Zeilen
   */
  public static int insert(Object connId, Object entry, JDBCHandler.StmtId stmtId)
  {
    try
    {
      return PersistenceManager.insert(connId, entry, stmtId,
          Level.INFO);
    }
    catch (PersistenceManagerException ex)
    {
      return 0;
    }
  }

  /**
   * Fügt eine Entry Instanz in die DB ein
   *
   * @param connId
   *          die Verbindungs-ID
   * @param entry
   *          der Entry
   * @param stmtId
   *          die statement-ID
   * @return die Anzahl der vom Statement beeinflussten Zeilen
   */
  public static int insert(Object connId, Object entry,
      JDBCHandler.StmtId stmtId, final Level level)
  {
    try
    {
      // Insert passes 1, update 2 and delete 3 in this position. All overloads of an operation
      // must use the same value. Insert and delete pass no property-name map.
      return handler.executeCommand(connId, entry, null, stmtId,
          1, level);
    }
    catch (PersistenceManagerException ex)
    {
      return 0;
    }
  }

  /**
   * Fügt eine Entry Instanz in die DB ein
   *
   * @param connId
   *          die Verbindungs-ID
   * @param entry
   *          der Entry
   * @param stmtId
   *          die statement-ID
   * @return die Anzahl der vom Statement beeinflussten Zeilen
   */
  public static int insert(Object connId, Object entry,
      JDBCHandler.StmtId stmtId, final Level level, ExecuteDef execDef)
  {
    try
    {
      return handler.executeCommand(connId, entry, null, stmtId,
          1, level, execDef);
    }
    catch (PersistenceManagerException ex)
    {
      return 0;
    }
  }

  /**
   * Aktualisiert eine Entry Instanz in der DB
   *
   * @param connId
   *          die Verbindungs-ID
   * @param entry
   *          der Entry
   * @param stmtId
   *          die statement-ID
   * @return die Anzahl der vom Statement beeinflussten Zeilen
   */
  public static int update(Object connId, Object entry,
      Object[][] stringPropNames,
      JDBCHandler.StmtId stmtId)
  {
    try
    {
      return PersistenceManager.update(connId, entry, stringPropNames, stmtId,
          Level.INFO);
    }
    catch (PersistenceManagerException ex)
    {
      return 0;
    }
  }

  /**
   * Aktualisiert eine Entry Instanz in der DB
   *
   * @param connId
   *          die Verbindungs-ID
   * @param entry
   *          der Entry
   * @param stmtId
   *          die statement-ID
   * @return die Anzahl der vom Statement beeinflussten Zeilen
   */
  public static int update(Object connId, Object entry,
      Object[][] stringPropNames,
      JDBCHandler.StmtId stmtId, final Level level)
  {
    try
    {
      // Update passes the property rows as a map. A null stringPropNames becomes an empty map.
      return handler.executeCommand(connId, entry, getArrayFromHash(stringPropNames), stmtId,
          2, level);
    }
    catch (PersistenceManagerException ex)
    {
      return 0;
    }
  }

  /**
   * Aktualisiert eine Entry Instanz in der DB
   *
   * @param connId
   *          die Verbindungs-ID
   * @param entry
   *          der Entry
   * @param stmtId
   *          die statement-ID
   * @return die Anzahl der vom Statement beeinflussten Zeilen
   */
  public static int update(Object connId, Object entry,
      Object[][] stringPropNames,
      JDBCHandler.StmtId stmtId, final Level level, ExecuteDef execDef)
  {
    try
    {
      return handler.executeCommand(connId, entry, getArrayFromHash(stringPropNames), stmtId,
          2, level, execDef);
    }
    catch (PersistenceManagerException ex)
    {
      return 0;
    }
  }

  /**
   * Löscht eine Entry Instanz aus der DB
   *
   * @param connId
   *          die Verbindungs-ID
   * @param entry
   *          der Entry
   * @param stmtId
   *          die statementId
   * @return die Anzahl der vom Statement beeinflussten Zeilen
   */
  public static int delete(Object connId, Object entry,
      JDBCHandler.StmtId stmtId)
  {
    try
    {
      return PersistenceManager.delete(connId, entry, stmtId,
          Level.INFO);
    }
    catch (PersistenceManagerException ex)
    {
      return 0;
    }
  }

  /**
   * Löscht eine Entry Instanz aus der DB
   *
   * @param connId
   *          die Verbindungs-ID
   * @param entry
   *          der Entry
   * @param stmtId
   *          die statementId
   * @return die Anzahl der vom Statement beeinflussten Zeilen
   */
  public static int delete(Object connId, Object entry,
      JDBCHandler.StmtId stmtId, final Level level)
  {
    try
    {
      return handler.executeCommand(connId, entry, null, stmtId,
          3, level);
    }
    catch (PersistenceManagerException ex)
    {
      return 0;
    }
  }

  /**
   * Löscht Entry Instanzen aus der DB
   *
   * @param connId
   *          die Verbindungs-ID
   * @param queryDef
   *          die Query-Definition
   * @param level
   *          Wert des Logging Levels
   * @return die Anzahl der vom Statement beeinflussten Zeilen
   */
  public static int delete(Object connId, QueryDef queryDef, final Level level)
  {
    // This overload takes no statement id. A null level is replaced by INFO here, while the other
    // overloads hand their level on unchanged.
    return handler.delete(connId, queryDef, null, level == null ? Level.INFO
        : level);
  }  
  
  /**
   * Führt ein Select aus das entries liefert. In der Syntax dürfen nur
   * Parameter mit dem Zeichen "?" verwendet werden.
   * Der Paramter stack ist ein array zb: {{prop1, entry11},{prop2,
   * entry12}, {prop3, entry13}} <br>
   * OPTIONAL parameter wherend ob man mit der where-Clause am ende weitermachen
   * will oder man ausbauen will
   *
   * @param connId
   *          die Verbindungs-ID
   * @param queryDef
   *          die Query-Definition
   * @param stmtId
   *          die statement-ID
   * @param fetchHandler
   *          der FetchHandler
   * @return eine Liste mit Entries
   */
  public static List<?> select(Object connId, QueryDef queryDef,
      JDBCHandler.StmtId stmtId, FetchHandler fetchHandler)
  {
    try
    {
      return PersistenceManager.select(connId, queryDef, stmtId, fetchHandler,
          Level.INFO);
    }
    catch (PersistenceManagerException ex)
    {
      return null;
    }
  }

  /**
   * Führt ein Select aus das entries liefert. In der Syntax dürfen nur
   * Parameter mit dem Zeichen "?" verwendet werden.
   * Der Paramter stack ist ein array zb: {{prop1, entry11},{prop2,
   * entry12}, {prop3, entry13}} <br>
   * OPTIONAL parameter wherend ob man mit der where-Clause am ende weitermachen
   * will oder man ausbauen will
   *
   * @param connId
   *          die Verbindungs-ID
   * @param queryDef
   *          die Query-Definition
   * @param stmtId
   *          die statement-ID
   * @param fetchHandler
   *          der FetchHandler
   * @return eine Liste mit Entries
   */
  public static List<?> select(Object connId, QueryDef queryDef,
      JDBCHandler.StmtId stmtId, FetchHandler fetchHandler, final Level level)
  {
    try
    {
      return handler.select(connId, queryDef, stmtId, fetchHandler, level);
    }
    catch (PersistenceManagerException ex)
    {
      return null;
    }
  }

  /**
   * Liefert die Anzahl der Ergebniszeilen eines Statements.
   *
   * @param connId
   *          die Verbindungs-ID
   * @param queryDef
   *          die Query-Definition
   * @param stmtId
   *          die statement-ID
   * @return die Anzahl der Ergebniszeilen
   */
  public static long selectCount(Object connId, QueryDef queryDef,
      JDBCHandler.StmtId stmtId, final Level level)
  {
    try
    {
      return handler.selectCount(connId, queryDef, stmtId, level);
    }
    catch (PersistenceManagerException ex)
    {
      return 0L;
    }
  }  
  
  /**
   * Führt ein Select aus das entries bzw. deren properties (je nachdem von
   * welchem Typ objectonToLoadin ist) lädt. In der Syntax dürfen nur
   * Parameter mit dem Zeichen "?" verwendet werden.
   * Der Paramter stack ist ein array zb: {{prop1, entry11},{prop2,
   * entry12}, {prop3, entry13}} <br>
   * OPTIONAL parameter wherend ob man mit der where-Clause am ende weitermachen
   * will oder man ausbauen will
   *
   * @param connId
   *          die Verbindungs-ID
   * @param queryDef
   *          die Query-Definition
   * @param stmtId
   *          die statement-ID
   * @param fetchHandler
   *          der FetchHandler
   * @param objectonToLoadIn
   *          entry der gefunden entries bzw. deren properties aufnehmen soll
   * @return eine Liste mit Entries
   */
  public static List<?> select(Object connId, QueryDef queryDef,
      JDBCHandler.StmtId stmtId, FetchHandler fetchHandler,
      Object objectonToLoadIn)
  {
    try
    {
      return PersistenceManager.select(connId, queryDef, stmtId, fetchHandler,
          objectonToLoadIn, Level.INFO);
    }
    catch (PersistenceManagerException ex)
    {
      return null;
    }
  }

  /**
   * Führt ein Select aus das entries bzw. deren properties (je nachdem von
   * welchem Typ objectonToLoadin ist) lädt. In der Syntax dürfen nur
   * Parameter mit dem Zeichen "?" verwendet werden.
   * Der Paramter stack ist ein array zb: {{prop1, entry11},{prop2,
   * entry12}, {prop3, entry13}} <br>
   * OPTIONAL parameter wherend ob man mit der where-Clause am ende weitermachen
   * will oder man ausbauen will
   *
   * @param connId
   *          die Verbindungs-ID
   * @param queryDef
   *          die Query-Definition
   * @param stmtId
   *          die statement-ID
   * @param fetchHandler
   *          der FetchHandler
   * @param objectonToLoadIn
   *          entry der gefunden entries bzw. deren properties aufnehmen soll
   * @return eine Liste mit Entries
   */
  public static List<?> select(Object connId, QueryDef queryDef,
      JDBCHandler.StmtId stmtId, FetchHandler fetchHandler,
      Object objectonToLoadIn, final Level level)
  {
    try
    {
      return handler.select(connId, queryDef, stmtId, fetchHandler,
          objectonToLoadIn, level);
    }
    catch (PersistenceManagerException ex)
    {
      return null;
    }
  }

  /**
   * Comittet alle Änderungen.
   *
   * @param connId
   *          die Verbindungs-ID
   */
  public static void commit(Object connId)
  {
    try
    {
      // Acts on the connection that was registered under connId through addConnection.
      handler.commit(connId);
    }
    catch (PersistenceManagerException ex){/* Ausnahmefehler fangen und Standardverhalten implementieren */}
  }

  /**
   * Verwirft alle Änderungen seit dem letzten Commit bzw. die seit der Verbindung geführt
   * wurden.
   *
   * @param connId
   *          die Verbindungs-ID
   */
  public static void rollback(Object connId)
  {
    try
    {
      handler.rollback(connId);
    }
    catch (PersistenceManagerException ex){/* Ausnahmefehler fangen und Standardverhalten implementieren */}
  }

  /**
   * Fügt eine neue Connection Instanz in die Liste der verfügbaren Verbindungen
   * ein
   *
   * @param connection
   *          die Connection
   */
  public static void addConnection(Object connId, Connection connection)
  {
    try
    {
      // Registers the connection under connId with the current handler. It does not change the
      // default connection id.
      handler.addConnection(connId, connection);
    }
    catch (PersistenceManagerException ex){/* Ausnahmefehler fangen und Standardverhalten implementieren */}
  }

  /**
   * Entfernt eine Connection Instanz von der liste der verfügbaren Verbindungen.
   *
   * @param connId
   *          die Verbindungs-ID
   */
  public static void removeConnection(Object connId)
  {
    try
    {
      handler.removeConnection(connId);
    }
    catch (PersistenceManagerException ex){/* Ausnahmefehler fangen und Standardverhalten implementieren */}
  }

}
