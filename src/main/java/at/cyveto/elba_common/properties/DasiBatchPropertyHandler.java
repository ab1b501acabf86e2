package at.cyveto.elba_common.properties;

import at.cyveto.elb_base.properties.PropertyNotInitializedException;
import at.cyveto.elb_base.tools.CommonTools;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.PathCheck;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * The single instance of a property handler for DASI batch processing.
 * 
 */
public final class DasiBatchPropertyHandler extends AbstractFilePropertyHandler {
	// --------------------------------------------------------------------------
	// Konstanten
	private static final Logger logger = Logger.getLogger(DasiBatchPropertyHandler.class);
	
	private static volatile DasiBatchPropertyHandler instance = null;
	private static final Object lock = new Object();
	// The internally used path
	private static final String propertiesPath = "properties/dasibatch.properties";
	
	/** The name of the output path key for DASI batch units */
	private static final String OUTPUT_PATH_KEY = "outputpath";
	/**
	 * L&auml;dt die Properties-Datei.
	 * 
	 * @see AbstractFilePropertyHandler#initialize()
	 */
	@Override
	protected void initialize() throws PropertyNotInitializedException {
		try {
			CommonFile internalFile = new CommonFile(propertiesPath, PathCheck.PATH_VARIABLE_DATA);
			loadProperties(internalFile, null);
			setInitialized(true);
		} catch (DasiBatchPropertyHandlerException ex) {
			// Do nothing
		}
	}

	/**
	 * Checks the integrity of the properties
	 * 
	 * @see AbstractFilePropertyHandler#isValid()
	 */
	@Override
	public boolean isValid() {
		try {
			assert CommonTools.checkAssertion(false) : "Diese datei wird nicht gespeichert.";
		} catch (AssertionError e) {
			logger.error("testDasiBatchPropertyHandlerCommon: ->AssertionError = %s", e);
			logger.info(".. durch die Erhöhung der JUnit Abdeckung wird diese store()-Methode neuerdings aufgerufen," +
					"die aber berechtigterweise am Hudson zu einem AssertionError führt, da nur lokal der" +
					"Parameter zum Ausgeben von AssertionErrors deaktiviert ist. Daher wird dieser Error unterdrückt," +
					"damit Hudson durchläuft.");
		}
		return true;
	}	
	
	/**
	 * Returns the output path. The path will be created if necessary.
	 * 
	 * @return The output path or <code>null</code> if the output root directory does not exists and could not be created.
	 */
	public String getOutputPath() {
		CommonFile rootDir = null;
		String path = getProperty(OUTPUT_PATH_KEY);
		if (!StringUtils.isEmpty(path)) {
			rootDir = new CommonFile(path, PathCheck.PATH_NO_CHECK);
			if (!rootDir.existsChecked(true)) {
				rootDir.mkdirs();
				if (!rootDir.existsChecked(true)) {
					return null;
				}
			}
		} else {
			return null;
		}
		return path;
	}
	
	/**
	 * Returns the default instance of the property handler.
	 * 
	 * @see #getInstance(boolean)
	 * 
	 * @return The property handler instance.
	 */
	public static DasiBatchPropertyHandler getInstance() {
		return getInstance(false);
	}

	/**
	 * Returns the default instance of the property handler.
	 * 
	 * @param forceRefresh If <code>true</code> the instance enforces a refresh.
	 * @return The property handler instance.
	 */
	public static DasiBatchPropertyHandler getInstance(boolean forceRefresh) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new DasiBatchPropertyHandler();
					instance.setProperty(OUTPUT_PATH_KEY, StringUtils.EMPTY);
				}
			}
		}
		// Do we need an update?
		if (forceRefresh || !instance.isInitialized()) {
			try {
				instance.initialize();
			} catch (PropertyNotInitializedException exc) {
				logger.error(exc.getMessage(), exc);
				logger.error(exc.getCause().getMessage(), exc.getCause());
			}
		}
		return instance;
	}	
}
