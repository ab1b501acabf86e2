package at.cyveto.elba_common.properties;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elb_base.properties.PropertyNotInitializedException;
import at.cyveto.elb_base.properties.PropertyNotStoredException;
import at.cyveto.elb_base.tools.CommonTools;
import at.cyveto.elb_base.tools.ExceptionFormatter;
import at.cyveto.elba_common.collections.ShutDownQueue;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.PathCheck;
import at.cyveto.elba_common.tools.CommandLineParser;

import org.apache.commons.lang.StringUtils;

/**
 * Accesses the <code>MERKUR.properties</code>. <code>modified</code> is set to <code>true</code> when one of the "set"-methods is used.
 * The properties are stored by <code>isValid()</code>, which is also called by a runnable registered in the <code>ShutDownQueue</code>.
 */

public final class MerkurPropertyHandler extends AbstractFilePropertyHandler {

	// /////////////////////////////////////////////// assertion /////////////////////////////////////////////////////////

	static final boolean assertionsDisabled = !MerkurPropertyHandler.class.desiredAssertionStatus();

	private static final Logger logger = Logger.getLogger(MerkurPropertyHandler.class);

	// /////////////////////////////////// public methods and static factory methods //////////////////////////////////
	/**
	 * @param doNotUse
	 *            {@code true} loads the properties even when they are already loaded
	 * @return the single instance
	 */
	public static MerkurPropertyHandler getInstance(final boolean doNotUse) {
		// Reading the holder creates the single instance on first use; later calls return the same
		// object.
		final MerkurPropertyHandler retVal = MerkurPropertyHandler.InstanceHolder.get();
		// With false, the file is read only once. With true, it is read again on every call, even
		// when already loaded.
		if (doNotUse || !retVal.isInitialized()) {
			try {
				retVal.initialize();
			} catch (final PropertyNotInitializedException e) {
				// A failed load is only logged. The instance is returned anyway, so callers cannot
				// assume the file was read.
				logger.error(ExceptionFormatter.formatThrowable(e, true), e);
			}
		}
		return retVal;
	}

	/**
	 * @see #getInstance(boolean)
	 */
	public static MerkurPropertyHandler getDefaultInstance() {
		return MerkurPropertyHandler.getInstance(false);
	}

	// /////////////////////////////// static final Strings ///////////////////////////////////////////////////////////
	private static final String dataBaseKey = "<DataBase>";
	private static final String vendorKey = "<Vendor>";
	private static final String jdbcClassNameKey = "<JdbcClassName>";
	private static final String urlKey = "<Url>";
	private static final String dateFormatKey = "<DateFormat>";
	private static final String useJdbcOdbcBridgeKey = "<UseJdbcOdbcBridge>";
	private static final String hostNameKey = "<HostName>";
	private static final String hostIpKey = "<HostIP>";
	private static final String hostPortKey = "<HostPort>";
	private static final String dbNameKey = "<DbName>";
	private static final String userNameKey = "<UserName>";
	private static final String passwordKey = "<Password>";
	private static final String compressKey = "<Compress>";
	private static final String upgradePortKey = "<UpgradePort>";

	// //////////////////////////////////////////// private //////////////////////////////////////////////////////////
	private boolean modified = true;

	private MerkurPropertyHandler() {
		super();
		// While the holder's static initializer is running, this thread still sees the holder
		// field as null. The assertion therefore passes only for the construction done by the
		// holder, and any second construction fails it.
		if ( !assertionsDisabled && !CommonTools.isTrue(InstanceHolder.get() == null)) {
			throw new AssertionError();
		}
		setDefaults();
	}

	/**
	 * Sets the default values.
	 */
	private final void setDefaults() {
		putProperty(dataBaseKey, "");
		putProperty(vendorKey, "");
		putProperty(jdbcClassNameKey, "");
		putProperty(urlKey, "");
		putProperty(dateFormatKey, "");
		// Defaults to "true", so isUseJdbcOdbcBridge() returns true unless a loaded file or a
		// setter replaces the value.
		putProperty(useJdbcOdbcBridgeKey, Boolean.valueOf(true).toString());
		putProperty(hostNameKey, "");
		putProperty(hostIpKey, "");
		putProperty(hostPortKey, "");
		putProperty(dbNameKey, "");
		putProperty(userNameKey, "");
		putProperty(passwordKey, "");
		putProperty(compressKey, "");
		// This is the only default that is not empty, so getUpgradePort() passes its check unless
		// a loaded file clears the value.
		super.currentProperties.setProperty(upgradePortKey, "2699");
	}

	/**
	 * @param dataBase
	 *            the DataBase to set
	 */
	public void setDataBase(final String dataBase) {
		setProperty(dataBaseKey, dataBase);
		modified = true;
	}

	/**
	 * @return the DataBase
	 */
	public String getDataBase() {
		return getProperty(dataBaseKey);
	}

	/**
	 * @param vendor
	 *            the Vendor to set
	 */
	public void setVendor(final String vendor) {
		setProperty(vendorKey, vendor);
		modified = true;
	}

	/**
	 * @return the Vendor
	 */
	public String getVendor() {
		return getProperty(vendorKey);
	}

	/**
	 * @return the JdbcClassName
	 */
	public String getJdbcClassName() {
		return getProperty(jdbcClassNameKey);
	}

	/**
	 * @param compress
	 *            the compress to set
	 */
	public void setCompress(final String compress) {
		setProperty(compressKey, compress);
		modified = true;
	}

	/**
	 * @return the compress
	 */
	public String getCompress() {
		return getProperty(compressKey);
	}

	/**
	 * @param url
	 *            the Url to set
	 */
	public void setUrl(final String url) {
		setProperty(urlKey, url);
		modified = true;
	}

	/**
	 * @return the Url
	 */
	public String getUrl() {
		return getProperty(urlKey);
	}

	/**
	 * @param dateFormat
	 *            the DateFormat to set
	 */
	public void setDateFormat(final String dateFormat) {
		setProperty(dateFormatKey, dateFormat);
		modified = true;
	}

	/**
	 * @return the DateFormat
	 */
	public String getDateFormat() {
		return getProperty(dateFormatKey);
	}

	/**
	 * @param useJdbcOdbcBridge
	 *            the useJdbcOdbcBridge to set
	 */
	public void setUseJdbcOdbcBridge(final String useJdbcOdbcBridge) {
		setProperty(useJdbcOdbcBridgeKey, useJdbcOdbcBridge);
		modified = true;
	}

	/**
	 * @return the useJdbcOdbcBridge
	 */
	public String getUseJdbcOdbcBridge() {
		return getProperty(useJdbcOdbcBridgeKey);
	}

	/**
	 * @return the useJdbcOdbcBridge
	 */
	public boolean isUseJdbcOdbcBridge() {
		// The comparison ignores case; null or any other text gives false.
		return "true".equalsIgnoreCase(getUseJdbcOdbcBridge());
	}

	/**
	 * @param hostName
	 *            the hostName to set
	 */
	public void setHostName(final String hostName) {
		setProperty(hostNameKey, hostName);
		modified = true;
	}

	/**
	 * @return the hostName
	 */
	public String getHostName() {
		return getProperty(hostNameKey);
	}

	/**
	 * @param hostIP
	 *            the hostIP to set
	 */
	public void setHostIP(final String hostIP) {
		setProperty(hostIpKey, hostIP);
		modified = true;
	}

	/**
	 * @return the hostIP
	 */
	public String getHostIP() {
		return getProperty(hostIpKey);
	}

	/**
	 * @param hostPort
	 *            the hostPort to set
	 */
	public void setHostPort(final String hostPort) {
		setProperty(hostPortKey, hostPort);
		modified = true;
	}

	/**
	 * @return the hostPort
	 */
	public String getHostPort() {
		final String retVal = getProperty(hostPortKey);
		// The default is "", so this check fails unless the file or setHostPort() supplied a
		// non-empty value.
		CommonTools.check(!StringUtils.isEmpty(retVal), "MerkurPropertyHandler.getHostPort: MERKUR.properties enth\u00e4lt keinen Host-Port");
		return retVal;
	}

	/**
	 * @param upgradePort
	 *            the upgradePort to set
	 */
	public void setUpgradePort(final String upgradePort) {
		setProperty(upgradePortKey, upgradePort);
		modified = true;
	}

	/**
	 * @return the upgradePort
	 */
	public String getUpgradePort() {
		final String retVal = getProperty(upgradePortKey);
		CommonTools.check(!StringUtils.isEmpty(retVal), "MerkurPropertyHandler.getHostPort: MERKUR.properties enth\u00e4lt keinen Upgrade-Port");
		return retVal;
	}

	/**
	 * @param dbName
	 *            the dbName to set
	 */
	public void setDbName(final String dbName) {
		setProperty(dbNameKey, dbName);
		modified = true;
	}

	/**
	 * @return the dbName
	 */
	public String getDbName() {
		final String retVal = getProperty(dbNameKey);
		// The default is "", so a DB name must come from the file or from setDbName().
		CommonTools.check(!StringUtils.isEmpty(retVal), "MerkurPropertyHandler.getDBName: MERKUR.properties enth\u00e4lt keinen DB-Namen");
		return retVal;
	}

	/**
	 * @param userName
	 *            the userName to set
	 */
	public void setUserName(final String userName) {
		setProperty(userNameKey, userName);
		modified = true;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return getProperty(userNameKey);
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(final String password) {
		setProperty(passwordKey, password);
		modified = true;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return getProperty(passwordKey);
	}

	/**
	 * @return the host IP when the url does not contain {@code <HostName>}, otherwise the host name.
	 */
	public String getDbHost() {
		final String url = getUrl();
		// The URL must be non-empty before the host can be chosen.
		CommonTools.check(!StringUtils.isEmpty(url), "MerkurPropertyHandler.getDBHost: MERKUR.properties enth\u00e4lt keinen <Url>");
		String retVal = null;
		if (url.indexOf(hostNameKey) < 0) {
			retVal = getHostIP();
			CommonTools.check(!StringUtils.isEmpty(retVal), "MerkurPropertyHandler.getDBHost: MERKUR.properties enth" + "\u00E4lt keine <HostIP>");
		} else {
			retVal = getHostName();
			CommonTools.check(!StringUtils.isEmpty(retVal), "MerkurPropertyHandler.getDBHost: MERKUR.properties enth" + "\u00E4lt keinen <HostName>");
		}
		return retVal;
	}

	/**
	 * Stores the MERKUR.properties with all content when they were modified.
	 */
	@Override
	public boolean isValid() {
		// modified starts as true, so the first call stores the file even if no setter was used.
		if (modified) {
			try {
				// The file is named by the command line's MERKUR option and resolved in the
				// variable data path. The variable data path is set in initialize().
				storeUserSpecificProperties(new CommonFile(CommandLineParser.getInstance().getMerkur(), PathCheck.PATH_VARIABLE_DATA), null, new String[0]);
			} catch (final PropertyNotStoredException e) {
				logger.error("merkur.properties konnte nicht gespeichert werden: " + e);
				// On failure the shutdown runnable's assertion fails when assertions are enabled.
				return false;
			}
		}
		return true;
	}

	/**
	 * Loads the properties from the defaults and the MERKUR.properties in the variable data path.
	 */
	@Override
	protected void initialize() throws PropertyNotInitializedException {
		// Variable data path
		if (!CommonFile.hasDirectory(PathCheck.PATH_VARIABLE_DATA)) {
			// The variable data directory must be known before any CommonFile is resolved against
			// PATH_VARIABLE_DATA. It is set only when it is missing, so an already configured
			// directory is kept.
			CommonFile.setDirectory(ProgramPropertyHandler.getInstance().getVariableDataPath(), PathCheck.PATH_VARIABLE_DATA);
		}
		// Default properties input stream: merkur.properties.defaults
		final CommonFile merkur = new CommonFile("properties/merkur.properties.defaults", PathCheck.PATH_PROGRAM);
		// The defaults file in the program path is mandatory; without it the check fails before
		// anything is loaded.
		CommonTools.check(merkur.exists(), "MerkurPropertyHandler: MERKUR.properties.defaults nicht vorhanden");
		final CommonFile installPath = null;
		// Custom properties: MERKUR.properties in the variable data path
		final CommonFile variableDataPath = new CommonFile(CommandLineParser.getInstance().getMerkur(), PathCheck.PATH_VARIABLE_DATA);
		// This passes the defaults file, the user file in the variable data path, and no key.
		super.saveProperties(merkur, variableDataPath, null);
		// A store on shutdown is registered only when checkProperties(true) returns false.
		if (!checkProperties(true)) {
			registerShutdownHook();
		}
	}

	/**
	 * Sets the loaded flag and tells whether the properties were loaded before.
	 */
	private boolean checkProperties(final boolean loaded) {
		final boolean wasLoaded = isInitialized();
		setInitialized(loaded);
		return wasLoaded;
	}

	/**
	 * Registers a runnable that stores the properties on shutdown.
	 */
	private final void registerShutdownHook() {
		ShutDownQueue.add(new ShutdownRunnable());
	}


	// ////////////////////////////////////////// private inner class /////////////////////////////////////////////////////
	/**
	 * Lazily holds the single instance.
	 */
	private static final class InstanceHolder {

		/**
		 * The JVM runs class initialization once, so the first call to get() constructs the
		 * instance under its lock and no extra synchronization is needed.
		 */
		private static final MerkurPropertyHandler instance = new MerkurPropertyHandler();

		private static MerkurPropertyHandler get() {
			return instance;
		}

	}

	/**
	 * Stores the properties via <code>isValid()</code> on shutdown.
	 */
	private class ShutdownRunnable extends ShutDownQueue.AbstractShutdownRunnable {

		@Override
		public String getTaskName() {
			return "MerkurPropertyHandler";
		}

		@Override
		public void run() {
			// This stores through the enclosing handler, so the modified flag decides whether
			// anything is written.
			final boolean retVal = MerkurPropertyHandler.this.isValid();
			// With assertions enabled, a failed store raises AssertionError during shutdown.
			if ( !assertionsDisabled && !CommonTools.isTrue(retVal)) {
				throw new AssertionError();
			}
		}
		
	}


}
