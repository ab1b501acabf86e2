/*
 * Holds the application's configuration as one singleton backed by a Properties object, with typed
 * getters and setters for database, backup, logging, build, version and monitoring settings.
 * Construction only fills in defaults. getInstance or getInstanceReload then runs initialize,
 * which passes the defaults file from the program path and config.properties from the variable
 * data directory to the inherited saveProperties. Getters trim the stored text and convert it.
 * Setters store text and set the dirty flag. Changes reach disk only through saveConfig, reached
 * from isValid, which the shutdown task registered in InstanceHolder calls; saveConfig writes a
 * temp file and renames it over config.properties.
 */
package at.cyveto.elba_common.properties;

import at.grz.core.Core;
import at.cyveto.elb_base.BaseConstants;
import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elb_base.properties.PropertyNotInitializedException;
import at.cyveto.elb_base.properties.PropertyNotStoredException;
import at.cyveto.elb_base.tools.CommonTools;
import at.cyveto.elb_base.tools.ReflectionTools;
import at.cyveto.elb_base.tools.StackTraceInfoException;
import at.cyveto.elb_base.tools.StringTools;
import at.cyveto.elba_common.collections.ShutDownQueue;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.FileTools;
import at.cyveto.elba_common.io.PathCheck;
import at.cyveto.elba_common.tools.CommonBuildInfo;
import at.cyveto.elba_common.tools.CommonVersionInfo;
import at.cyveto.elba_common.tools.NotFinalClass;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * Instances exist only through InstanceHolder, since the constructor is private.
 */
@NotFinalClass
public class ConfigPropertyHandler extends AbstractFilePropertyHandler {

	private static final Logger LOG = Logger.getLogger(ConfigPropertyHandler.class);

	private static final String BUILD_DATE_KEY = "BUILD_DATE";
	private static final String BUILD_NUMBER_FILE_KEY = "BUILD_NUMBER_FILE";
	private static final String BUILD_NUMBER_KEY = "BUILD_NUMBER";
	private static final String BUILD_TIME_KEY = "BUILD_TIME";
	private static final String DB_AUTO_BACKUP_FILE_KEY = "DB_AUTO_BACKUP_FILE";
	private static final String DB_BACKUP_FILE_KEY = "DB_BACKUP_FILE";
	private static final String DB_LAST_BACKUP_DATE_KEY = "DB_LAST_BACKUP_DATE";
	private static final String DB_NEXT_BACKUP_REQUEST_KEY = "DB_NEXT_BACKUP_REQUEST";
	private static final String DB_PATH_KEY = "DB_PATH";
	private static final String DB_SHUTDOWN_KEY = "DB_SHUTDOWN";
	private static final String DB_STARTUP_KEY = "DB_STARTUP";
	private static final String LOG_ANZ_JE_USER_KEY = "LOG_ANZ_JE_USER";
	private static final String LOG_ANZ_VOR_ANMELDUNG_KEY = "LOG_ANZ_VOR_ANMELDUNG";
	private static final String LOG_BUFFERING_LOKAL_KEY = "LOG_BUFFERING_LOKAL";
	private static final String LOG_BUFFERING_SERVER_KEY = "LOG_BUFFERING_SERVER";
	private static final String LOG_BUFFERING_SONSTIGE_KEY = "LOG_BUFFERING_SONSTIGE";
	private static final String LOG_LEVEL_KEY = "LOG_LEVEL";
	private static final String LOG_LEVEL_SERVER_KEY = "LOG_LEVEL_SERVER";
	private static final String LOG_MAPPED_KEY = "LOG_MAPPED";
	/**
	 * Public so other classes can name the demo setting by key; initDefaults sets it to false.
	 */
	public static final String DEMO_KEY = "DEMO";
	private static final String NO_LOGIN_KEY = "NO_LOGIN";
	private static final String SUBVERSION_KEY = "SUBVERSION";
	private static final String VERSION_KEY = "VERSION";
	private static final String USER_SHORTCUTS_KEY = "USER_SHORTCUTS";

	private static final String NOTIFY_ASYNC_KEY = "NOTIFY_ASYNC";
	/**
	 * Default for NOTIFY_ASYNC; isNotifyAsync warns on every call when the value reads false.
	 */
	private static final String NOTIFY_ASYNC_VALUE = BaseConstants.StringConstants.TRUE;

	private static final String CHECK_FAELLIGE_ANZTAGE_VORHER_KEY = "CHECK_FAELLIGE_ANZTAGE_VORHER";
	/**
	 * The default 0 keeps getCheckFaelligeAnzTageVorher silent; any other configured value is
	 * logged on each read.
	 */
	private static final int CHECK_FAELLIGE_ANZTAGE_VORHER_DEFAULT = 0;

	private static final String PROCESS_PRIORITY_KEY = "PROCESS_PRIORITY";

	private static final String O2S_HEAP_MAX_KEY = "O2S_HEAP_MAX";
	private static final String O2S_HEAP_MIN_KEY = "O2S_HEAP_MIN";

	private static final String CARDTAN_FLICKER_DELAY_KEY = "CARDTAN_FLICKER_DELAY";
	/**
	 * This default and the ones below are stored as text by initDefaults and read back through
	 * getIntValue or getBooleanValue.
	 */
	private static final int CARDTAN_FLICKER_DELAY_DEFAULT = 50;

	// Memory-Monitoring
	private static final String MEMORY_WARNING_LIMIT_KEY = "MEMORY_WARNING_LIMIT";
	private static final int MEMORY_WARNING_LIMIT_DEFAULT = 5;
	private static final String LIMIT_MEMORY_START_DFUE_TASK_KEY = "LIMIT_MEMORY_START_DFUE_TASK";
	private static final String LIMIT_MEMORY_START_DFUE_BATCHSTMT_KEY = "LIMIT_MEMORY_START_DFUE_BATCHSTMT";
	private static final String LIMIT_BATCHCNT_START_DFUE_BATCHSTMT_KEY = "LIMIT_BATCHCNT_START_DFUE_BATCHSTMT";

	// System-Monitoring
	private static final String DEADLOCK_WARNING_SYSTEM_KEY = "DEADLOCK_WARNING_SYSTEM";
	private static final boolean DEADLOCK_WARNING_SYSTEM_DEFAULT = true;
	private static final String DFUE_DATENREORG_TAGE_KEY = "DFUE_DATENREORG_TAGE";
	private static final int DFUE_DATENREORG_TAGE_DEFAULT = 30;

	// Athene
	private static final String ATHENE_SIZER_KORREKTUR_KEY = "ATHENE_SIZER_KORREKTUR";
	private static final String ATHENE_LOG_KEY = "ATHENE_LOG";

	/**
	 * Public so callers can read the value by key; initDefaults sets it to 1.
	 */
	public static final String INT_BROWSER_KEY = "INT_BROWSER";
	/** Webservice-Proxy-Host */
	public static final String WEBSRV_PROXY_HOST_KEY = "WEBSRV_PROXY_HOST";
	/** Webservice-Proxy-Port */
	public static final String WEBSRV_PROXY_PORT_KEY = "WEBSRV_PROXY_PORT";

	private static final String DFUE_TASKS_SERIELL_KEY = "DFUE_TASKS_SERIELL";
	private static final String CHECK_MAX_BESTAENDE_KEY = "CHECK_MAX_BESTAENDE";

	/** Geaenderte Werte, die noch nicht gespeichert wurden. */
	private boolean dirty = false;

	/** Die geladenen und gesetzten Werte: dieselben Properties, die gespeichert werden. */
	private final Properties m_props = currentProperties;
	/**
	 * Refers to the same object as m_props and the inherited currentProperties, so a write through
	 * either field is a write to the stored values.
	 */
	private final Properties m_Get_and_SetProps = currentProperties;

	/**
	 * getDbStartupRaw is the only public getter that reads through here without trimming.
	 */
	private String getRawValue(final String p_key) {
		return m_props.getProperty(p_key);
	}

	/** @return der Wert ohne fuehrende und folgende Leerzeichen, null wenn nicht vorhanden */
	private String getValue(final String p_key) {
		final String l_value = getRawValue(p_key);
		return l_value == null ? null : l_value.trim();
	}

	/**
	 * Properties rejects null values, so null is stored as an empty string; a later getValue then
	 * returns "" instead of null, and getBooleanValue falls back to its default.
	 */
	private void setValue(final String p_key, final String p_value) {
		m_props.setProperty(p_key, p_value == null ? "" : p_value);
	}

	/**
	 * NumberUtils.toInt yields 0 for null, empty or unparsable text, so " 15 " gives 15 after
	 * trimming and "15MB" gives 0; callers cannot tell a stored 0 from a bad value.
	 */
	private int getIntValue(final String p_key) {
		return org.apache.commons.lang.math.NumberUtils.toInt(getValue(p_key));
	}

	/**
	 * A missing or empty value counts as false.
	 */
	private boolean getBooleanValue(final String p_key) {
		return getBooleanValue(p_key, false);
	}

	private boolean getBooleanValue(final String p_key, final boolean p_default) {
		final String l_value = getValue(p_key);
		// An empty or missing value uses p_default; any other text goes to Boolean.parseBoolean,
		// so "TRUE" reads true while "yes" or "1" read false.
		return StringUtils.isEmpty(l_value) ? p_default : Boolean.parseBoolean(l_value);
	}

	/** Setzt den Vorgabewert, der auch gilt, bis die Dateien geladen sind. */
	private void setDefault(final String p_key, final Object p_value) {
		// Only keys set through setDefault get an entry in the inherited defaultProperties; the
		// keys written directly further down in initDefaults exist in m_props alone.
		defaultProperties.setProperty(p_key, String.valueOf(p_value));
		m_props.setProperty(p_key, String.valueOf(p_value));
	}

	public String getBuildDate() {
		return getValue(BUILD_DATE_KEY);
	}

	public String getBuildTime() {
		return getValue(BUILD_TIME_KEY);
	}

	/**
	 * private Konstruktor for Singleton
	 */
	private ConfigPropertyHandler() {
		// Only defaults are set here; the files are handed over later in getInstanceReload, so a
		// value read before initialize is its default.
		initDefaults();
	}

	/**
	 * Runs initialize only until it first completes; after that, calls return the instance without
	 * reloading.
	 */
	public static ConfigPropertyHandler getInstance() {
		return ConfigPropertyHandler.getInstanceReload(false);
	}

	/**
	 * Liefert die Instanz und laedt sie bei Bedarf (oder erzwungen) neu.
	 * 
	 * @param p_force
	 */
	public static ConfigPropertyHandler getInstanceReload(final boolean p_force) {

		// Accessing InstanceHolder builds the instance on first use and registers the shutdown
		// save.
		final ConfigPropertyHandler l_instance = InstanceHolder.getInstance();

		// Reloads when forced or when no earlier initialize finished; a failed initialize leaves
		// the flag unset, so the next call tries again.
		if (p_force || !l_instance.isInitialized()) {

			try {
				l_instance.initialize();
			} catch (final PropertyNotInitializedException l_e) {
				LOG.error(l_e.getMessage(), l_e);

				LOG.error(l_e.getCause().getMessage(), l_e.getCause());
			}

			// The checks and the build number copy run only on the non-forced path; a forced
			// reload skips both.
			if (!p_force) {
				// These assert statements run only when assertions are enabled for this class.
				assert CommonTools.check(l_instance.getDbPath() != null);
				assert CommonTools.check(l_instance.getDbBackupFile() != null);
				assert CommonTools.check(l_instance.getLastBackupDate() != null);
				assert CommonTools.check(l_instance.getNextBackupRequest() != null);

				// Falls das BuildNumberFile vorhanden ist, wird dieses in die
				// config.properties geschrieben.
				final String l_buildNrFile = readBuildNumberFile();

				// A missing or unreadable buildnr resource leaves BUILD_NUMBER_FILE unchanged;
				// setBuildNumberFile stores the value only when assertions are enabled.
				if (l_buildNrFile != null) {
					l_instance.setBuildNumberFile(l_buildNrFile);
				}
			}

			// Clearing dirty marks the loaded state as saved, so the build number copied above
			// does not by itself make saveConfig write the file.
			l_instance.dirty = false;
		}

		return l_instance;
	}

	/**
	 * Liest die Buildnummer aus der buildnr-Datei.
	 */
	private static String readBuildNumberFile() {

		// A null stream means no buildnr resource was found, and the method returns null.
		final InputStream l_is = CommonTools.getResourceAsStream("buildnr");

		if (l_is != null) {

			final Properties l_prop = new Properties();

			String l_result = null;

			try {

				l_prop.load(l_is);

				// Only build.number is read; a file without that key gives null.
				if (l_prop.containsKey("build.number")) {
					l_result = l_prop.getProperty("build.number");

					return l_result;
				}

			} catch (final NumberFormatException l_e) {
				LOG.debugFormatted("Buildnumber nicht numerisch: %s", l_prop.getProperty("build.number"));
			} catch (final IOException l_e) {
				LOG.info("Fehler beim Lesen von buildnr-Datei", l_e);
			} finally {
				// The finally block closes the stream on every path, including the early return
				// above.
				try {
					l_is.close();
				} catch (final IOException l_e) {
					LOG.error(l_e.getMessage(), l_e);
				}
			}
		}

		return null;
	}

	/**
	 * Initializiert die property-Keys mit dem property-File.
	 */
	@Override
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("ST")
	protected void initialize() throws PropertyNotInitializedException {

		// The defaults file lives under the program path, while the user file below lives under
		// the variable data path.
		final CommonFile l_dfltConfigProperties = new CommonFile("properties/config.properties.defaults",
				PathCheck.PATH_PROGRAM);

		CommonTools.checkWithMessage(l_dfltConfigProperties.exists(), "ConfigPropertyHandler: config.properties.defaults"
				+ " nicht vorhanden");

		// The variable data directory must be known before the config.properties path is built, so
		// it is taken from ProgramPropertyHandler when it is not yet set.
		if (!CommonFile.hasDirectory(PathCheck.PATH_VARIABLE_DATA)) {
			final ProgramPropertyHandler l_ppph = ProgramPropertyHandler.getInstance();
			CommonFile.setDirectory(l_ppph.getVariableDataPath(), PathCheck.PATH_VARIABLE_DATA);
		}

		final CommonFile l_configProperties = new CommonFile("properties/config.properties",
				PathCheck.PATH_VARIABLE_DATA);

		// Hands the defaults file and the user file to the inherited saveProperties; the version
		// and demo checks below read m_props after this call.
		saveProperties(l_dfltConfigProperties, l_configProperties, null);

		if (!StringUtils.isEmpty(m_props.getProperty(VERSION_KEY))) {

			m_Get_and_SetProps.setProperty(VERSION_KEY, m_props.getProperty(VERSION_KEY));
			m_Get_and_SetProps.setProperty(SUBVERSION_KEY, m_props.getProperty(SUBVERSION_KEY));
			m_Get_and_SetProps.setProperty(BUILD_NUMBER_KEY, m_props.getProperty(BUILD_NUMBER_KEY));

		}

		if (!StringUtils.isEmpty(m_props.getProperty(DEMO_KEY))) {
			m_Get_and_SetProps.setProperty(DEMO_KEY, m_props.getProperty(DEMO_KEY));
		}

		// Core.debugFlag changes only when ATHENE_SIZER_KORREKTUR has text. The empty default
		// leaves the flag as it was, and any text other than true sets it false.
		if (StringTools.length(getValue(ATHENE_SIZER_KORREKTUR_KEY)) > 0) {
			Core.debugFlag = getBooleanValue(ATHENE_SIZER_KORREKTUR_KEY);
		}

		// Set last, so an exception from any step above leaves the instance uninitialized and
		// getInstanceReload retries.
		setInitialized(true);
	}

	public CommonBuildInfo getBuildInfo() {
		try {
			// getBuildNumber goes through getIntValue, so an unparsable stored build number shows
			// up here as "0".
			final String l_bn = String.valueOf(getBuildNumber());
			final String l_bd = getBuildDate();
			final String l_bt = getBuildTime();
			return new CommonBuildInfo(l_bn, l_bd, l_bt);

		} catch (final ConfigPropertyHandler$IOException l_e) {
			return null;
		}
	}

	public int getBuildNumber() {

		return getIntValue(BUILD_NUMBER_KEY);
	}

	public int getBuildNumberFile() {

		// Reports the file build number only when ConfigInternalPropertyHandler says assertions
		// are enabled; otherwise the result is 0 whatever is stored.
		if (ConfigInternalPropertyHandler.getInstance().isAssertEnabled()) {
			return getIntValue(BUILD_NUMBER_FILE_KEY);
		}

		return 0;
	}

	public int getDfueDatenreorgTage() {

		return getIntValue(DFUE_DATENREORG_TAGE_KEY);
	}

	public String getLastBackupDate() {

		return getValue(DB_LAST_BACKUP_DATE_KEY);
	}

	public int getLimitBatchcntStartDfueBatchstmt() {

		return getIntValue(LIMIT_BATCHCNT_START_DFUE_BATCHSTMT_KEY);
	}

	public int getLimitMemoryStartDfueBatchstmt() {

		return getIntValue(LIMIT_MEMORY_START_DFUE_BATCHSTMT_KEY);
	}

	public int getLimitMemoryStartDfueTask() {

		return getIntValue(LIMIT_MEMORY_START_DFUE_TASK_KEY);
	}

	public String getLogAnzJeUser() {

		return getValue(LOG_ANZ_JE_USER_KEY);
	}

	public String getLogAnzVorAnmeldung() {

		return getValue(LOG_ANZ_VOR_ANMELDUNG_KEY);
	}

	public String getLogLevel() {

		return getValue(LOG_LEVEL_KEY);
	}

	public String getLogLevelServer() {

		return getValue(LOG_LEVEL_SERVER_KEY);
	}

	public int getMemoryWarningLimit() {

		return getIntValue(MEMORY_WARNING_LIMIT_KEY);
	}

	public String getNextBackupRequest() {

		return getValue(DB_NEXT_BACKUP_REQUEST_KEY);
	}

	public String getProcessPriority() {

		return getValue(PROCESS_PRIORITY_KEY);
	}

	public CommonVersionInfo getVersionInfo() {
		final String l_v = getVersion();
		final String l_sv = getSubversion();

		// Passes the trimmed values as read, so either part may be null or empty.
		return new CommonVersionInfo(l_v, l_sv);
	}

	public String getDbAutoBackupFile() {

		return getValue(DB_AUTO_BACKUP_FILE_KEY);
	}

	public CommonFile getDbFile() {

		// Resolves the configured path against PATH_DB, after getDbPath has trimmed it and
		// expanded environment variables.
		return new CommonFile(getDbPath(), PathCheck.PATH_DB);
	}

	public String getDbPath() {

		final String l_path = getValue(DB_PATH_KEY);
		// A missing key is logged as fatal with a stack trace, but the method does not stop; the
		// value still goes through normalize and environment variable resolution.
		if (l_path == null) {
			LOG.fatal("Der Datenbankpfad konnte nicht ermittelt werden. "
					+ "Möglicherweise konnte die Datei config.properties " + "nicht gefunden werden oder "
					+ "es handelt sich um eine ungültige Pfadangabe.", StackTraceInfoException.create());

		}
		String str = StringTools.normalize(l_path);
		str = FileTools.resolveEnvVariablesInString(str);
		return str;
	}

	/**
	 * Gibt nur den Namen des Verzeichnisses der Datenbank ohne Pfad
	 * 
	 * @return String
	 */
	public String getDbDirectoryName() {
		try {

			// Goes through getInstance, which returns this same singleton but may run initialize
			// first if it has not completed.
			final String l_path = getInstance().getDbPath();

			final CommonFile l_f = new CommonFile(l_path, PathCheck.PATH_NO_CHECK);

			// Returns the last element of the parent path, so a path a/b/c gives b.
			return l_f.getParentFile().getName();
		} catch (final ConfigPropertyHandler$IOException l_e) {
			return null;
		}
	}

	/**
	 * Gibt nur den Dateinamen der Datenbank liefert ohne Pfad
	 * 
	 * @return String
	 */
	public String getDbFileName() {
		try {
			String path = getDbPath();
			// Forward slashes become the platform separator first, so a path a/b/c gives c on any
			// platform.
			path = path.replace('/', File.separatorChar);

			if (path != null) {
				final int last = path.lastIndexOf(File.separator);

				// last > 0 needs a separator past the first character, so a bare name, or a path
				// whose only separator is at index 0, returns null.
				if (last > 0) {
					final String l_dbName = path.substring(last + 1);
					LOG.info(l_dbName);

					return l_dbName;
				}

			}
		} catch (final ConfigPropertyHandler$IOException l_e) {
			return null;
		}

		return null;
	}

	public String getDbBackupFile() {
		try {

			return getValue(DB_BACKUP_FILE_KEY);
		} catch (final ConfigPropertyHandler$IOException l_e) {
			return null;
		}
	}

	public String getDbShutdown() {

		return getValue(DB_SHUTDOWN_KEY);
	}

	/**
	 * Writes pending changes through a temp file. On any failure it returns false and leaves dirty
	 * set, so a later call tries again.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("RV")
	private final boolean saveConfig() {

		// NO_LOGIN is synced from SysParPropertyHandler before the dirty check; a difference calls
		// setNoLogin, which sets dirty and so forces a write.
		final boolean l_noLogin = SysParPropertyHandler.getInstance().isNoLogin();
		if ((l_noLogin != isNoLogin())) {
			setNoLogin(l_noLogin);
		}
		if (dirty) {
			try {

				final CommonFile l_configTmp = new CommonFile("properties/config.properties.tmp",
						PathCheck.PATH_VARIABLE_DATA);

				// The properties go to config.properties.tmp first, so a failed store leaves
				// config.properties untouched.
				storeUserSpecificProperties(l_configTmp, null, BUILD_NUMBER_FILE_KEY);

				// An empty temp file counts as a failed store, and the method stops before the
				// real file is touched.
				if (l_configTmp.length() <= 0) {
					LOG.error("storeIntern(): config.properties konnte nicht " + "gespeichert werden. (Grund: "
							+ "configTmp.length()=0)", StackTraceInfoException.create());

					return false;
				}

				final CommonFile l_configProp = new CommonFile("properties/config.properties",
						PathCheck.PATH_VARIABLE_DATA);

				// Gives up when an existing config.properties cannot be written or the temp file
				// cannot be written; a config.properties that does not exist yet passes.
				if ((l_configProp.exists() && (!l_configProp.exists() || !l_configProp.canWrite()))
						|| !l_configTmp.canWrite()) {
					LOG.error("storeIntern(): config.properties konnte nicht gespeichert werden.",
							StackTraceInfoException.create());

					return false;
				} else {
					// The old file is deleted before the rename, so between these two steps only
					// the temp file holds the settings.
					l_configProp.delete();
					at.cyveto.elb_base.tools.FileTools.renameFile(l_configTmp, l_configProp);
				}
			} catch (final PropertyNotStoredException l_e) {

				LOG.error("storeIntern(): config.properties konnte nicht gespeichert werden.", l_e);

				return false;
			}
		}

		// Reached both after a successful write and when nothing was dirty.
		dirty = false;

		return true;
	}

	/**
	 * Saving is part of validation here. The method runs getInstance, which may initialize, logs
	 * the version and returns saveConfig's result; the shutdown task calls it to persist changes.
	 */
	@Override
	public boolean isValid() {
		try {
			final ConfigPropertyHandler l_cpph = ConfigPropertyHandler.getInstance();
			LOG.debugFormatted("ConfPropHand.getVersion: %s", l_cpph.getVersion());
			return saveConfig();
		} catch (final ConfigPropertyHandler$IOException l_e) {
			return false;
		}
	}

	public boolean isLogBufferingLokal() {
		// The fallback applies only to an empty value; initDefaults already stores true.
		final boolean l_default = true;
		return getBooleanValue(LOG_BUFFERING_LOKAL_KEY, l_default);
	}

	public boolean isLogBufferingSonstige() {
		final boolean l_default = true;
		return getBooleanValue(LOG_BUFFERING_SONSTIGE_KEY, l_default);
	}

	public boolean isLogBufferingServer() {
		// The fallback false applies only to an empty value; initDefaults stores true, so unless
		// the loaded values change it this returns true.
		final boolean l_default = false;
		return getBooleanValue(LOG_BUFFERING_SERVER_KEY, l_default);
	}

	public boolean isLogMapped() {
		final boolean l_default = true;
		return getBooleanValue(LOG_MAPPED_KEY, l_default);
	}

	public boolean isNoLogin() {

		return getBooleanValue(NO_LOGIN_KEY);
	}

	public boolean isDemo() {

		return getBooleanValue(DEMO_KEY);
	}

	public boolean isNotifyAsync() {

		// NOTIFY_ASYNC defaults to true; an empty or non-true value reads false and logs a warning
		// on every call.
		final boolean l_notifyAsync = getBooleanValue(NOTIFY_ASYNC_KEY);

		if (!l_notifyAsync) {
			LOG.warn("getNotifyAsync(): NOTIFY_ASYNC ist auf FALSE! - nicht Standard!");
		}

		return l_notifyAsync;
	}

	public boolean isDeadlockWarningSystem() {
		// An empty value reads false, although initDefaults stores
		// DEADLOCK_WARNING_SYSTEM_DEFAULT.
		return getBooleanValue(DEADLOCK_WARNING_SYSTEM_KEY);
	}

	public int getO2sHeapMax() {

		return getIntValue(O2S_HEAP_MAX_KEY);
	}

	public int getO2sHeapMin() {

		return getIntValue(O2S_HEAP_MIN_KEY);
	}

	public int getCardtanFlickerDelay() {

		return getIntValue(CARDTAN_FLICKER_DELAY_KEY);
	}

	public int getCheckFaelligeAnzTageVorher() {

		final int l_anzTage = getIntValue(CHECK_FAELLIGE_ANZTAGE_VORHER_KEY);

		// Any value other than the default 0 is logged on every call; unparsable text reads 0 and
		// is not logged.
		if (l_anzTage != 0) {
			LOG.infoFormatted("getCheckFaelligeAnzTageVorher(): CHECK_FAELLIGE_ANZTAGE_VORHER wurde per ConfigProp "
					+ "auf %d geändert!", l_anzTage);
		}

		return l_anzTage;
	}

	public String getUserShortcuts() {

		return getValue(USER_SHORTCUTS_KEY);
	}

	public String getDbStartup() {

		return getValue(DB_STARTUP_KEY);
	}

	public String getDbStartupRaw() {

		// Untrimmed, unlike getDbStartup.
		return getRawValue(DB_STARTUP_KEY);
	}

	public String getSubversion() {

		return getValue(SUBVERSION_KEY);
	}

	public String getVersion() {

		try {
			return getValue(VERSION_KEY);
		} catch (final ConfigPropertyHandler$IOException l_e) {
			return null;
		}
	}

	public String getMajorVersion() {
		final String l_fullVersion = getVersion();
		// Keeps the first three characters, so 4.7.2 becomes 4.7. A version shorter than three
		// characters throws StringIndexOutOfBoundsException, and a null one throws
		// NullPointerException.
		return l_fullVersion.substring(0, 3);
	}

	/**
	 * This setter and those below store the value through setValue and set dirty; nothing reaches
	 * disk until saveConfig.
	 */
	public void setBuildDate(final String p_buildDate) {
		setValue(BUILD_DATE_KEY, p_buildDate);
		dirty = true;
	}

	public void setBuildTime(final String p_buildTime) {
		setValue(BUILD_TIME_KEY, p_buildTime);
		dirty = true;
	}

	public void setBuildNumber(final String p_otherVersionNumber) {
		setValue(BUILD_NUMBER_KEY, p_otherVersionNumber);
		dirty = true;
	}

	/**
	 * Speichert die BuildNummer aus einem File.
	 * 
	 * @param p_buildNumberFile
	 */
	public void setBuildNumberFile(final String p_buildNumberFile) {

		// BUILD_NUMBER_FILE and BUILD_NUMBER change only when ConfigInternalPropertyHandler
		// reports assertions enabled; otherwise the call does nothing.
		if (ConfigInternalPropertyHandler.getInstance().isAssertEnabled()) {
			setValue(BUILD_NUMBER_FILE_KEY, p_buildNumberFile);

			// Also overwrites BUILD_NUMBER and sets dirty through setBuildNumber.
			setBuildNumber(p_buildNumberFile);
		}
	}

	public void setDemo(final boolean p_demo) {

		if (p_demo) {
			setValue(DEMO_KEY, "true");
		} else {
			setValue(DEMO_KEY, "false");
		}

		dirty = true;
	}

	public void setDfueDatenreorgTage(final String p_dfueDatenreorg) {

		setValue(DFUE_DATENREORG_TAGE_KEY, p_dfueDatenreorg);
		dirty = true;
	}

	public void setDbAutoBackupFile(final String p_dbPath) {

		setValue(DB_AUTO_BACKUP_FILE_KEY, p_dbPath);
		dirty = true;
	}

	public void setDbBackupFile(final String p_dbPath) {

		setValue(DB_BACKUP_FILE_KEY, p_dbPath);
		dirty = true;
	}

	public void setDbPath(final String p_DbPath) {

		setValue(DB_PATH_KEY, p_DbPath);
		dirty = true;
	}

	public void setDbShutdown(final String p_dbP) {

		setValue(DB_SHUTDOWN_KEY, p_dbP);
		dirty = true;
	}

	public void setDbStartup(final String p_dbP) {

		setValue(DB_STARTUP_KEY, p_dbP);
		dirty = true;
	}

	public void setLastBackupDate(final String p_date) {

		setValue(DB_LAST_BACKUP_DATE_KEY, p_date);
		dirty = true;
	}

	public void setLogLevel(final String p_level) {

		setValue(LOG_LEVEL_KEY, p_level);
		dirty = true;
	}

	public void setLogLevelServer(final String p_level) {

		setValue(LOG_LEVEL_SERVER_KEY, p_level);
		dirty = true;
	}

	public void setLogAnzJeUser(final String p_anzahl) {

		setValue(LOG_ANZ_JE_USER_KEY, p_anzahl);
		dirty = true;
	}

	public void setLogAnzVorAnmeldung(final String p_anzahl) {

		setValue(LOG_ANZ_VOR_ANMELDUNG_KEY, p_anzahl);
		dirty = true;
	}

	public void setNextBackupRequest(final String p_date) {

		setValue(DB_NEXT_BACKUP_REQUEST_KEY, p_date);
		dirty = true;
	}

	public void setNoLogin(final boolean p_noLogin) {

		if (p_noLogin) {
			setValue(NO_LOGIN_KEY, "true");
		} else {
			setValue(NO_LOGIN_KEY, "false");
		}

		dirty = true;
	}

	/**
	 * Speichert die Version in der config.properties-Datei, falls sie sich geaendert hat.
	 * 
	 * @param p_version
	 */
	public void setVersion(final String p_version) {
		// Returns early, leaving dirty untouched, unless StringTools.compare reports the stored
		// and new versions as different, so storing the same version does not force a save.
		if (!StringTools.compare(getVersion(), p_version, BaseConstants.CompareTyp.NOT_EQUAL)) {
			return;
		}
		setValue(VERSION_KEY, p_version);
		dirty = true;
	}

	/**
	 * Speicher die eingestellten Shortcuts
	 * 
	 * @param p_shortcuts
	 */
	public void setUserShortcuts(final String p_shortcuts) {

		setValue(USER_SHORTCUTS_KEY, p_shortcuts);
		dirty = true;
	}

	/**
	 * Speichert Subversion in der config.properties-Datei
	 * 
	 * @param p_subversion
	 */
	public void setSubversion(final String p_subversion) {

		setValue(SUBVERSION_KEY, p_subversion);
		dirty = true;
	}

	/**
	 * Fabrikwert: ""
	 * 
	 * @param p_processPrio
	 */
	public void setProcessPriority(final String p_processPrio) {

		setValue(PROCESS_PRIORITY_KEY, p_processPrio);
		dirty = true;
	}

	public void setNotifyAsync(final boolean p_notifyAsync) {
		setValue(NOTIFY_ASYNC_KEY, String.valueOf(p_notifyAsync));
		dirty = true;
	}

	public void setO2sHeapMax(final int p_heapMax) {

		setValue(O2S_HEAP_MAX_KEY, String.valueOf(p_heapMax));
		dirty = true;
	}

	public void setO2sHeapMin(final int p_heapMin) {

		setValue(O2S_HEAP_MIN_KEY, String.valueOf(p_heapMin));
		dirty = true;
	}

	public void setCardtanFlickerDelay(final int p_aflackerParam) {

		setValue(CARDTAN_FLICKER_DELAY_KEY, String.valueOf(p_aflackerParam));
		dirty = true;
	}

	public boolean isDfueTasksSeriell() {
		return getBooleanValue(DFUE_TASKS_SERIELL_KEY);
	}

	public boolean isCheckMaxBestaende() {
		return getBooleanValue(CHECK_MAX_BESTAENDE_KEY);
	}

	public void setDfueTasksSeriell(final boolean p_dfueTasksSeriell) {
		setValue(DFUE_TASKS_SERIELL_KEY, String.valueOf(p_dfueTasksSeriell));
		dirty = true;
	}

	/**
	 * 
	 * @return <code>true</code>, falls vollständige Athene-Logs ausgegeben werden sollen. <code>false</code> im Normalfall.
	 */
	public boolean isAtheneLog() {
		return getBooleanValue(ATHENE_LOG_KEY);
	}

	public void setAtheneLog(final boolean p_atheneLog) {
		setValue(ATHENE_LOG_KEY, String.valueOf(p_atheneLog));
		dirty = true;
	}

	/**
	 * Ermittelt die Flags für Athene-Logging. Da diese Methode
	 * auch in Tests im Kontext von anderen Applikationen als Athene
	 * aufgerufen wird, muss das JAR für Athene nicht da sein. Die Klasse
	 * <code>AtheneLogging</code> wird dann nicht gefunden, das ist kein
	 * Fehler, sondern ein spezeller Kontext des Aufrufes.
	 * 
	 * @return LOG_ALL, falls Athene-Logging eingeschaltet ist, sonst
	 *         LOG_NOTHING. Falls Athene nicht vorhanden ist, werden
	 *         die Fallback-Werte geliefert.
	 */
	public int getAtheneLogFlags() {

		try {
			// Looked up by name so this class needs no compile-time dependency on the Athene
			// library; a missing class lands in the catch below.
			final Class<?> l_logging = Class.forName("at.grz.athene.AtheneLogging");

			if (isAtheneLog()) {
				// Reads the static LOG_ALL or LOG_NOTHING field of AtheneLogging. If reading
				// fails, getStaticField returns the same value this method uses when the class is
				// missing.
				return getStaticField(l_logging, LOG_ALL_FIELD, 0xffff);

			} else {
				return getStaticField(l_logging, LOG_NOTHING_FIELD, 0);
			}

		} catch (final ClassNotFoundException l_e) {

			LOG.warn("'at.grz.athene.AtheneLogging' ist nicht verfügbar! "
					+ "(darf nur im Rahmen von JUnit-Läufen ausgeg. werden)");

			// Without the class, this returns the same fallbacks as when reading a field fails.
			if (isAtheneLog()) {
				return 0xffff;

			} else {
				return 0;
			}
		}
	}

	/**
	 * Names of the static fields read reflectively from AtheneLogging in getAtheneLogFlags.
	 */
	public static final String LOG_NOTHING_FIELD = "LOG_NOTHING";
	public static final String LOG_ALL_FIELD = "LOG_ALL";

	/**
	 * Liest einen statischen Feld-Wert mit Fallback-Option.
	 * 
	 * @param p_clazz Welche Klasse soll gelesen werden?
	 * @param p_fieldName In dieser Klasse soll gelesen werden.
	 * @param p_fallback Damit nur die Exception-Fehlerbehandlung nicht
	 *            <code>null</code> liefert, sondern das angegebene
	 *            Fallback-Element.
	 * @return Wenn das Element vorhanden, wird der Wert geliefert, sonst
	 *         das entsprechende Fallback-Element.
	 */
	private static final <T> T getStaticField(final Class<?> p_clazz, final String p_fieldName, final T p_fallback) {

		// Both checks run only when assertions are enabled.
		assert CommonTools.check(p_clazz != null) : "Klasse muss angegeben werden.";
		assert CommonTools.check(p_fieldName != null && p_fieldName.length() > 0) : "Feldname muss angegeben werden";

		try {
			return ReflectionTools.getFieldValue(p_clazz, p_fieldName);

		} catch (final Exception l_e) {

			// Any exception from the reflective read is logged as a warning and replaced by
			// p_fallback, so the caller always gets a value.
			LOG.warn(l_e.getMessage(), l_e);
			return p_fallback;
		}
	}

	/**
	 * Handler für Singleton-Instanz.
	 */
	private static final class InstanceHolder {

		/**
		 * Built when InstanceHolder is first initialized, which the JVM does once under its class
		 * initialization lock, so concurrent first calls to getInstance share one instance.
		 */
		private static final ConfigPropertyHandler INSTANCE;
		static {
			INSTANCE = new ConfigPropertyHandler();

			// Registers a shutdown task that calls isValid, which saves pending changes through
			// saveConfig.
			ShutDownQueue.add(new ShutDownQueue.AbstractShutdownRunnable() {

				@Override
				public void run() {
					try {
						// The return value is ignored, so a failed save at shutdown shows up only
						// in the log.
						INSTANCE.isValid();
					} catch (final ConfigPropertyHandler$InstanceHolder$IOException l_e) {
						return;
					}
				}

				@Override
				public String getTaskName() {
					return ConfigPropertyHandler.class.getSimpleName();
				}
			});
		}

		private static ConfigPropertyHandler getInstance() {

			return INSTANCE;
		}
	}

	/**
	 * Setzt saemtliche Default-Werte fuer configuration.
	 */
	private final void initDefaults() {
		try {
			setDefault(DB_PATH_KEY, "");
			// The backup paths are resolved against PATH_VARIABLE_DATA when the singleton is
			// built, which happens before initialize sets that directory if it was missing.
			setDefault(DB_BACKUP_FILE_KEY, new CommonFile("backup", PathCheck.PATH_VARIABLE_DATA).getAbsolutePath());
			setDefault(DB_STARTUP_KEY, "");
			setDefault(DB_SHUTDOWN_KEY, "");
			setDefault(DB_LAST_BACKUP_DATE_KEY, "");
			setDefault(DB_NEXT_BACKUP_REQUEST_KEY, "");
			setDefault(NO_LOGIN_KEY, false);
			setDefault(VERSION_KEY, "");
			setDefault(SUBVERSION_KEY, "");
			setDefault(DEMO_KEY, false);
			setDefault(BUILD_DATE_KEY, "");
			setDefault(BUILD_TIME_KEY, "");
			setDefault(BUILD_NUMBER_KEY, 0);
			setDefault(BUILD_NUMBER_FILE_KEY, 0);
			setDefault(USER_SHORTCUTS_KEY, "");
			setDefault(DB_AUTO_BACKUP_FILE_KEY, new CommonFile("autobackup", PathCheck.PATH_VARIABLE_DATA).getAbsolutePath());

			// Keys from here on go straight into m_props, with no entry in defaultProperties.
			m_props.setProperty(LOG_ANZ_JE_USER_KEY, String.valueOf(3));
			m_props.setProperty(LOG_ANZ_VOR_ANMELDUNG_KEY, String.valueOf(5));
			m_props.setProperty(LOG_BUFFERING_LOKAL_KEY, String.valueOf(true));
			m_props.setProperty(LOG_BUFFERING_SERVER_KEY, String.valueOf(true));
			m_props.setProperty(LOG_BUFFERING_SONSTIGE_KEY, String.valueOf(true));
			m_props.setProperty(LOG_MAPPED_KEY, String.valueOf(true));
			m_props.setProperty(LOG_LEVEL_SERVER_KEY, "error");
			m_props.setProperty(LOG_LEVEL_KEY, "info");
			m_props.setProperty(NOTIFY_ASYNC_KEY, NOTIFY_ASYNC_VALUE);
			m_props.setProperty(CHECK_FAELLIGE_ANZTAGE_VORHER_KEY, String.valueOf(CHECK_FAELLIGE_ANZTAGE_VORHER_DEFAULT));
			m_props.setProperty(MEMORY_WARNING_LIMIT_KEY, String.valueOf(MEMORY_WARNING_LIMIT_DEFAULT));
			m_props.setProperty(LIMIT_MEMORY_START_DFUE_TASK_KEY, String.valueOf(5));
			m_props.setProperty(LIMIT_MEMORY_START_DFUE_BATCHSTMT_KEY, String.valueOf(15));
			m_props.setProperty(LIMIT_BATCHCNT_START_DFUE_BATCHSTMT_KEY, String.valueOf(1000));
			m_props.setProperty(DEADLOCK_WARNING_SYSTEM_KEY, String.valueOf(DEADLOCK_WARNING_SYSTEM_DEFAULT));
			m_props.setProperty(PROCESS_PRIORITY_KEY, "");
			m_props.setProperty(O2S_HEAP_MAX_KEY, String.valueOf(0));
			m_props.setProperty(O2S_HEAP_MIN_KEY, String.valueOf(0));
			// Empty, so initialize leaves Core.debugFlag alone unless a value with text is present
			// by then.
			m_props.setProperty(ATHENE_SIZER_KORREKTUR_KEY, "");
			m_props.setProperty(ATHENE_LOG_KEY, String.valueOf(false));
			m_props.setProperty(CARDTAN_FLICKER_DELAY_KEY, String.valueOf(CARDTAN_FLICKER_DELAY_DEFAULT));
			m_props.setProperty(DFUE_TASKS_SERIELL_KEY, String.valueOf(false));
			m_props.setProperty(CHECK_MAX_BESTAENDE_KEY, String.valueOf(true));
			m_props.setProperty(DFUE_DATENREORG_TAGE_KEY, String.valueOf(DFUE_DATENREORG_TAGE_DEFAULT));
			m_props.setProperty(INT_BROWSER_KEY, String.valueOf(1));
			m_props.setProperty(WEBSRV_PROXY_HOST_KEY, "");
			m_props.setProperty(WEBSRV_PROXY_PORT_KEY, "");

		} catch (final ConfigPropertyHandler$IOException l_e) {
			return;
		}
	}
}
