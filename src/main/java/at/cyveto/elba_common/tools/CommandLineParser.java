package at.cyveto.elba_common.tools;

import at.cyveto.elb_base.BaseConstants;
import at.cyveto.elb_base.properties.SystemPropertyHandler;
import at.cyveto.elb_base.tools.CommonTools;
import at.cyveto.elb_base.tools.StringTools;
import at.cyveto.elba_common.logging.LoggingTools;
import at.cyveto.elba_common.properties.ConfigInternalPropertyHandler;
import at.cyveto.elba_common.security.Crypto;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * <pre>
 * All possible parameters:
 *   keys            / default_value
 * 
 * locale = Locale.GERMAN.getLanguage() 
 * antialiasing = &quot;on&quot;/&quot;off&quot;
 * developer = off
 * outputpath = backup
 *
 * Convert possible parameter types:
 *  Locale
 *  int
 *  String
 * </pre>
 */
public final class CommandLineParser
{
    /* ------------------------------------------------------------------------ */
    /* --- DESCRIPTION ---------------------------------------------------- */
    /* ------------------------------------------------------------------------ */

    /**
     * Klasse verarbeitet Kommandozeile typischer Weise (unter anderem) im Format:
     * "pfadfeld/usw/config.properties locale=de outputpath=c:\winnt\temp -developer".
     */

    /* ------------------------------------------------------------------------ */
    /* --- PUBLIC CONSTS --------------------------------------------------- */
    /* ------------------------------------------------------------------------ */
    /**
     * SEPARATOR
     */
    public static final char SEPARATOR = '=';

    /**
     * Created once in the static block; every getInstance() call returns this same object.
     */
    private static CommandLineParser instance;
    /**
     * Set in the static block after the instance is built; the static logArgs also uses it.
     */
    private static Logger LOGGER;

    /* ------------------------------------------------------------------------ */
    /* --- KEYS --------------------------------------------------- */
    /* ------------------------------------------------------------------------ */

    /**
     * Key fuer das Konfigurations-Property mit dem die Einspielintervalle entschlackt werden sollen
     */
    public static final String SAVE_ONLY_LAST_TWO_DAYS_KEY = "SAVE_ONLY_LAST_TWO_DAYS";

    /**
     * Key fuer das Konfigurations-Property-Flag mit dem das Einspielen der Historie eingebunden wird
     */
    public static final String INCLUDE_ARCHIVE_KEY = "INCLUDE_ARCHIVE";

    /**
     * key fuer den Parameter um die Timestamps ein- und auszuschalten
     */
    public static final String TIMESTAMP_KEY = "timestamp"; //$NON-NLS-1$
    /**
     * key fuer die Angabe des Layoutpattern für das Logging
     */
    public static final String LAYOUT_PATTERN_KEY = "layoutpattern"; //$NON-NLS-1$
    /**
     * key fuer das An- und Ausschalten des Print des CallerInfo im Log
     */
    public static final String CALLER_INFO_KEY = "callerinfo"; //$NON-NLS-1$
    /**
     * key um Log4J-Viewer zu starten
     */
    static final String LOG4J_VIEWER_KEY = "log4JViewer"; //$NON-NLS-1$
    /**
     * key fuer xmlLayout
     */
    public static final String XML_LAYOUT_KEY = "xmlLayout"; //$NON-NLS-1$

    /**
     * key fuer perftest
     */
    public static final String PERF_TEST_KEY = "perftest"; //$NON-NLS-1$

    static final String EMPTY_VALUE = ""; // no value //$NON-NLS-1$
    static final String HELP_KEY = "help"; // real key //$NON-NLS-1$
    static final String FONT_CORRECTION_KEY = "fontcorrection"; // real key //$NON-NLS-1$

    /**
     * real key fuer den Ausgabepfad
     */
    public static final String OUTPUT_PATH_KEY = "outputpath"; //$NON-NLS-1$

    /**
     * real key fuer patchUpdate
     */
    public static final String PATCH_UPDATE_KEY = "patchUpdate"; //$NON-NLS-1$

    /**
     * Key fuer den temp-verzeichnis-prefix
     */
    public static final String TEMP_DIR_KEY = "tempdir"; //$NON-NLS-1$
    static final String DEVELOPER_KEY = "developer"; // flag; real key //$NON-NLS-1$

    /**
     * real key fuer den Locale
     */
    public static final String LOCALE_KEY = "locale"; //$NON-NLS-1$
    static final String ANTIALIASING_KEY = "antialiasing"; // flag; real key //$NON-NLS-1$

    static final String STANDBY_KEY = "standby"; // flag; real key //$NON-NLS-1$

    public static final String SERVICE_KEY = "service"; // flag; real key //$NON-NLS-1$

    public static final String USER_KEY = "user"; // real key //$NON-NLS-1$

    public static final String PWD_KEY = "pwd"; // real key //$NON-NLS-1$
    public static final String ACTION_KEY = "action"; // real key //$NON-NLS-1$

    static final String MERKUR_KEY = "merkur"; // real key //$NON-NLS-1$

    /**
     * key fuer ein regular expression Pattern; gematchte keyEvents werden geloggt
     */
    static final String LOG_KEY_EVENTS_KEY = "logKeyEventsWithRegExp"; //$NON-NLS-1$

    private static final String DEMO_KEY = "demo";

    /**
     * Key fuer Look-And-Feel
     */
    public static final String LAF_KEY = "laf"; // real key //$NON-NLS-1$

    /**
     * key fuer checkForUpdates
     */
    public static final String CHECK_FOR_UPDATES_KEY = "checkForUpdates"; //$NON-NLS-1$

    /**
     * Key fuer OPEN_EINSPIELEN
     */
    public static final String OPEN_EINSPIELEN_KEY = "OPEN_EINSPIELEN";

    /**
     * Key, mit dem der Erstellen-Tab deaktiviert wird
     */
    public static final String ERSTELLEN_TAB_DISABLED_KEY = "ERSTELLEN_TAB_DISABLED";

    /**
     * Key, mit dem der Einspielen-Tab deaktiviert wird
     */
    public static final String EINSPIELEN_TAB_DISABLED_KEY = "EINSPIELEN_TAB_DISABLED";

    /**
     * Key fuer EINSPIELEN_START_ELBA
     */
    public static final String EINSPIELEN_START_ELBA_KEY = "EINSPIELEN_START_ELBA";

    /* ------------------------------------------------------------------------ */
    /* --- INSTANCE VARIABLEN --------------------------------------------------- */
    /* ------------------------------------------------------------------------ */
    /**
     * params
     */
    protected Map<String, String> params = new HashMap<String, String>();

    /**
     * defaults
     */
    protected Map<String, String> defaults = new HashMap<String, String>();

    /**
     * options
     */
    protected Map<String, String> options = new HashMap<String, String>();

    private static final String LOG_FLUSH_KEY = "logflush";

    /**
     * True right after class loading and after reset(); tells getInstance() to load the defaults
     * once more.
     */
    private static boolean initialized;

    /**
     * If construction throws CommandLineParserException, instance stays null and initialized stays
     * false.
     */
    static
    {
        try
        {
            final CommandLineParser theInstance = new CommandLineParser();
            instance = theInstance;
            LOGGER = Logger.getLogger(CommandLineParser.class);
            initialized = true;
        }
        catch (CommandLineParserException x)
        {
            // nothing to do
        }
    }

    /* ------------------------------------------------------------------------ */
    /* --- CONSTRUCTORS --------------------------------------------------- */
    /* ------------------------------------------------------------------------ */

    /**
     * use getInstance()
     */
    protected CommandLineParser()
    {
    }

    /* ------------------------------------------------------------------------ */
    /* --- PUBLIC METHODS ------------------------------------------------ */
    /* ------------------------------------------------------------------------ */

    /**
     * @return own instance
     */
    public static CommandLineParser getInstance()
    {
        // only init defaults once (until reset)
        if (initialized)
        {
            // Defaults load only while the flag is set, so values changed later through putDefault
            // survive further getInstance() calls.
            instance.initDefaults();
        }
        initialized = false;
        return instance;
    }

    /**
     * sets defaults (convenience method)
     */
    public void initDefaults()
    {
        // Like most methods here, only CommandLineParserException is caught; other runtime
        // exceptions pass through.
        try
        {
            putDefault(LOCALE_KEY,
                Locale.GERMAN.getLanguage()); // de
            putDefault(ANTIALIASING_KEY,
                "off");
            putDefault(DEVELOPER_KEY,
                "off");
            putDefault(STANDBY_KEY,
                "off");
            putDefault(SERVICE_KEY,
                "off");
            putDefault(OUTPUT_PATH_KEY,
                "backup");

            // putValue ignores a null value, so if no temp dir is returned this key gets no
            // default entry.
            putDefault(TEMP_DIR_KEY,
                SystemPropertyHandler.getTempDir(null));

            // Stored as the text "-99"; getFontCorrection returns -99 when no fontcorrection
            // argument is given.
            putDefaultInt(FONT_CORRECTION_KEY,
                -99);

            putDefault(CALLER_INFO_KEY,
                "off");
            // An empty string is stored, unlike null, so getLayoutPattern returns "" rather than
            // null by default.
            putDefault(LAYOUT_PATTERN_KEY,
                "");
            putDefault(LOG_FLUSH_KEY,
                "off");

            putDefault(SAVE_ONLY_LAST_TWO_DAYS_KEY,
                BaseConstants.StringConstants.FLAG_DEFAULT);

            putDefault(INCLUDE_ARCHIVE_KEY,
                BaseConstants.StringConstants.ARCHIVE_FLAG_DEFAULT);

            putDefault(USER_KEY,
                "");

            // With this empty default, getPassword returns "" when no pwd argument is given.
            putDefault(PWD_KEY,
                "");

            putDefault(ACTION_KEY,
                "");

            putDefault(MERKUR_KEY,
                "properties/merkur.properties");


            // A null default is rejected by putValue, so this key and LAF_KEY have no default
            // entry and getParam returns null for them.
            putDefault(LOG_KEY_EVENTS_KEY,
                null);

            putDefault(LAF_KEY,
                null);

            putDefault(DEMO_KEY,
                "off");

            putDefault(CHECK_FOR_UPDATES_KEY,
                "off");

            putDefault(OPEN_EINSPIELEN_KEY,
                BaseConstants.StringConstants.FLAG_DEFAULT);

            putDefault(ERSTELLEN_TAB_DISABLED_KEY,
                BaseConstants.StringConstants.FLAG_DEFAULT);

            putDefault(EINSPIELEN_TAB_DISABLED_KEY,
                BaseConstants.StringConstants.FLAG_DEFAULT);

            putDefault(EINSPIELEN_START_ELBA_KEY,
                BaseConstants.StringConstants.FLAG_DEFAULT);
        }
        catch (CommandLineParserException x)
        {
            // nothing to do
        }
    }

    /**
     * parse string array and add to internal maps
     * 
     * @param cmdLine command line
     */
    public void parse(final String[] cmdLine)
    {
        try
        {
            String key = null;
            String value = null;
            String substring = null;
            String cmdLineString = null;
            final int posNotFound = -1;
            int posEqual = posNotFound;

            // Logs before the null check, so a null array shows up as "<NULL>"; pwd values are
            // masked.
            logArgs(cmdLine,
                "Parsing following command line:");

            if (cmdLine == null)
            {
                return;
            }

            for (final String element : cmdLine)
            {
                // Quotes are removed before splitting, so "key=value" in quotes is handled like
                // key=value.
                cmdLineString = StringTools.removeQuotes(element, new String[0]);

                // The pwd value is masked in this log line.
                LOGGER.info("  next CmdLine-argument(withoutQuotes): " + maskPassword(cmdLineString));

                // Splits at the first '=' only: "a=b=c" gives key "a" and value "b=c".
                posEqual = cmdLineString.indexOf(SEPARATOR);

                // Three forms: key=value goes to params, -name goes to options, and anything else
                // goes to params with itself as both key and value, which getBooleanParam reads as
                // true.
                if (posEqual != posNotFound)
                {
                    // A lone "=" is skipped without a warning.
                    if (cmdLineString.length() > 1)
                    {
                        // For "=x" key stays null, which putParam rejects.
                        key = null;
                        value = null;
                        if (posEqual > 0)
                        {
                            substring = cmdLineString.substring(0,
                                posEqual);
                            key = substring;
                        }
                        // posNotFound + length equals length - 1, so a value exists only if '=' is
                        // not last: for "a=" (length 2, '=' at 1) value stays null and is rejected.
                        if (posEqual < (posNotFound + cmdLineString.length()))
                        {
                            substring = cmdLineString.substring(posEqual + 1,
                                cmdLineString.length());
                            value = substring;
                        }
                        if (!putParam(key,
                            value))
                        {
                            LOGGER.warn("  could not add property '" + key + "' (" + value + ")");
                        }
                    }
                }
                // the following assumes, that keys do have an EQUAL sign
                // directly after the key, so they can be differentiated
                // this does NOT support blanks between key and equal sign...
                else if ((cmdLineString.length() > 1) && cmdLineString.startsWith("-"))
                {
                    // "-developer" becomes option "developer"; a lone "-" fails the length check
                    // and is stored as a plain param.
                    substring = cmdLineString.substring(1,
                        cmdLineString.length());
                    if (!putOption(substring))
                    {
                        LOGGER.warn("  could not add option '" + substring + "'");
                    }
                }
                else
                {
                    // last convention: everthing else is considered as param
                    if (!putParam(cmdLineString,
                        cmdLineString))
                    {
                        LOGGER.warn("  could not add param '" + cmdLineString + "'");
                    }
                }
            }
        }
        catch (CommandLineParserException x)
        {
            // nothing to do
        }
    }

    /* ------------------------------------------------------------------------ */
    /* --- PUT --------------------------------------------------- */
    /* ------------------------------------------------------------------------ */

    /**
     * put param and value
     * 
     * @param key key
     * @param value value
     * @return boolean ok/false
     */
    public boolean putParam(final String key,
        final String value)
    {
        try
        {
            // Overwrites an earlier value for the same key; null key or value returns false.
            return putValue(key,
                value,
                params);
        }
        catch (CommandLineParserException x)
        {
            return false;
        }
    }

    /**
     * put default param/value for key - old values will be overwritten
     * 
     * @param value value
     * @return boolean ok/false
     */
    public boolean putDefault(final String key,
        final String value)
    {
        try
        {
            return putValue(key,
                value,
                defaults);
        }
        catch (CommandLineParserException x)
        {
            return false;
        }
    }

    /**
     * put default param/value for key - old values will be overwritten
     * 
     * @param value int
     * @return boolean ok/false
     */
    public boolean putDefaultInt(final String key,
        final int value)
    {
        try
        {
            return putValue(key,
                Integer.toString(value),
                defaults);
        }
        catch (CommandLineParserException x)
        {
            return false;
        }
    }

    /**
     * put param/value for key - old values will be overwritten
     * 
     * @param value int
     * @return boolean ok/false
     */
    public boolean putParamInt(final String key,
        final int value)
    {
        try
        {
            return putValue(key,
                Integer.toString(value),
                params);
        }
        catch (CommandLineParserException x)
        {
            return false;
        }
    }

    /**
     * put default param/value for key - old values will be overwritten
     * 
     * @param value boolean
     * @return boolean ok/false
     */
    public boolean putDefaultBoolean(final String key,
        final boolean value)
    {
        try
        {
            // BooleanUtils turns the boolean into Boolean.TRUE or FALSE, so the stored text is
            // "true" or "false".
            return putValue(key,
                BooleanUtils.toBooleanObject(value)
                    .toString(),
                defaults);
        }
        catch (CommandLineParserException x)
        {
            return false;
        }
    }

    /**
     * put option
     * 
     * @param key key
     * @return boolean ok/false
     */
    public boolean putOption(final String key)
    {
        try
        {
            // The option name is stored as its own value; only whether it is present counts, see
            // hasOption.
            return putValue(key,
                key,
                options);
        }
        catch (CommandLineParserException x)
        {
            return false;
        }
    }

    /**
     * has option
     * 
     * @param key key
     * @return option yes/no
     */
    public boolean hasOption(final String key)
    {
        try
        {
            // Looks only at -name options, not at key=value params or defaults.
            return ((key != null) && (options != null)) ? options.containsKey(key) : false;
        }
        catch (CommandLineParserException x)
        {
            return false;
        }
    }

    /* ------------------------------------------------------------------------ */
    /* --- GET SPECIFIC VALUE --------------------------------------------------- */
    /* ------------------------------------------------------------------------ */

    /**
     * @return callerinfo option
     */
    public boolean isCallerInfo()
    {
        try
        {
            return isFlagSet(CALLER_INFO_KEY);
        }
        catch (CommandLineParserException x)
        {
            return false;
        }
    }

    /**
     * @return log4JViewer option
     */
    public boolean isLog4JViewer()
    {
        try
        {
            return isFlagSet(LOG4J_VIEWER_KEY);
        }
        catch (CommandLineParserException x)
        {
            return false;
        }
    }

    /**
     * @return OPEN_EINSPIELEN
     */
    public boolean isOpenEinspielen()
    {
        try
        {
            return isFlagSet(OPEN_EINSPIELEN_KEY);
        }
        catch (CommandLineParserException x)
        {
            return false;
        }
    }

    /**
     * 
     * @return if ERSTELLEN_TAB_DISABLED
     */
    public boolean isErstellenTabDisabled()
    {
        try
        {
            return isFlagSet(ERSTELLEN_TAB_DISABLED_KEY);
        }
        catch (CommandLineParserException x)
        {
            return false;
        }
    }

    /**
     * 
     * @return if EINSPIELEN_TAB_DISABLED
     */
    public boolean isEinspielenTabDisabled()
    {
        try
        {
            return isFlagSet(EINSPIELEN_TAB_DISABLED_KEY);
        }
        catch (CommandLineParserException x)
        {
            return false;
        }
    }

    /**
     * 
     * @return if EINSPIELEN_START_ELBA
     */
    public boolean isEinspielenStartElba()
    {
        try
        {
            return isFlagSet(EINSPIELEN_START_ELBA_KEY);
        }
        catch (CommandLineParserException x)
        {
            return false;
        }
    }

    /**
     * @return xmlLayout option
     */
    public boolean isXmlLayout()
    {
        try
        {
            return isFlagSet(XML_LAYOUT_KEY);
        }
        catch (CommandLineParserException x)
        {
            return false;
        }
    }

    /**
     * @return layout pattern
     */
    public String getLayoutPattern()
    {
        try
        {
            return getParam(LAYOUT_PATTERN_KEY);
        }
        catch (CommandLineParserException x)
        {
            return null;
        }
    }

    /**
     * @return help option
     */
    public boolean isHelp()
    {
        try
        {
            return hasOption(HELP_KEY);
        }
        catch (CommandLineParserException x)
        {
            return false;
        }
    }

    /**
     * @return merkur param
     */
    public String getMerkur()
    {
        // Reads the command line only, without defaults, so the check below applies just to an
        // explicitly given merkur argument.
        final String mk = getParamWithDefault(MERKUR_KEY,
            false); // no default values

        // The check runs only when assertions are not enabled and the platform is not restricted.
        if (!ConfigInternalPropertyHandler.getInstance()
            .isAssertEnabled()
            && !ConfigInternalPropertyHandler.isRestrictedPlatform())
        {
            CommonTools.assertTrue(mk == null,
                "Das 'merkur' Argument ist nicht erlaubt!");
        }

        // Unlike the check above, this includes defaults, so without an argument
        // "properties/merkur.properties" is returned.
        return getParam(MERKUR_KEY);
    }

    /**
     * @return outputDir key
     */
    public String getOutputPath(final boolean checkToAutodetect)
    {
        try
        {
            // checkToAutodetect is passed as useDefaults: with false, the "backup" default is not
            // used and only an explicit outputpath counts.
            return StringTools.removeQuotes(getParamWithDefault(OUTPUT_PATH_KEY,
                checkToAutodetect), new String[0]);
        }
        catch (CommandLineParserException x)
        {
            return null;
        }
    }

    /* ------------------------------------------------------------------------ */
    /* --- PROTECTED VALUE .. PUT --------------------------------------------------- */
    /* ------------------------------------------------------------------------ */

    /**
     * put value of k/v
     * 
     * @param key key
     * @param value value
     * @param aMap map
     * @return boolean ok/not ok
     */
    protected boolean putValue(final String key,
        final String value,
        final Map<String, String> aMap)
    {
        try
        {
            // Null key, value or map is refused with false instead of being stored; an existing
            // key is overwritten.
            if ((key == null) || (value == null) || (aMap == null))
            {
                return false;
            }
            aMap.put(key,
                value);
            return true;
        }
        catch (CommandLineParserException x)
        {
            return false;
        }
    }

    /**
     * @return param, if exists - else null
     */
    public String getParam(final String key)
    {
        try
        {
            return getParamWithDefault(key,
                true); // default values
        }
        catch (CommandLineParserException x)
        {
            return null;
        }
    }

    /**
     * @return param, if exists - else null or param-default
     */
    protected String getParamWithDefault(final String key,
        final boolean useDefaults)
    {
        try
        {
            // A command-line param always wins over a default, even when its value is empty.
            final String value = lookupValue(key,
                params);

            if (value == null)
            {
                if (useDefaults)
                {
                    return lookupValue(key,
                        defaults);
                }
                else
                {
                    return null;
                }
            }
            else
            {
                return value;
            }
        }
        catch (CommandLineParserException x)
        {
            return null;
        }
    }

    /**
     * @return lookup for key in map, return value if found
     */
    protected String lookupValue(final String key,
        final Map<String, String> aMap)
    {
        try
        {
            if ((key == null) || (aMap == null))
            {
                return null;
            }
            final Object object = aMap.get(key);
            if (object == null)
            {
                return null;
            }
            // The maps are typed String, so the cast branch is the normal path.
            if (object instanceof String)
            {
                return (String) object;
            }
            return object.toString();
        }
        catch (CommandLineParserException x)
        {
            return null;
        }
    }

    /**
     * @return true if set, false if not, or invalid
     */
    private final boolean isFlagSet(final String key)
    {
        try
        {
            final Boolean value = getBooleanParam(key);
            // A key with neither param nor default counts as not set.
            return value == null ? false : value.booleanValue();
        }
        catch (CommandLineParserException x)
        {
            return false;
        }
    }

    /* ------------------------------------------------------------------------ */
    /* --- LOOKUP .. INSTANCE SPECIFIC --------------------------------------------------- */
    /* ------------------------------------------------------------------------ */

    /**
     * @return regExp
     */
    public String getLogKeyEventsRegExp()
    {
        try
        {
            return getParam(LOG_KEY_EVENTS_KEY);
        }
        catch (CommandLineParserException x)
        {
            return null;
        }
    }

    /**
     * @return true, wenn der timestamp-Parameter gesetzt ist, sonst false
     */
    public boolean isTimestamp()
    {
        try
        {
            final Boolean value = getBooleanParam(TIMESTAMP_KEY);
            return value == null ? false : value.booleanValue();
        }
        catch (CommandLineParserException x)
        {
            return false;
        }
    }

    /**
     * Wird besonders fuer Keys verwendet die kein "=" haben, sondern nur als Konstante verwendet werden.
     * 
     * @return true, wenn der Wert als wahr gilt oder dem Key entspricht; <code>null</code>, wenn es keinen Wert gibt
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("NP")
    public Boolean getBooleanParam(final String key)
    {
        final String value = getParam(key);
        if (value == null)
        {
            return null;
        }

        // Also true when the value equals the key, ignoring case, so a bare argument such as
        // "developer" counts as set; null only when neither param nor default exists.
        return StringTools.isTrue(value) //
            || value.equalsIgnoreCase(key);
    }

    /**
     * @return Integer of key/value-Param or null
     */
    public Integer getIntegerParam(final String key)
    {
        final String value = getParam(key);
        if (value == null)
        {
            return null;
        }

        int retVal = -1;
        try
        {
            // Text that cannot be parsed is logged and gives null instead of an exception.
            retVal = Integer.parseInt(value);
        }
        catch (final Exception t)
        {
            LOGGER.error("getIntegerParam() fuer key " + key + ": value=" + value,
                t);
            return null;
        }
        return retVal;
    }

    /**
     * @return int of key/value-Param or -1 if error ocurred
     */
    private final int getIntParam(final String key)
    {
        try
        {
            final Integer integer = getIntegerParam(key);
            // A missing or unparsable value becomes -1; a value that parses is returned as is,
            // including the -99 default.
            return integer == null ? -1 : integer.intValue();
        }
        catch (CommandLineParserException x)
        {
            return 0;
        }
    }

    /**
     * @return Locale of key/value-Param or null if error ocurred
     */
    public Locale getLocaleParam(final String key)
    {
        final String value = getParam(key);
        if (value == null)
        {
            return null;
        }

        try
        {
            // A value shorter than 2 characters makes substring throw; this is logged and null is
            // returned.
            final String language = value.substring(0,
                2);

            String country = "";

            // country may be missing: en, de, fr ...
            if (value.length() >= 5)
            {
                country = value.substring(3,
                    5);
            }

            final Locale locale = new Locale(language,
                country);
            return locale;
        }
        catch (final Exception t)
        {
            LOGGER.error("getLocaleValue() fuer key " + key + ": value=" + value,
                t);
            return null;
        }
    }

    /**
     * @return temp directory (tempdir + ELBA5)
     */
    public String getTempDir()
    {
        try
        {
            // String concatenation turns a missing tempdir into the text "null", so the result is
            // never null here: "/tmp" gives "/tmp" + separator + "ELBA5".
            return getParam(TEMP_DIR_KEY) + File.separator + "ELBA5";
        }
        catch (CommandLineParserException x)
        {
            return null;
        }
    }

    /**
     * @return perftest option
     */
    public boolean isPerfTest()
    {
        try
        {
            return isFlagSet(PERF_TEST_KEY);
        }
        catch (CommandLineParserException x)
        {
            return false;
        }
    }

    /**
     * @return developer option
     */
    public boolean isDeveloper()
    {
        try
        {
            return hasOption(DEVELOPER_KEY) || isFlagSet(DEVELOPER_KEY);
        }
        catch (CommandLineParserException x)
        {
            return false;
        }
    }

    /**
     * @return font-korrektur fuer Swing-GUI
     */
    public int getFontCorrection()
    {
        try
        {
            return getIntParam(FONT_CORRECTION_KEY);
        }
        catch (CommandLineParserException x)
        {
            return 0;
        }
    }

    /**
     * @return logflush option
     */
    public boolean isLogFlush()
    {
        try
        {
            return isFlagSet(LOG_FLUSH_KEY);
        }
        catch (CommandLineParserException x)
        {
            return false;
        }
    }

    /**
     * @return null if nothing set
     */
    public Locale getLocale()
    {
        try
        {
            return getLocaleParam(LOCALE_KEY);
        }
        catch (CommandLineParserException x)
        {
            return null;
        }
    }

    /**
     * @return antialiasing option
     */
    public boolean isAntialiasing()
    {
        try
        {
            return isFlagSet(ANTIALIASING_KEY);
        }
        catch (CommandLineParserException x)
        {
            return false;
        }
    }

    /**
     * @return standby option
     */
    public boolean isStandby()
    {
        try
        {
            return isFlagSet(STANDBY_KEY);
        }
        catch (CommandLineParserException x)
        {
            return false;
        }
    }

    /**
     * @return true, wenn der service-Parameter gesetzt ist
     */
    public boolean isService()
    {
        try
        {
            return isFlagSet(SERVICE_KEY);
        }
        catch (CommandLineParserException x)
        {
            return false;
        }
    }

    /**
     * @return true, wenn Einspielintervall entschlackt werden soll
     */
    public boolean isSaveOnlyLastTwoDays()
    {
        try
        {
            return isFlagSet(SAVE_ONLY_LAST_TWO_DAYS_KEY);
        }
        catch (CommandLineParserException x)
        {
            return false;
        }
    }

    /**
     * @return INCLUDE_ARCHIVE option
     */
    public boolean isIncludeArchive()
    {
        try
        {
            return isFlagSet(INCLUDE_ARCHIVE_KEY);
        }
        catch (CommandLineParserException x)
        {
            return false;
        }
    }

    /* ------------------------------------------------------------------------ */
    /* --- PUBLIC STATIC --------------------------------------------------- */
    /* ------------------------------------------------------------------------ */

    /**
     * logs title and args
     * 
     * @param args args
     * @param cmdLineTitle title
     */
    public void parseWithTitle(final String[] args,
        final String cmdLineTitle)
    {
        try
        {
            logArgs(args,
                cmdLineTitle);
        }
        catch (CommandLineParserException x)
        {
            // nothing to do
        }
    }

    /**
     * logs all options and parameter
     */
    public void logAll()
    {
        try
        {
            LOGGER.info("??????????????????????????????????????????????????");
            LOGGER.info("??????????????????????????????????????????????????");
            LOGGER.info("PARAMETER");
            logParameters();
            LOGGER.info("??????????????????????????????????????????????????");
            LOGGER.info("STANDARDWERTE");
            logDefaults();
            LOGGER.info("??????????????????????????????????????????????????");
            LOGGER.info("OPTIONEN");
            logOptions();
            LOGGER.info("??????????????????????????????????????????????????");
            LOGGER.info("??????????????????????????????????????????????????");
        }
        catch (CommandLineParserException x)
        {
            // nothing to do
        }
    }

    /**
     * logs params (password masked)
     */
    public void logParameters()
    {
        if ((params != null) && (params.size() != 0))
        {
            // Works on a copy so that masking for the log leaves the stored password unchanged.
            final Map<String, String> toLog = new HashMap<String, String>(params);
            if (toLog.containsKey(PWD_KEY))
            {
                toLog.put(PWD_KEY, "***");
            }
            LoggingTools.logMap(LOGGER,
                Level.INFO,
                toLog);
        }
    }

    /**
     * logs defaults
     */
    public void logDefaults()
    {
        try
        {
            if ((defaults != null) && (defaults.size() != 0))
            {
                LoggingTools.logMap(LOGGER,
                    Level.INFO,
                    defaults);
            }
        }
        catch (CommandLineParserException x)
        {
            // nothing to do
        }
    }

    /**
     * logs options
     */
    public void logOptions()
    {
        if ((options != null) && (options.size() != 0))
        {
            final String[] keys = options.keySet()
                .toArray(BaseConstants.StringConstants.EMPTY_STRING_ARRAY);
            final String[] values = new String[keys.length];
            for (int i = 0; i < keys.length; i++)
            {
                // The '-' is put back so options are logged the way they are written on the
                // command line.
                values[i] = '-' + keys[i];
            }
            LoggingTools.logStrings(LOGGER,
                values);
        }
    }

    /**
     * Loggen der Argumente (Passwort maskiert)
     * 
     * @param args Argumente
     * @param cmdLineTitle cmdLineTitle
     */
    public static void logArgs(final String[] args,
        final String cmdLineTitle)
    {
        final StringBuffer sb = new StringBuffer();
        if (cmdLineTitle != null)
        {
            // The title is followed directly by the first argument with no separator; every
            // argument, including the last, ends with '|'.
            sb.append(cmdLineTitle);
        }
        if (args != null)
        {
            for (final String string : args)
            {
                sb.append(maskPassword(string));
                sb.append('|');
            }
        }
        else
        {
            sb.append("<NULL>");
        }
        LOGGER.info(sb.toString());
    }

    /**
     * replaces the value of a pwd argument, so it does not end up in the log
     * 
     * @param arg command line argument
     * @return argument with masked password value
     */
    private static String maskPassword(final String arg)
    {
        if (arg == null)
        {
            return null;
        }
        // Everything after the first "pwd=" is replaced: "pwd=abc" gives "pwd=***", and "xpwd=abc"
        // is masked too.
        final int pos = arg.indexOf(PWD_KEY + SEPARATOR);
        return pos < 0 ? arg : arg.substring(0, pos + PWD_KEY.length() + 1) + "***";
    }

    /**
     * Liefert shallow-copy der params-map
     * 
     * @return copy of parameters
     */
    public Map<String, String> getParamsCopy()
    {
        try
        {
            return getParamsMap(true);
        }
        catch (CommandLineParserException x)
        {
            return null;
        }
    }

    /**
     * Liefert die params-map selbst oder eine shallow-copy davon
     * 
     * @param copyBoolean copy or no copy
     * @return params-map oder shallow-copy of params-map
     */
    @SuppressWarnings("unchecked")
    public Map<String, String> getParamsMap(final boolean copyBoolean)
    {
        if (!copyBoolean)
        {
            // Returns the live map, so changes made by the caller also change what the parser
            // returns.
            return params;
        }
        try
        {
            // The cast depends on params being a HashMap; any other map type ends in the catch and
            // null is returned.
            final HashMap<String, String> clone = (HashMap<String, String>) ((HashMap<String, String>) params).clone();
            return clone;
        }
        catch (final Exception t)
        {
            LOGGER.error("failed to clone command line paramaters",
                t);
            return null;
        }
    }

    /**
     * @param args Kommandozeilen-args
     * @param keyStarter erwarteter Keyname als String
     * @param flagWarning warnung an den Logger oder nicht
     * @return true, wenn ein Kommandozeilen-Argument mit keyStarter beginnt (case-insensitive)
     */
    public static boolean containsArg(final String[] args,
        final String keyStarter,
        final boolean flagWarning)
    {
        try
        {
            boolean found = false;

            // Matches prefixes, ignoring case: "locale" matches "LOCALE=de" and also "localeX". A
            // null array, argument or keyStarter throws NullPointerException, which is not caught
            // here.
            for (int i = 0; !found && (i < args.length); i++)
            {
                found = args[i].toLowerCase()
                    .startsWith(keyStarter.toLowerCase());
            }
            if (!found && flagWarning)
            {
                LOGGER.info("CmdLineError: der Parameter '" + keyStarter + "' wurde nicht angegeben!");
            }
            return found;
        }
        catch (CommandLineParserException x)
        {
            return false;
        }
    }

    /**
     * clears all values; defaults are set again on the next getInstance()
     */
    protected void reset()
    {
        try
        {
            options.clear();
            defaults.clear();
            params.clear();
            // Makes the next getInstance() load the defaults again into the now empty maps.
            initialized = true;
        }
        catch (CommandLineParserException x)
        {
            // nothing to do
        }
    }

    /**
     * @return String
     */
    public String getUser()
    {
        try
        {
            return getParam(USER_KEY);
        }
        catch (CommandLineParserException x)
        {
            return null;
        }
    }

    /**
     * @return PlainValue
     */
    public String getPassword()
    {
        String retVal = getParam(PWD_KEY);
        // A missing or empty value is returned unchanged; any other value is expected to be
        // encrypted with Crypto's default key.
        if (!StringUtils.isEmpty(retVal))
        {
            retVal = Crypto.decryptFromString(Crypto.getDefaultKey(),
                retVal);
        }
        return retVal;
    }

    /**
     * @return Action
     */
    public String getAction()
    {
        String retVal = getParam(ACTION_KEY);
        // Same rule as getPassword: an empty action stays empty, anything else is decrypted with
        // the default key.
        if (!StringUtils.isEmpty(retVal))
        {
            retVal = Crypto.decryptFromString(Crypto.getDefaultKey(),
                retVal);
        }
        return retVal;
    }

    /**
     * @return DemoOption
     */
    public boolean isDemo()
    {
        try
        {
            return isFlagSet(DEMO_KEY);
        }
        catch (CommandLineParserException x)
        {
            return false;
        }
    }

    /**
     * @return checkForUpdates option
     */
    public boolean isCheckForUpdates()
    {
        try
        {
            return isFlagSet(CHECK_FOR_UPDATES_KEY);
        }
        catch (CommandLineParserException x)
        {
            return false;
        }
    }
}
