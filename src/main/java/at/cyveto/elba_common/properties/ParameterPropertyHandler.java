package at.cyveto.elba_common.properties;

import at.cyveto.elb_base.BaseConstants;
import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elb_base.properties.AbstractPropertyHandler;
import at.cyveto.elb_base.properties.PropertyLoader;
import at.cyveto.elb_base.tools.CommonTools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Properties-Klasse um aktuelle Parameter zu speichern
 *
 */
public final class ParameterPropertyHandler extends AbstractPropertyHandler
{

  /**
   * Used by the holder's init to warn when no loader was set.
   */
  private static final Logger log = Logger.getLogger(ParameterPropertyHandler.class);

  /**
   * Read only when an instance is created, so it must be set via setLoader before the first
   * getInstance call or before a reload.
   */
  private static PropertyLoader<ParameterPropertyHandler> loader;

  /**
   * Every key needs three entries: a constant drawn once from nextKey when the class initializes,
   * an entry in initKeyList and a default in setDefaultValues.
   */
  private static final int host = AbstractPropertyHandler.nextKey();
  private static final int workPath = AbstractPropertyHandler.nextKey();
  private static final int serverName = AbstractPropertyHandler.nextKey();
  /**
   * Public, and hides an inherited field of the same name, so ParameterPropertyHandler.lastDate
   * always refers to this key.
   */
  @SuppressWarnings("hiding")
  public static final int lastDate = AbstractPropertyHandler.nextKey();
  private static final int sender = AbstractPropertyHandler.nextKey();
  private static final int receiver = AbstractPropertyHandler.nextKey();
  private static final int mailbox = AbstractPropertyHandler.nextKey();
  private static final int logLevel = AbstractPropertyHandler.nextKey();
  private static final int folder = AbstractPropertyHandler.nextKey();
  private static final int xmlDir = AbstractPropertyHandler.nextKey();
  private static final int backupDir = AbstractPropertyHandler.nextKey();
  private static final int amount = AbstractPropertyHandler.nextKey();
  private static final int debugMode = AbstractPropertyHandler.nextKey();
  private static final int verbose = AbstractPropertyHandler.nextKey();
  private static final int trace = AbstractPropertyHandler.nextKey();
  private static final int autoSave = AbstractPropertyHandler.nextKey();
  private static final int threshold = AbstractPropertyHandler.nextKey();
  private static final int retries = AbstractPropertyHandler.nextKey();
  private static final int alias = AbstractPropertyHandler.nextKey();
  private static final int strict = AbstractPropertyHandler.nextKey();
  private static final int region = AbstractPropertyHandler.nextKey();
  private static final int token = AbstractPropertyHandler.nextKey();
  private static final int limit = AbstractPropertyHandler.nextKey();
  private static final int enabled = AbstractPropertyHandler.nextKey();
  private static final int comment = AbstractPropertyHandler.nextKey();
  private static final int active = AbstractPropertyHandler.nextKey();
  private static final int timeout = AbstractPropertyHandler.nextKey();
  private static final int maxSize = AbstractPropertyHandler.nextKey();
  private static final int elbPkz = AbstractPropertyHandler.nextKey();

  /**
   * Static but rebuilt by every constructor call, so each reload replaces the list that isKnownKey
   * uses.
   */
  private static List<Integer> keyList;

  /**
   * isKnownKey returns true only for keys added here; a key missing from this list is reported as
   * unknown even if it has a value.
   */
  private static void initKeyList()
  {
    keyList = new ArrayList<Integer>();
    keyList.add(host);
    keyList.add(workPath);
    keyList.add(serverName);
    keyList.add(lastDate);
    keyList.add(sender);
    keyList.add(receiver);
    keyList.add(mailbox);
    keyList.add(logLevel);
    keyList.add(folder);
    keyList.add(xmlDir);
    keyList.add(backupDir);
    keyList.add(amount);
    keyList.add(debugMode);
    keyList.add(verbose);
    keyList.add(trace);
    keyList.add(autoSave);
    keyList.add(threshold);
    keyList.add(retries);
    keyList.add(alias);
    keyList.add(strict);
    keyList.add(region);
    keyList.add(token);
    keyList.add(limit);
    keyList.add(enabled);
    keyList.add(comment);
    keyList.add(active);
    keyList.add(timeout);
    keyList.add(maxSize);
    keyList.add(elbPkz);
  }

  /**
   * The default types are the types the getters expect. Strings start empty, flags start false and
   * numbers start at 0. logLevel starts at -1.
   */
  private void setDefaultValues()
  {
    setProperty(host, "");
    setProperty(workPath, "");
    setProperty(serverName, "");
    setProperty(lastDate, "");
    setProperty(sender, "");
    setProperty(receiver, "");
    setProperty(mailbox, "");
    // With -1, isDetailedLogging stays false until a loader or setter supplies a level.
    setProperty(logLevel, Integer.valueOf(-1));
    setProperty(folder, "");
    setProperty(xmlDir, "");
    setProperty(backupDir, "");
    setProperty(amount, BaseConstants.DEFAULT_DECIMAL);
    setProperty(debugMode, Boolean.FALSE);
    setProperty(verbose, Boolean.FALSE);
    setProperty(trace, Boolean.FALSE);
    setProperty(autoSave, Boolean.FALSE);
    setProperty(threshold, Integer.valueOf(0));
    setProperty(retries, Integer.valueOf(0));
    setProperty(alias, "");
    setProperty(strict, Boolean.FALSE);
    setProperty(region, "");
    setProperty(token, "");
    setProperty(limit, BaseConstants.DEFAULT_DECIMAL);
    setProperty(enabled, Boolean.FALSE);
    setProperty(comment, "");
    setProperty(active, Boolean.FALSE);
    setProperty(timeout, Integer.valueOf(0));
    setProperty(maxSize, Integer.valueOf(0));
    setProperty(elbPkz, "");
  }

  /**
   * Eine neue, außerhalb dieser Klasse nicht sichtbare ParameterPropertyHandler-Instanz wird kreiert. Default-Werte für Properties wurden initialisiert.
   */
  private ParameterPropertyHandler()
  {
    // Defaults are in place before the loader runs in init, so any key the loader does not supply
    // keeps its default.
    initKeyList();
    setDefaultValues();
  }

  /**
   * Liefert die einzige global gültige {@link ParameterPropertyHandler} Instanz.
   * 
   * @return die global gültige {@link ParameterPropertyHandler} Instanz.
   */
  public static ParameterPropertyHandler getInstance()
  {
    // May return a different object than an earlier call once the current instance is no longer
    // initialized; references held from before keep the old values.
    return InstanceHolder.getOrCreate();
  }

  // Klasse, die Instanz nach erstmaliger Verwendung garantiert
  private static final class InstanceHolder
  {

    private static ParameterPropertyHandler instance = init();

    private static ParameterPropertyHandler init() 
    {
      // Without a loader the instance keeps only its defaults. The assert runs only when
      // assertions are enabled.
      ParameterPropertyHandler properties = new ParameterPropertyHandler();
      if (loader == null) {
        log.warn("ParameterPropertyHandler.InstanceHolder.init " + "ParamterPropertyHandler.getInstance: "
            + "Properties konnten nicht geladen werden - Es wurde kein Loader für ParameterPropertyHandler gesetzt!");
        assert CommonTools.check(false);
      } else {
        loader.load(properties);
      }
      // Set even when no loader was present, so getOrCreate does not rebuild it until the flag is
      // cleared elsewhere.
      properties.setInitialized(true);
      return properties;
    }
    
    // lädt die Instanz neu, wenn sie nicht mehr initialisiert ist
    private static ParameterPropertyHandler getOrCreate() {
      // A rebuild happens only after the flag has been cleared. It creates a new object, so values
      // set on the old one through setters are not carried over.
      ParameterPropertyHandler current = instance;
      if ((current != null) && !current.isInitialized()) {
        synchronized (InstanceHolder.class) {
          instance = init();
        }
      }
      return instance;
    }
    
  }

  /**
   * Diese Methode dient zum Setzen einer Instanz von {@link PropertyLoader}, die unter anderem die Aufgabe hat, dieses
   * {@code  ParameterPropertyHandler}-Objekt beim Zugriff auf diverse Properties mit Daten und Werten zu versorgen.
   * 
   * @param loader
   *          Ein {@link PropertyLoader}-Objekt, das entweder null sein darf oder mit Daten bestückt ist.
   * @return der zuvor gesetzte {@link PropertyLoader} oder null, wenn noch keiner gesetzt wurde.
   */
  public static PropertyLoader<ParameterPropertyHandler> setLoader(PropertyLoader<ParameterPropertyHandler> loader)
  {
    // The previous loader is returned so a caller can restore it. A new loader does not affect the
    // current instance until it is rebuilt.
    PropertyLoader<ParameterPropertyHandler> oldLoader = ParameterPropertyHandler.loader;
    ParameterPropertyHandler.loader = loader;
    return oldLoader;
  }

  /**
   * Es wird geprüft, ob die übergebene Property existiert.
   * 
   * @param property
   *          Die Property, die validiert werden soll.
   * @return true, wenn die Property existiert, false, wenn diese Property nicht existiert
   */
  public boolean isKnownKey(int property)
  {
    // The int is boxed to Integer, and contains compares by value.
    return keyList.contains(property);
  }

  /**
   * Liefert den Debug-Modus.
   * 
   * @return {@code true}, wenn der Debug-Modus gesetzt ist.
   */
  public boolean isDebugMode()
  {
    return getBooleanProperty(debugMode);
  }

  /**
   * Setzen des DebugModes.
   * 
   * @param debugMode
   *          der neue Debug-Modus
   */
  public void setDebugMode(boolean debugMode)
  {
    this.setProperty(ParameterPropertyHandler.debugMode, debugMode);
  }

  /**
   * Liefert, ob die Log-Ausgabe ausführlich ist.
   * 
   * @return {@code true}, wenn Fortschritte des Programmes im Log angezeigt werden sollen.
   */
  public boolean isVerbose()
  {
    return getBooleanProperty(verbose);
  }
  
  public void setVerbose(boolean verbose)
  {
    this.setProperty(ParameterPropertyHandler.verbose, verbose);
  }

  /**
   * Log-Ausgabe wird vermehrt (im Vergleich zu verbose-Log) angezeigt.
   * 
   * @return Ist {@code true}, wenn Fortschritte des Programmes im Log angezeigt werden sollen.
   */
  public boolean isTrace()
  {
    return getBooleanProperty(trace);
  }

  /**
   * Ändert die Log-Ausgabe
   * 
   * @param trace
   *          Ist {@code true}, wenn Fortschritte des Programmes im Log angezeigt werden sollen.
   */
  public void setTrace(boolean trace)
  {
    this.setProperty(ParameterPropertyHandler.trace, trace);
  }

  /**
   * Liefert den strict-Modus.
   * 
   * @return {@code true}, wenn der strict-Modus gesetzt ist.
   */
  public boolean isStrict()
  {
    return getBooleanProperty(strict);
  }

  /**
   * Setzt den strict-Modus.
   * 
   * @param strict
   *          der neue strict-Modus
   */
  public void setStrict(boolean strict)
  {
    this.setProperty(ParameterPropertyHandler.strict, strict);
  }

  /**
   * Gibt Stufe des Loglevel zurück
   * 
   * @return die Stufe des Loglevel
   */
  public int getLogLevel()
  {
    return getIntProperty(ParameterPropertyHandler.logLevel);
  }

  /**
   * Prüft, ob das Loglevel größer als 1 ist.
   * 
   * @return {@code true}, wenn das Loglevel größer als 1 ist.
   */
  public boolean isDetailedLogging()
  {
    // Only levels 2 and above count; the default -1 and levels 0 and 1 do not.
    return getLogLevel() > 1; 
  }

  /**
   * Ändert die Log-Ausgabe
   * 
   * @param logLevel die neue Stufe des Loglevel
   */
  public void setLogLevel(int logLevel)
  {
    this.setProperty(ParameterPropertyHandler.logLevel, logLevel);
  }

  public boolean isAutoSave()
  {
    return getBooleanProperty(autoSave);
  }

  public void setAutoSave(boolean autoSave)
  {
    this.setProperty(ParameterPropertyHandler.autoSave, autoSave);
  }

  /**
   * Setzt den Arbeitspfad.
   * 
   * @param path
   *          der neue Arbeitspfad
   */
  public void setWorkPath(String path)
  {
    this.setProperty(ParameterPropertyHandler.workPath, path);
  }

  public String getWorkPath()
  {
    return getStringProperty(ParameterPropertyHandler.workPath);
  }

  /**
   * Setzt den Alias.
   * 
   * @param alias
   *          der neue Alias
   */
  public void setAlias(String alias)
  {
    this.setProperty(ParameterPropertyHandler.alias, alias);
  }

  /**
   * Gibt den Alias zurück.
   * 
   * @return Alias.
   */
  public String getAlias()
  {
    return getStringProperty(ParameterPropertyHandler.alias);
  }

  /**
   * Setzt den Host.
   * 
   * @param name
   */
  public void setHost(String name)
  {
    this.setProperty(ParameterPropertyHandler.host, name);
  }

  /**
   * Liefert den Host.
   * 
   * @return name
   */
  public String getHost()
  {
    return getStringProperty(ParameterPropertyHandler.host);
  }

  public void setServerName(String name)
  {
    this.setProperty(ParameterPropertyHandler.serverName, name);
  }

  public String getServerName()
  {
    return getStringProperty(ParameterPropertyHandler.serverName);
  }

  /**
   * Setzt das letzte Datum.
   * 
   * @param lastDate
   */
  public void setLastDate(String lastDate)
  {
    this.setProperty(ParameterPropertyHandler.lastDate, lastDate);
  }

  /**
   * Stores the calendar object under the same key that the String overload and getLastDate use.
   */
  public void setLastDate(GregorianCalendar calendar)
  {
    this.setProperty(ParameterPropertyHandler.lastDate, calendar);
  }
  
  public String getLastDate()
  {
    return getStringProperty(ParameterPropertyHandler.lastDate);
  }

  /**
   * Setzt den Absender
   * 
   * @param sender
   */
  public void setSender(String sender)
  {
    this.setProperty(ParameterPropertyHandler.sender, sender);
  }

  public String getSender()
  {
    return getStringProperty(ParameterPropertyHandler.sender);
  }

  /**
   * Setzt den Namen des Empfängers.
   * 
   * @param receiver
   */
  public void setReceiver(String receiver)
  {
    this.setProperty(ParameterPropertyHandler.receiver, receiver);
  }

  public String getReceiver()
  {
    return getStringProperty(ParameterPropertyHandler.receiver);
  }

  /**
   * Setzt die Mailbox.
   * 
   * @param name
   */
  public void setMailbox(String name)
  {
    this.setProperty(ParameterPropertyHandler.mailbox, name);
  }

  public String getMailbox()
  {
    return getStringProperty(ParameterPropertyHandler.mailbox);
  }

  /**
   * Setzt den Ordner.
   * 
   * @param name
   */
  public void setFolder(String name)
  {
    this.setProperty(ParameterPropertyHandler.folder, name);
  }

  public String getFolder()
  {
    return getStringProperty(ParameterPropertyHandler.folder);
  }

  /**
   * ELB-PKZ.
   * 
   * @param elbPkz
   *          ELB-PKZ
   * @see {@link ParameterPropertyHandler#getElbPkz()}
   */
  public void setElbPkz(String elbPkz)
  {
    this.setProperty(ParameterPropertyHandler.elbPkz, elbPkz);
  }

  /**
   * Liefert ELB-PKZ.
   * 
   * @return ELB-PKZ.
   */
  public String getElbPkz()
  {
    return getStringProperty(ParameterPropertyHandler.elbPkz);
  }

  /**
   * Erzeugt ein UPDATE-Statement, um die ELB-PKZ in der DB-Tabelle &quot;parameter&quot; zu aktualisieren.
   * 
   * @return Eine UPDATE-Query als {@code String}.
   */
  public String buildElbPkzUpdateSql()
  {
    // There is no WHERE clause, so every row of the table is updated. With quote doubling, a value
    // ab'c yields SET elbPkz = 'ab''c'.
    String elbPkz = getElbPkz();
    // Hochkommas im Wert verdoppeln, damit das Literal nicht aufgebrochen werden kann
    return "UPDATE parameter SET elbPkz = " + (elbPkz == null ? "NULL" : "'" + elbPkz.replace("'", "''") + "'");
  }
  
  public String getXmlDir()
  {
    return getStringProperty(ParameterPropertyHandler.xmlDir);
  }

  public void setXmlDir(String xmlDir)
  {
    this.setProperty(ParameterPropertyHandler.xmlDir, xmlDir);
  }

  public String getBackupDir()
  {
    return getStringProperty(ParameterPropertyHandler.backupDir);
  }

  public void setBackupDir(String backupDir)
  {
    this.setProperty(ParameterPropertyHandler.backupDir, backupDir);
  }

  public BigDecimal getAmount()
  {
    return getBigDecimalProperty(ParameterPropertyHandler.amount);
  }

  public void setAmount(BigDecimal amount)
  {
    this.setProperty(ParameterPropertyHandler.amount, amount);
  }

  public int getThreshold()
  {
    return getIntProperty(ParameterPropertyHandler.threshold);
  }

  /**
   * Setzt den Schwellwert.
   * 
   * @param threshold
   */
  public void setThreshold(int threshold)
  {
    this.setProperty(ParameterPropertyHandler.threshold, threshold);
  }

  public int getRetries()
  {
    return getIntProperty(ParameterPropertyHandler.retries);
  }
  
  public String getRetriesText()
  {
    return getStringProperty(ParameterPropertyHandler.retries);
  }

  /**
   * Setzt Anzahl Wiederholungen (Retries).
   * 
   * @param rety
   */
  public void setRetries(int rety)
  {
    this.setProperty(ParameterPropertyHandler.retries, rety);
  }

  public String getRegion()
  {
    return getStringProperty(ParameterPropertyHandler.region);
  }

  public void setRegion(String region)
  {
    this.setProperty(ParameterPropertyHandler.region, region);
  }

  public String getToken()
  {
    return getStringProperty(ParameterPropertyHandler.token);
  }

  public void setToken(String token)
  {
    this.setProperty(ParameterPropertyHandler.token, token);
  }

  public BigDecimal getLimit()
  {
    return getBigDecimalProperty(ParameterPropertyHandler.limit);
  }

  public void setLimit(BigDecimal limit)
  {
    this.setProperty(ParameterPropertyHandler.limit, limit);
  }

  /**
   * Gibt an, ob aktiviert oder deaktiviert.
   * 
   * @return {@code true}, wenn aktiv, {@code false} wenn inaktiv.
   */
  public boolean isEnabled()
  {
    return getBooleanProperty(enabled);
  }

  /**
   * Aktiviert oder deaktiviert.
   * 
   * @param enabled
   *          {@code true}, wenn aktiv, {@code false} wenn inaktiv
   */
  public void setEnabled(boolean enabled)
  {
    this.setProperty(ParameterPropertyHandler.enabled, enabled);
  }

  public void setComment(String comment)
  {
    this.setProperty(ParameterPropertyHandler.comment , comment);
  }
  
  public String getComment()
  {
    return getStringProperty(ParameterPropertyHandler.comment);
  }

  public boolean isActive()
  {
    return getBooleanProperty(active);
  }

  public void setActive(boolean active)
  {
    this.setProperty(ParameterPropertyHandler.active, active);
  }
  
  public int getTimeout()
  {
    return getIntProperty(ParameterPropertyHandler.timeout);
  }

  /**
   * Setzt den Timeout.
   * 
   * @param timeout
   */
  public void setTimeout(int timeout)
  {
    this.setProperty(ParameterPropertyHandler.timeout, timeout);    
  }

  public int getMaxSize()
  {
    return getIntProperty(ParameterPropertyHandler.maxSize);
  }

  /**
   * Setzt maxSize.
   * @param value
   */
  public void setMaxSize(int value)
  {
    this.setProperty(ParameterPropertyHandler.maxSize,value);
  }
  
}
