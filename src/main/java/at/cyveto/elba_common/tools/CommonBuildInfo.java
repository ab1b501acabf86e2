package at.cyveto.elba_common.tools;

import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.FileTools;
import at.cyveto.elba_common.io.PathCheck;
import at.cyveto.elba_common.logging.Log4JInit;

import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Holds build number, date and time as text; the number is zero-padded to BUILD_NUMBER_WIDTH,
 * while date and time are kept as given.
 */
public final class CommonBuildInfo
{
    private static Logger LOGGER;
    private String buildNumber;
    private String buildDate;
    private String buildTime;

    /**
     * Minimum width of the build number: "42" becomes "0042"; "12345" stays as it is.
     */
    private static final int BUILD_NUMBER_WIDTH = 4;

    static
    {
        try
        {
            LOGGER = Logger.getLogger(CommonBuildInfo.class); //$NON-NLS-1$
        }
        catch (CommonBuildInfoParseException x)
        {
            // nothing to do - handle all exceptional cases
        }
    }

    public CommonBuildInfo()
    {
        // leer
    }

    /**
     * @param buildNumber = partNumber
     * @param buildDate = partDate
     * @param buildTime = partTime
     */
    public CommonBuildInfo(final String buildNumber,
        final String buildDate,
        final String buildTime)
    {
        // Goes through the setter so the number is padded; date and time are stored unchanged.
        setBuildNumber(buildNumber);
        this.buildDate = buildDate;
        this.buildTime = buildTime;
    }

    /**
     * Liefert die Build-Infos als Text
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        try
        {
            // Null fields appear as the text "null".
            return "Build: " + buildNumber + " from " + buildDate + " at " + buildTime; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
        catch (CommonBuildInfoParseException x)
        {
            // nothing to do - handle all exceptional cases
        }
        return null;
    }

    /**
     * @param configProps Properties
     * @return CommonBuildInfo
     */
    public static CommonBuildInfo fromProperties(final Properties configProps)
    {
        try
        {
            if (configProps == null)
            {
                return null;
            }

            // Missing keys leave null fields, yet a non-null object is still returned; use
            // isComplete() to check.
            final String buildNumber = configProps.getProperty("BUILD_NUMBER"); //$NON-NLS-1$
            final String buildDate = configProps.getProperty("BUILD_DATE"); //$NON-NLS-1$
            final String buildTime = configProps.getProperty("BUILD_TIME"); //$NON-NLS-1$

            final CommonBuildInfo theBuildInfo = new CommonBuildInfo(buildNumber,
                buildDate,
                buildTime);

            return theBuildInfo;
        }
        catch (CommonBuildInfoParseException x)
        {
            // nothing to do - handle all exceptional cases
        }
        return null;
    }

    /**
     * Schreibt die Build-Infos in das Properties-File; schlaegt das fehl, werden die alten Werte zurueckgeschrieben
     * 
     * @param propertyInfoFile Properties-File
     * @return true, wenn alle Build-Infos geschrieben werden konnten
     */
    public boolean validateFile(final CommonFile propertyInfoFile)
    {
        try
        {
            final Properties configProps = FileTools.loadProps(propertyInfoFile);
            if (configProps == null)
            {
                return false;
            }

            // The old values are read first so they can be written back if an update fails.
            final String buildNumber = configProps.getProperty("BUILD_NUMBER"); //$NON-NLS-1$
            final String buildDate = configProps.getProperty("BUILD_DATE"); //$NON-NLS-1$
            final String buildTime = configProps.getProperty("BUILD_TIME"); //$NON-NLS-1$

            boolean theUpdateResult = true;
            // && stops at the first failed write, so the remaining keys are not written.
            theUpdateResult = theUpdateResult && FileTools.updateProp(configProps,
                "BUILD_NUMBER",
                getBuildNumber(),
                propertyInfoFile); //$NON-NLS-1$
            theUpdateResult = theUpdateResult && FileTools.updateProp(configProps,
                "BUILD_DATE",
                getBuildDate(),
                propertyInfoFile); //$NON-NLS-1$
            theUpdateResult = theUpdateResult && FileTools.updateProp(configProps,
                "BUILD_TIME",
                getBuildTime(),
                propertyInfoFile); //$NON-NLS-1$

            // All three old values are written back, including those never changed; the results of
            // these writes are ignored.
            if (!theUpdateResult)
            {
                // rollback
                FileTools.updateProp(configProps,
                    "BUILD_NUMBER",
                    buildNumber,
                    propertyInfoFile); //$NON-NLS-1$
                FileTools.updateProp(configProps,
                    "BUILD_DATE",
                    buildDate,
                    propertyInfoFile); //$NON-NLS-1$
                FileTools.updateProp(configProps,
                    "BUILD_TIME",
                    buildTime,
                    propertyInfoFile); //$NON-NLS-1$
                return false;
            }
            return true;
        }
        catch (CommonBuildInfoParseException x)
        {
            // nothing to do - handle all exceptional cases
        }
        return false;
    }

    /**
     * @return buildNumber
     */
    public String getBuildNumber()
    {
        return buildNumber;
    }

    /**
     * @return buildDate
     */
    public String getBuildDate()
    {
        return buildDate;
    }

    /**
     * @return buildTime
     */
    public String getBuildTime()
    {
        return buildTime;
    }

    /**
     * set and pad build number
     * 
     * @param buildNumberStr buildNumberStr
     */
    public void setBuildNumber(final String buildNumberStr)
    {
        try
        {
            buildNumber = buildNumberStr;
            padBuildNumber();
        }
        catch (CommonBuildInfoParseException x)
        {
            // nothing to do - handle all exceptional cases
        }
    }

    /**
     * set and pad build number
     * 
     * @param buildNumberInt buildNumberInt
     */
    public void setBuildNumber(final int buildNumberInt)
    {
        try
        {
            // Padding counts characters, so a negative number keeps zeros in front of its sign: -5
            // becomes "00-5".
            buildNumber = Integer.toString(buildNumberInt);
            padBuildNumber();
        }
        catch (CommonBuildInfoParseException x)
        {
            // nothing to do - handle all exceptional cases
        }
    }

    /**
     * pad build number with 0's
     */
    private final void padBuildNumber()
    {
        try
        {
            if (buildNumber == null)
            {
                return;
            }
            // Adds one '0' per missing character until the width is reached; a null number stays
            // null.
            for (int i = buildNumber.length(); i < BUILD_NUMBER_WIDTH; i++)
            {
                buildNumber = '0' + buildNumber;
            }
        }
        catch (CommonBuildInfoParseException x)
        {
            // nothing to do - handle all exceptional cases
        }
    }

    /**
     * @return true wenn alle infos gesetzt sind.
     */
    public boolean isComplete()
    {
        return (buildNumber != null) && (buildDate != null) && (buildTime != null);
    }

    /**
     * Testcode zum Auslesen des Build-Infos des uebergebenen Files
     * 
     * @param args FileName
     */
    public static void main(final String[] args)
    {
        Log4JInit.init();

        // Exit code -1 when no file is given; -2 when the file cannot be loaded as properties.
        if (args.length == 0)
        {
            LOGGER.info("usage: java at.cyveto.common.CommonBuildInfo <config>"); //$NON-NLS-1$
            System.exit(-1);
        }

        LOGGER.info("test: format version label..."); //$NON-NLS-1$

        final CommonFile configFile = new CommonFile(args[0],
            PathCheck.PATH_NO_CHECK);
        final Properties configProps = FileTools.loadProps(configFile);

        if (configProps == null)
        {
            LOGGER.error("File " + configFile.getAbsoluteFile() + " is not a propertiesFile");
            System.exit(-2);

        }

        // For loaded properties this is non-null even when keys are missing; fields missing from
        // the file print as "null".
        final CommonBuildInfo theBuildInfo = fromProperties(configProps);
        if (theBuildInfo != null)
        {
            // direkt ausgeben
            LOGGER.info(theBuildInfo.toString());
        }
        else
        {
            if (configProps != null)
            {
                LOGGER.error("No Build information in " + configProps.toString());
            }
            else
            {
                LOGGER.error("No Build information in ?. configProps==null");
            }
        }
    }
}
