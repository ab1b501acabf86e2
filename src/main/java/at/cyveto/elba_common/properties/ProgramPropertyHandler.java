package at.cyveto.elba_common.properties;

import at.cyveto.elb_base.properties.PropertyNotInitializedException;
import at.cyveto.elb_base.properties.PropertyNotStoredException;
import at.cyveto.elb_base.tools.CommonTools;
import at.cyveto.elb_base.tools.StringTools;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.FileTools;
import at.cyveto.elba_common.io.PathCheck;
import at.cyveto.elba_common.tools.SystemTools;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * The Class ProgramPropertyHandler.
 */
public final class ProgramPropertyHandler extends AbstractFilePropertyHandler
{

  private static final Logger log = Logger.getLogger(ProgramPropertyHandler.class);

  /** The Constant VARIABLE_DATA_PATH_KEY. */
  private static final String VARIABLE_DATA_PATH_KEY = "VARIABLE_DATA_PATH";

  /** The Constant FILE_EXISTS_KEY. */
  private static final String FILE_EXISTS_KEY = "FILE_EXISTS";

  /** Flag, for pathSet */
  private boolean pathSet = false;

  /**
   * The default instance this class manages.
   */
  private static ProgramPropertyHandler instance = null;

  /** The Constant lock. */
  private static final Object lock = new Object();

  /**
   * Private so that only getInstance creates it. When assertions are enabled, the assert fails if
   * a second instance is ever built.
   */
  private ProgramPropertyHandler()
  {
    assert CommonTools.check(instance == null);
  }

  /**
   * Returns the one single globally valid {@link ProgramPropertyHandler} instance.
   * 
   * @return the one single globally valid {@link ProgramPropertyHandler} instance.
   */
  public static ProgramPropertyHandler getInstance()
  {
    return getInstance(false);
  }

  public static ProgramPropertyHandler getInstance(boolean reload)
  {
    // double checked locking
    if (instance == null) {
      synchronized (lock)
      {
        if (instance == null) {
          instance = new ProgramPropertyHandler();
        }
      }
    }
    // Runs on every forced reload and whenever the flag is unset. The path is reset first, so a
    // value from an earlier load does not survive if program.properties no longer sets it.
    if (reload || !instance.isInitialized()) {
      instance.resetVariableDataPath();
      try {
        instance.initialize();
      }
      catch (PropertyNotInitializedException ex) {
        log.error(ex.getMessage(), ex);
        log.error(ex.getCause().getMessage(), ex.getCause());
      }
    }
    return instance;
  }

  /**
   * Setzt den variablen Datenpfad.
   * 
   * @param variableDbPath
   *          der neue variable Datenpfad
   */
  public void setVariableDataPath(String variableDbPath)
  {
    this.setProperty(VARIABLE_DATA_PATH_KEY, variableDbPath);
    // From now on, isValid writes program.properties.
    pathSet = true;
  }

  /**
   * Liefert den variablen Datenpfad.
   * 
   * @return variableDbPath, Platzhalter ${} wird durch Wert der aktiven Umgebungsvariablen gesetzt.
   */
  public String getVariableDataPath()
  {
    log.info(StringTools.join(" ", new String[]{ "ProgrammProptertyHandler.getVariableDataPath() =",
        getStoredValue(VARIABLE_DATA_PATH_KEY) }));
    // ${} placeholders are resolved from the environment before the path is made canonical.
    CommonFile path = new CommonFile(FileTools.resolveEnvVariablesInString(getStoredValue(VARIABLE_DATA_PATH_KEY)),
        PathCheck.PATH_NO_CHECK);

    // falls .. enthalten sind, aufräumen, z.B. /test/../test2/./t3 wird /test2/t3
    try {
      path = path.getCanonicalFile();
    }
    catch (IOException e) {
      // If canonicalization fails, the check is reported and the unresolved, non-canonical path is
      // returned.
      CommonTools.check(false, "Variabler Datenpfad nicht gefunden: " + e.toString());
    }

    return path.getAbsolutePath();
  }

  /**
   * file program.properties exists?
   * 
   * @return true, if successful
   */
  public boolean fileExists()
  {
    return getBooleanProperty(FILE_EXISTS_KEY, new boolean[0]);
  }

  /**
   * Stores program.properties if the variable data path was set.
   * 
   * @return false, if storing failed, otherwise true
   */
  @Override
  public boolean isValid()
  {
    // Has a side effect: it writes program.properties whenever setVariableDataPath was called. It
    // returns false only if that write failed.
    if (pathSet) {
      try {
        storeAllProperties(new CommonFile("properties/program.properties", PathCheck.PATH_PROGRAM), null);
      }
      catch (PropertyNotStoredException ex) {
        log.error("program.properties konnte nicht gespeichert werden: " + ex);
        return false;
      }
    }
    return true;
  }

  /**
   * Loads program.properties if it exists and publishes the variable data path.
   * 
   * @throws PropertyNotInitializedException
   *           Thrown if the properties could not be initialized.
   */
  @Override
  protected void initialize() throws PropertyNotInitializedException
  {
    CommonFile propFile = new CommonFile("properties/program.properties", PathCheck.PATH_PROGRAM);
    // Stored as the string "true" or "false", which fileExists reads back as a boolean.
    setProperty(FILE_EXISTS_KEY, String.valueOf(propFile.exists()));
    if (propFile.exists())
      loadProperties(propFile, (byte[]) null);
    else
      log.warn("ProgramPropertyHandler.load program.properties ist nicht vorhanden");

    setInitialized(true);
    // This publishes the resolved, canonical path as an environment variable, not the raw value
    // with placeholders.
    storeVariableDataPath();
  }

  /**
   * Variablen-DB-Pfad mit Wert VARIABLE_DATA_PATH als Umgebungsvariable belegen
   */
  private final void storeVariableDataPath()
  {
    String variableDbPath = getVariableDataPath();
    SystemTools.setEnvironmentVar(VARIABLE_DATA_PATH_KEY, (variableDbPath == null) ? "" : variableDbPath);
  }

  /**
   * Variablen-DB-Pfad zurücksetzen
   */
  private final void resetVariableDataPath()
  {
    // Writes both the default and the current map, so the key reads as "" from either until it is
    // loaded or set.
    super.defaultProperties.put(VARIABLE_DATA_PATH_KEY, "");
    super.currentProperties.put(VARIABLE_DATA_PATH_KEY, "");
  }

  @Override
  public String getStoredValue(String key)
  {
    // Missing keys read as "" instead of null.
    return currentProperties.getProperty(key) == null ? "" : currentProperties.getProperty(key);
  }
}
