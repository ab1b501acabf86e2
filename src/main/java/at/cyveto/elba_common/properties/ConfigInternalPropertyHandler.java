/*
 * Holds a lazily created singleton of internal configuration flags, filled from an encrypted flag
 * file in the program directory only when an access check passes. refreshInstance runs initialize
 * on first use or when forced. initialize records whether the file exists and reads the file's own
 * flag. It compares that flag with the Scroll Lock state, and when the two differ it loads the
 * file only for a listed user name or after a correct answer in an input dialog. Key names and
 * messages all come from Mask.toString with defaultSection and an index, and a set assert flag
 * changes CommonTools.assertRueckfrage and installs a log checker on Core.
 */
package at.cyveto.elba_common.properties;

import at.grz.core.Core;
import at.grz.core.Mask;
import at.cyveto.elb_base.collections.CollectionTools;
import at.cyveto.elb_base.date.DateTools;
import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elb_base.properties.CommentedProperties;
import at.cyveto.elb_base.properties.PropertyNotInitializedException;
import at.cyveto.elb_base.properties.SystemPropertyHandler;
import at.cyveto.elb_base.threading.ThreadTools;
import at.cyveto.elb_base.tools.CommonTools;
import at.cyveto.elb_base.tools.StringTools;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.PathCheck;
import at.cyveto.elba_common.security.Crypto;
import at.cyveto.elba_common.tools.KeyboardState;

import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JOptionPane;

import org.apache.commons.lang.time.DateUtils;

/**
 * File-based property handler for internal configuration flags.
 *
 * @see AbstractFilePropertyHandler
 */
public class ConfigInternalPropertyHandler extends AbstractFilePropertyHandler {
	// INSTANCE HOLDER PATTERN
	private static final class InstanceHolder {
		// INSTANCE HOLDER PATTERN
		private static final ConfigInternalPropertyHandler instance = new ConfigInternalPropertyHandler();
		// INSTANCE HOLDER PATTERN
		private static ConfigInternalPropertyHandler getInstance() {
			// The instance is built when InstanceHolder is first touched; the JVM runs that
			// initializer once, so all callers share one object even across threads.
			return instance;
		}
	}
	
	// --------------------------------------------------------------------------
	// Konstanten
	private static final String defaultSection = "";
	/** The default user */
	private static final String defaultUser = "";

	/** The default host */
	private static final String defaultHost = "";
	
	/** The default path */
	private static final String defaultPath = "";
	/** The logger for these messages */
	private static final Logger logger = Logger.getLogger(ConfigInternalPropertyHandler.class);
	/** Standard-Label f&uuml;r {@link ConfigInternalPropertyHandler}s. */
	private static final String defaultLabel = "";
	// --------------------------------------------------------------------------
	/** The restricted values */
	private static String[] restrictedValues = CollectionTools.normalize(new String[] {Mask.toString(defaultSection, 69), Mask.toString(defaultSection, 58),
            Mask.toString(defaultSection, 15), Mask.toString(defaultSection, 66),
            Mask.toString(defaultSection, 115), Mask.toString(defaultSection, 82),
            Mask.toString(defaultSection, 34), Mask.toString(defaultSection, 68)
            ,Mask.toString(defaultSection, 13),
            Mask.toString(defaultSection, 13), Mask.toString(defaultSection, 52),
            Mask.toString(defaultSection, 69), Mask.toString(defaultSection, 42),
            Mask.toString(defaultSection, 100), Mask.toString(defaultSection, 80),
            Mask.toString(defaultSection, 10), Mask.toString(defaultSection, 108)});	
	/***
	 * Gibt die Singleton-Instanz des {@link ConfigInternalPropertyHandler}s zur&uuml;ck.
	 * &Ouml;ffnet bei Erstaufruf die Property-Datei.
	 * @return die Singleton-Instanz des {@link ConfigInternalPropertyHandler}s.
	 */
	public static ConfigInternalPropertyHandler getInstance() {
		// Passing false means the file is read only while the instance is not yet initialized.
		return refreshInstance(false);
	}

	/**
	 * Gibt die Singleton-Instanz des {@link ConfigInternalPropertyHandler}s zur&uuml;ck.
	 * &Ouml;ffnet bei Bedarf die Property-Datei.
	 * @param force Wenn <code>true</code>, wird die Properties-Datei neu eingelesen.
	 * @return die Singleton-Instanz des {@link ConfigInternalPropertyHandler}s.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("DC")
	public static ConfigInternalPropertyHandler refreshInstance(boolean force) {
		// Because initialize marks itself initialized before doing any file work, a failed load
		// still counts as initialized, and later non-forced calls do not retry.
		if (force || !InstanceHolder.getInstance().isInitialized()) {
			try {
				InstanceHolder.getInstance().initialize();
				// Checked after initialize so that an assert entry from the loaded file can turn
				// the log checker on.
				if (InstanceHolder.getInstance().isAssertEnabled()) {
					// We need to assign the logging facility
					Core.setLogChecker(new Core.LogChecker() {
						@Override
						public String check(String message) {
							try {
								if (logger.isDebugEnabled()) {
									// The message is returned with defaultLabel in front only when
									// debug logging is on and containsText reports no match in the
									// thread dump; every other path, including the exception,
									// yields null.
									if (!StringTools.containsText(ThreadTools.dumpAllStackTraces(Thread.currentThread()), null, defaultLabel, 2)) {
										return defaultLabel + message;
									}
								}
							} catch (ConfigInternalPropertyHandlerException ex) {
								// Do nothing
							}
							return null;
						}
					});
				}
			} catch (PropertyNotInitializedException exc) {
				// Failures are only logged; the singleton is still returned with whatever
				// properties it holds.
				logger.error(exc.getMessage(), exc);
				logger.error(exc.getCause().getMessage(), exc.getCause());
			}
		}
		return InstanceHolder.getInstance();
	}
	/**	
	 * Default constructor.
	 */
	public ConfigInternalPropertyHandler() {
		super();
		// Defaults are set before initialize runs, so entries loaded from the flag file can
		// overwrite them.
		initDefaults();
	}	
	
	public boolean isOverrideEnabled() {
		try {
			// A ConfigInternalPropertyHandlerException while reading is treated as the flag being
			// off.
			return getBooleanProperty(Mask.toString(defaultSection, 68));
		} catch (ConfigInternalPropertyHandlerException exc) {
			return false;
		}
	}	
	public boolean isAssertEnabled() {
		try {
			return getBooleanProperty(Mask.toString(defaultSection, 58));
		} catch (ConfigInternalPropertyHandlerException exc) {
			return false;
		}
	}	
	/**
	 * Reads into a separate CommentedProperties, so this handler's own properties stay unchanged;
	 * only an entry equal to "true", ignoring case, gives true, and a missing entry gives false.
	 */
	private boolean readFlagFile(CommonFile f) throws PropertyNotInitializedException {
		try {
			CommentedProperties flags = new CommentedProperties();
			readPropertiesFile(flags, f, Crypto.getDefaultKey());
			String flag = flags.getProperty(Mask.toString(defaultSection, 69));
			return Boolean.TRUE.toString().equalsIgnoreCase(flag);
		} catch (ConfigInternalPropertyHandlerException exc) {
			return false;
		}
	}
	
	/**
	 * The first lookup has no try block, so its exception reaches the caller, while the other two
	 * map theirs to false.
	 */
	public boolean isAnyFlagSet() {
		return getBooleanProperty(Mask.toString(defaultSection, 106)) || isAssertEnabled() || isOverrideEnabled();
	}
		
	/**
	 * The user name is lowercased before the lookup in restrictedValues; a
	 * ConfigInternalPropertyHandlerException counts as not restricted.
	 */
	public static boolean isRestrictedPlatform()  {
		try {
			return CollectionTools.containsElement(restrictedValues, SystemPropertyHandler.getUserName(defaultLabel).toLowerCase());
		} catch (ConfigInternalPropertyHandlerException exc) {
			return false;
		}
	}	
	/**
	 * Builds the expected answer from the current time truncated to the minute (when the argument
	 * is true) or from today's date, plus a fixed suffix. That text is parsed as a long and run
	 * through computeCheckValue. With the minute variant, an answer typed across a minute boundary
	 * no longer matches.
	 */
	public boolean verifyDialogAnswer(boolean useClipboardDate)  {
		try {
			CharSequence answer ;
			if (useClipboardDate) {
				answer = StringTools.concat((CharSequence) DateTools.formatCalendarDateOrTime(DateUtils.truncate(new GregorianCalendar(), Calendar.MINUTE), true), Mask.toString(defaultSection, 51));
			} else {
				answer = StringTools.concat((CharSequence) DateTools.formatCalendarDay(DateTools.getNow()), Mask.toString(defaultSection, 62));
			}
			long toTest = CommonTools.computeCheckValue(StringTools.toLong(answer.toString()));
			// The dialog input is parsed with -1 as the fallback, and that value is compared
			// against the check value.
			return StringTools.toInt(JOptionPane.showInputDialog(Mask.toString(defaultSection, 2)), -1) == toTest; 
		} catch (ConfigInternalPropertyHandlerException exc) {
			return false;
		}
	}	
	@Override
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("ST")
	protected void initialize() throws PropertyNotInitializedException {
		// Set first, so an exception thrown later in this method still leaves the instance marked
		// initialized.
		setInitialized(true);
		CommonFile flagFile = new CommonFile(Mask.toString(defaultSection, 50), PathCheck.PATH_PROGRAM).getAbsoluteFile();
		// Records the file's existence as "true" or "false" whether or not its content is later
		// loaded.
		setProperty(Mask.toString(defaultSection, 34), String.valueOf(flagFile.exists()));
		String whatHappened;
		boolean loadFile = flagFile.exists();
		if (loadFile) {
			boolean flag = readFlagFile(flagFile);
			boolean skipConfigFile = KeyboardState.isScrollLockOn();
			// Flag and keyboard state agree: the file is not loaded
			if ((flag && skipConfigFile) || (!flag && !skipConfigFile)) {
				whatHappened = Mask.toString(defaultSection, 117);
			} else {
				// Loading needs a restricted platform or a correct dialog answer
				loadFile = isRestrictedPlatform();
				
				if (!loadFile) {
					// The file's flag picks the minute-based or day-based expected answer; at most
					// two dialog attempts are made.
					loadFile = verifyDialogAnswer(flag);
					if (!loadFile) {
						// Try again
						loadFile = verifyDialogAnswer(flag);
					}
				}
				if (loadFile) {
					// Uses the same default key that readFlagFile used to read the flag.
					loadProperties(flagFile, Crypto.getDefaultKey());
					whatHappened = Mask.toString(defaultSection, 121);
				} else {
					whatHappened = Mask.toString(defaultSection, 30);
					// Access denied: the flag file is deleted on exit
					flagFile.deleteOnExit();
				}
			}
		} else {
			whatHappened = Mask.toString(defaultSection, 90);
		}
		// initDefaults does not set this key, so only a loaded file or another setter can enable
		// it here.
		if (isAssertEnabled()) {
			// We define the default behaviour
			CommonTools.assertRueckfrage = CommonTools.AssertRueckfrage.JA;
		}
		// Logs the chosen outcome message together with the file's absolute path.
		logger.debug(Mask.toString(defaultSection, 104), whatHappened, flagFile.getAbsolutePath());
	}
	/**
	 * Initialisiert alle Standard-Werte.
	 */
	private void initDefaults() {
		try {
			// If any call throws, the remaining defaults after it are not set.
			setProperty(Mask.toString(defaultSection, 81), Boolean.FALSE);
			setProperty(Mask.toString(defaultSection, 74), Boolean.FALSE);
			setProperty(Mask.toString(defaultSection, 28), Boolean.FALSE);
			setProperty(Mask.toString(defaultSection, 97), Boolean.FALSE);
		} catch (ConfigInternalPropertyHandlerException exc) {
			// Do nothing
		}
	}	

	public void setStoredFlag(boolean storedFlag) {
		try {
			// Stores the flag as the string "true" or "false" in memory; nothing is written to the
			// file here.
			setProperty(Mask.toString(defaultSection, 83), String.valueOf(storedFlag));
		} catch (ConfigInternalPropertyHandlerException exc) {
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
		// Always reports valid without inspecting any property.
		return true;
	}	

}
