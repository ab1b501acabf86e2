/*
 * Static helpers for an IzPack-based installer and uninstaller. They resolve the installation and
 * variable-data directories from VariableAccess, locate or create the properties files beneath
 * them, and read, compare and rewrite keys such as DB_PATH, MULTIUSER, DEMO, VARIABLE_DATA_PATH
 * and the shortcut paths. Version checks parse the setup version from installer variables and the
 * installed version from config.properties.defaults, and choose which delete list applies. Logging
 * is redirected by setOutLog, which records the current setup log in a static field that
 * copyOutLog later copies and reopens, so setOutLog must run first. Further helpers clean Windows
 * uninstall registry keys, remove shortcuts and files on uninstall, and extract zip entries under
 * native/.
 */
package at.cyveto.izpack;

import at.cyveto.elb_base.io.FileOptions;
import at.cyveto.elb_base.io.WildcardNameFilter;
import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elb_base.properties.CommentedProperties;
import at.cyveto.elb_base.properties.SystemPropertyHandler;
import at.cyveto.elb_base.tools.CommonTools;
import at.cyveto.elb_base.tools.FileTools;
import at.cyveto.elb_base.tools.StringTools;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.CommonFileInputStream;
import at.cyveto.elba_common.io.FileSummary;
import at.cyveto.elba_common.io.PathCheck;
import at.cyveto.elba_common.security.Crypto;
import at.cyveto.elba_common.security.SimpleCrypter;
import at.cyveto.elba_common.tools.CommonBuildInfo;
import at.cyveto.elba_common.tools.CommonVersionInfo;
import at.cyveto.elba_common.tools.SystemTools;
import at.cyveto.izpack.exception.FatalInstallException;
import at.cyveto.izpack.exception.NonFatalInstallException;

import com.izforge.izpack.installer.UninstallData;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.BorderFactory;
import javax.swing.UIManager;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.PatternLayout;

/**
 * Holds only static members. The one mutable field shared between methods is setupLogFile, which
 * setOutLog writes and copyOutLog reads. The lists are plain ArrayLists, and installLogFiles is
 * public, so other code can add to it.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("PMD.ELBAUseCommonfileNotFile")
public final class IzPackUtil
{
    private static final Logger logger = Logger.getLogger(IzPackUtil.class);
	/**
	 * The pattern prints the level left-aligned in five columns, then a date and time down to
	 * milliseconds, then the message and a line break. The console appender and the file appender
	 * that setOutLog adds share this one layout instance.
	 */
	private static final Layout LOG_LAYOUT = new PatternLayout("%-5p %d{yyyy.MM.dd HH:mm:ss,SSS}: %m%n");
	/**
	 * Assigned by setOutLog to the file its FileAppender writes to, and read by copyOutLog as the
	 * log to copy. It stays null until setOutLog has run; in that case copyOutLog only logs a
	 * warning and returns false.
	 */
	private static CommonFile setupLogFile = null;

	/**
	 * A single filter instance that is passed to two entries of filesWhenNewToOld. It is
	 * package-private, so other classes in this package see the same filter with the same
	 * patterns.
	 */
	static final WildcardNameFilter wildcardFilter = new WildcardNameFilter();

    /**
     * Fills the filter before the static block further down builds filesWhenNewToOld. Java runs
     * static initializers in source order, so the entries that take this filter receive it with
     * all seven patterns already added.
     */
    static
    {
        wildcardFilter.addPattern("*.jar");
        wildcardFilter.addPattern("*.zip");
        wildcardFilter.addPattern("*.dll");
        wildcardFilter.addPattern("*.sh");
        wildcardFilter.addPattern("*.so");
        wildcardFilter.addPattern("*.so.%");
        wildcardFilter.addPattern("*.exe");
    }

    /**
     * No entries are added to this list in this class, so the version pairing that selects it in
     * getFilesToDeleteForVersions yields an empty list.
     */
    private static final List<FileOptions> filesWhenBothNew = new ArrayList<FileOptions>();
    private static final List<FileOptions> filesWhenBothOld = new ArrayList<FileOptions>();
    static
    {
        // Relative names and wildcard patterns. The directory they are matched against is chosen
        // by whoever uses the list returned from getFilesToDelete. This list is returned when
        // neither major version passes isAtMostV5200.
        filesWhenBothOld.add(new FileOptions("programm/bin", 0, false));
        filesWhenBothOld.add(new FileOptions("programm/certificat", 0, false));
        filesWhenBothOld.add(new FileOptions("programm/help", 0, false));
        filesWhenBothOld.add(new FileOptions("programm/lib", 0, false));
        filesWhenBothOld.add(new FileOptions("programm/report", 0, false));
        filesWhenBothOld.add(new FileOptions("programm/resource", 0, false));
        filesWhenBothOld.add(new FileOptions("db/sybase", 0, false));
        filesWhenBothOld.add(new FileOptions("ALTDATENUEB.*", 0, false));
        filesWhenBothOld.add(new FileOptions("*.lax", 0, false));
        filesWhenBothOld.add(new FileOptions("lax.jar", 0, false));
        filesWhenBothOld.add(new FileOptions("UninstallerData/programm", 0, false));
        filesWhenBothOld.add(new FileOptions("UninstallerData/resource", 0, false));
        filesWhenBothOld.add(new FileOptions("UninstallerData/*.iap_xml", 0, false));
        filesWhenBothOld.add(new FileOptions("UninstallerData/*.xml", 0, false));
        filesWhenBothOld.add(new FileOptions("UninstallerData/Uninstall elbaneu.exe", 0, false));
        filesWhenBothOld.add(new FileOptions("UninstallerData/*.lax", 0, false));
        filesWhenBothOld.add(new FileOptions("UninstallerData/uninstaller.jar", 0, false));
        filesWhenBothOld.add(new FileOptions("UninstallerData/Uninstall.exe", 0, false));
        filesWhenBothOld.add(new FileOptions("UninstallerData/uninstall.jar", 0, false));
        filesWhenBothOld.add(new FileOptions("UninstallerData/Uninstall.ini", 0, false));
    }

    private static final List<FileOptions> filesWhenNewToOld = new ArrayList<FileOptions>();
    static
    {
        filesWhenNewToOld.add(new FileOptions("help", 0, false));
        filesWhenNewToOld.add(new FileOptions("patch", 0, false));
        filesWhenNewToOld.add(new FileOptions("report", 0, false));
        filesWhenNewToOld.add(new FileOptions("resource", 0, false));
        filesWhenNewToOld.add(new FileOptions("certs", 0, false));
        filesWhenNewToOld.add(new FileOptions("sybase/*", 1, true, wildcardFilter));
        filesWhenNewToOld.add(new FileOptions("util/empty.db", 0, true));
        filesWhenNewToOld.add(new FileOptions("util/datenueb/*.sql", 0, true));
        filesWhenNewToOld.add(new FileOptions("util", 0, false));
        filesWhenNewToOld.add(new FileOptions("*.properties", 0, false));
        filesWhenNewToOld.add(new FileOptions("*", 1, false, wildcardFilter));
        filesWhenNewToOld.add(new FileOptions("*.sql", 0, false));
        filesWhenNewToOld.add(new FileOptions("*.lax", 0, false));
        filesWhenNewToOld.add(new FileOptions("*.bak%%%", 1, false));
        filesWhenNewToOld.add(new FileOptions("*.log", 0, false));
        filesWhenNewToOld.add(new FileOptions("receive", 0, false));
        filesWhenNewToOld.add(new FileOptions("send", 0, false));
        filesWhenNewToOld.add(new FileOptions("ALTDATENUEB.*", 0, false));
    }

    private static final List<FileOptions> sybaseScriptFiles = new ArrayList<FileOptions>();
    static
    {
        // Five script names under db/sybase, relative to a base directory that the caller applies.
        sybaseScriptFiles.add(new FileOptions("db/sybase/dbcomp.sql", 0, false));
        sybaseScriptFiles.add(new FileOptions("db/sybase/dbcreate.sql", 0, false));
        sybaseScriptFiles.add(new FileOptions("db/sybase/dbdemo.sql", 0, false));
        sybaseScriptFiles.add(new FileOptions("db/sybase/dbfill.sql", 0, false));
        sybaseScriptFiles.add(new FileOptions("db/sybase/dbperm.sql", 0, false));
    }

    public static final List<FileOptions> installLogFiles = new ArrayList<FileOptions>();
    static
    {
        // Used by uninstall against both the variable-data directory and the installation
        // directory, so one list covers names from either location. Because the list is public and
        // mutable, entries that other code adds are deleted as well.
        installLogFiles.add(new FileOptions("elbnlog.txt", 0, false));
        installLogFiles.add(new FileOptions("lax.log", 0, false));
        installLogFiles.add(new FileOptions("dasi.log", 0, false));
        installLogFiles.add(new FileOptions("installer-debug.txt", 0, false));
        installLogFiles.add(new FileOptions("out.log", 0, false));
        installLogFiles.add(new FileOptions("err.log", 0, false));
        installLogFiles.add(new FileOptions("help", 0, false));
        installLogFiles.add(new FileOptions("images", 0, false));
        installLogFiles.add(new FileOptions("resources", 0, false));
        installLogFiles.add(new FileOptions("license.properties*", 0, false));
        installLogFiles.add(new FileOptions("stdpar.properties*", 0, false));
        installLogFiles.add(new FileOptions("properties", 0, false));
        installLogFiles.add(new FileOptions("out.*", 0, false));
        installLogFiles.add(new FileOptions("*.log", 0, false));
        installLogFiles.add(new FileOptions("mbsip", 0, false));
        installLogFiles.add(new FileOptions("logs", 0, false));
        installLogFiles.add(new FileOptions("*_InstallLog.log", 0, false));
        installLogFiles.add(new FileOptions("*_InstallLog.xml", 0, false));
        installLogFiles.add(new FileOptions("altdatenueb.log", 0, false));
        installLogFiles.add(new FileOptions("*.lax.old", 0, false));
        installLogFiles.add(new FileOptions("*.lax.o2s", 0, false));
        installLogFiles.add(new FileOptions("export", 0, false));
        installLogFiles.add(new FileOptions("report", 0, false));
        installLogFiles.add(new FileOptions("receive", 0, false));
        installLogFiles.add(new FileOptions("sybase", 0, false));
        installLogFiles.add(new FileOptions("resource", 0, false));
        installLogFiles.add(new FileOptions("certs", 0, false));
        installLogFiles.add(new FileOptions("tb", 0, false));
        installLogFiles.add(new FileOptions("db", 0, false));
        installLogFiles.add(new FileOptions("in_out", 0, false));
        installLogFiles.add(new FileOptions("programm", 0, false));
        installLogFiles.add(new FileOptions("*.ico", 0, false));
        installLogFiles.add(new FileOptions("vm.properties", 0, false));
        installLogFiles.add(new FileOptions("*.backup", 0, false));
        installLogFiles.add(new FileOptions("dasibatch.bat", 0, false));
        installLogFiles.add(new FileOptions("open_vardat.bat", 0, false));
        installLogFiles.add(new FileOptions("Elba5_CheckForUpdates.bat", 0, false));
        installLogFiles.add(new FileOptions(".installationinformation", 0, false));
        installLogFiles.add(new FileOptions("UninstallerData/*.properties.old", 0, false));
        installLogFiles.add(new FileOptions("*.exe", 0, false));
    }

    private static final List<FileOptions> shortcutFiles = new ArrayList<FileOptions>();
    static
    {
        // These names are deleted from a single directory by removeUserShortcuts. The first entry
        // has a space before .lnk and must be kept exactly as written to match such a file.
        shortcutFiles.add(new FileOptions("ELBA5 .lnk", 0, false));
        shortcutFiles.add(new FileOptions("ELBA5.lnk", 0, false));
        shortcutFiles.add(new FileOptions("ELBA5 Backup.lnk", 0, false));
        shortcutFiles.add(new FileOptions("ELBA5 Datensicherung.lnk", 0, false));
        shortcutFiles.add(new FileOptions("ELBA5 Standby.lnk", 0, false));
        shortcutFiles.add(new FileOptions("ELBA5 Uninstall.lnk", 0, false));
        shortcutFiles.add(new FileOptions("ELBA5 Update.lnk", 0, false));
        shortcutFiles.add(new FileOptions("Telebanking.lnk", 0, false));
        shortcutFiles.add(new FileOptions("Backup.lnk", 0, false));
        shortcutFiles.add(new FileOptions("Datensicherung.lnk", 0, false));
        shortcutFiles.add(new FileOptions("Standby.lnk", 0, false));
        shortcutFiles.add(new FileOptions("Uninstall.lnk", 0, false));
        shortcutFiles.add(new FileOptions("Update.lnk", 0, false));
    }

	/**
	 * Hands out the shared list object itself, so a caller that modifies the result changes it for
	 * every later caller.
	 */
	public static List<FileOptions> getSybaseScriptFiles()
	{
	    return sybaseScriptFiles;
	}

    /**
     * Reads the installed major (from config.properties.defaults, or config.properties as
     * fallback) and the setup major (from APP_VERSION), and lets getFilesToDeleteForVersions pick
     * the list. Either lookup throws FatalInstallException when version data is missing or
     * malformed, and the one pairing that getFilesToDeleteForVersions rejects also throws.
     */
    public static List<FileOptions> getFilesToDelete(final VariableAccess variables) throws FatalInstallException
    {
        return getFilesToDeleteForVersions(getInstalledVersion(variables).getMajor(), getSetupVersion(variables).getMajor());
    }

    /**
     * Looks for properties/program.properties under destDir first. If that is absent, it falls
     * back to a file named program.properties directly in destDir, because getName on the relative
     * path yields only its last element. It returns null when neither exists, so callers must
     * expect null.
     */
    private static CommonFile getProgramFile(final File destDir)
	{
    	File propsFile = null;
    	CommonFile programmPropsFile = new CommonFile(destDir, "properties/program.properties", PathCheck.PATH_NO_CHECK);
    	if(!programmPropsFile.exists())
    	{
            logger.trace("IzPackUtil.getProgramFile %s does not exist - assuming old directory structure", programmPropsFile.getAbsolutePath());

            // Example: for destDir C:\App this tries C:\App\properties\program.properties, then
            // C:\App\program.properties.
            String oldFilePath = new CommonFile("properties/program.properties", PathCheck.PATH_NO_CHECK).getName();
            programmPropsFile = new CommonFile(destDir, oldFilePath, PathCheck.PATH_NO_CHECK);

            if(!programmPropsFile.exists())
            {
            	logger.warn("IzPackUtil.getProgramFile " + programmPropsFile.getAbsolutePath() +" does not exist");
            	return (CommonFile) propsFile;
            }
    	}

        logger.debug("IzPackUtil.getProgramFile program.properties found at %s", programmPropsFile.getAbsolutePath());
	    return programmPropsFile;
	}

	/**
	 * Returns false for null and true, without further checks, for any value beginning with "Do
	 * Not Install". A path that FileTools.isValidPath rejects gives false. Otherwise the result is
	 * true only on Windows, for drive paths with :\ or paths that start with a slash or backslash,
	 * since both helpers return false on other systems.
	 */
	public static boolean isAbsolutePath(final String path)
	{
    	if (path == null)
    	{
    		return false;
    	} else if (path.startsWith("Do Not Install")) {
    		return true;
    	}
    	if (!FileTools.isValidPath(path))
    	{
    		return false;
    	}
    	return isWindowsAbsolutePath(path) || isWindowsRootRelativePath(path);
	}

	/**
	 * Null yields false, a path that does not exist yields true, and an existing directory with no
	 * entries yields true. An existing regular file, or a directory with at least one entry,
	 * yields false.
	 */
	public static boolean isDirectoryMissingOrEmpty(final String path)
	{
        if (path != null)
        {
            File file = new CommonFile(path, PathCheck.PATH_NO_CHECK);
            if (!file.exists())
            {
                return true;
            }
            if (file.isDirectory() && file.listFiles().length == 0)
            {
                return true;
            }
        }
        return false;
	}

	/**
	 * Returns the usable bytes that File.getUsableSpace reports for the path, or 0 for null.
	 * File.getUsableSpace also returns 0 for a path it cannot resolve, so a result of 0 does not
	 * tell the two cases apart.
	 */
	public static long getUsableSpace2(final String imagePath)
	{
        if (imagePath != null)
        {
            return new CommonFile(imagePath, PathCheck.PATH_NO_CHECK).getUsableSpace();
        }
        return 0;
	}

	/**
	 * Can only be true on Windows. The check looks at the first colon anywhere in the string and
	 * requires a backslash right after it.
	 */
	public static boolean isWindowsAbsolutePath(final String iamgePath)
	{
	    if (iamgePath == null)
	    {
	        return false;
	    }
	    if (!FileTools.isValidPath(iamgePath))
	    {
	        return false;
	    }

	    if (SystemUtils.IS_OS_WINDOWS)
	    {
	        // Example: "C:\App" gives afterColon ":\App" and returns true, while "C:/App" and
	        // "C:App" return false.
	        int colon = iamgePath.indexOf(':');
	        if (colon >= 0)
	        {
	            String afterColon = iamgePath.substring(colon);
	            if (afterColon.startsWith(":\\"))
	            {
	                return true;
	            }
	        }
	    }
	    return false;
	}

	/**
	 * On Windows, "\App" and "/App" return true because they start at the root of the current
	 * drive. On any other system the method returns false after the null and validity checks.
	 */
	public static boolean isWindowsRootRelativePath(final String imagePath)
	{
        if (imagePath == null)
        {
            return false;
        }

        if (!FileTools.isValidPath(imagePath))
        {
            return false;
        }

        if (SystemUtils.IS_OS_WINDOWS)
        {
            if (imagePath.startsWith("\\") || imagePath.startsWith("/"))
            {
                return true;
            }
        }
        return false;
	}

	/**
	 * Finds the mount point of the given directory through SystemTools, asks for that root's drive
	 * type and compares it with the required value. The numeric drive-type codes come from
	 * SystemTools and are compared unchanged. Null input returns false without touching the file
	 * system.
	 */
	public static boolean hasDriveType(final String installDirPath, final int requiredDriveType)
	{
        if (installDirPath == null)
        {
            return false;
        }

        CommonFile installDir = new CommonFile(installDirPath, PathCheck.PATH_NO_CHECK);
        String driveRoot = SystemTools.getMountPoint(installDir).getAbsolutePath();
        logger.info("IzPackUtil.checkDriveType: driveRoot = " + driveRoot);
        int driveType = SystemTools.getDriveType(new CommonFile(driveRoot, PathCheck.PATH_NO_CHECK));
        logger.debug("IzPackUtil.checkDriveType Laufwerkstyp: %s", driveType);
        return driveType == requiredDriveType;
	}

    /**
     * Both files must be found. getConfigFile creates config.properties when it is missing,
     * whereas getDefaultConfigFile returns null, so a missing config.properties.defaults is what
     * leads to the final exception.
     */
    private static CommonVersionInfo getInstalledVersionInfo(final File varDatDir, final File instDir) throws FatalInstallException
    {
        logger.info("IzPackUtil.getInstalledVersionInternal");

        CommonFile config = getConfigFile(varDatDir);
        CommonFile configDefaults = getDefaultConfigFile(instDir);
        logger.debug("IzPackUtil.getInstalledVersionInternal config.properties File: %s", config);
        logger.debug("IzPackUtil.getInstalledVersionInternal config.properties.defaults File: %s", configDefaults);

        if (config != null && configDefaults != null)
        {
            // Versionsinfo aus defaults Datei bestimmen
            CommonVersionInfo versionInfo = CommonVersionInfo.fromProperties(at.cyveto.elba_common.io.FileTools.loadProps(configDefaults));
            // The defaults file wins when its version info is complete. config.properties is read
            // only as a fallback, and if that is also incomplete the install stops with
            // FatalInstallException.
            if (versionInfo == null || !versionInfo.isComplete())
            {
                logger.warn("IzPackUtil.getInstalledVersionInternal config.properties.defaults enth\u00E4lt keine vollst\u00E4ndige Versionsinformation");

                // zur Sicherheit die config.properties auch noch pr\u00FCfen
                versionInfo = CommonVersionInfo.fromProperties(at.cyveto.elba_common.io.FileTools.loadProps(config));
                if (versionInfo == null || !versionInfo.isComplete())
                {
                    throw new FatalInstallException("config.properties enth\u00E4lt keine (vollst\u00E4ndige) Versionsinformation");
                }
            }

            return versionInfo;
        }
        else
        {
            throw new FatalInstallException("config.properties oder config.propertes.defaults nicht gefunden");
        }
    }

    /**
     * APP_VERSION must hold exactly two parts separated by single spaces: the version number and
     * the subversion. A three-character number gets a trailing 0. Example: "552 17" splits into
     * "552" and "17", and the result carries version "5520" and subversion "17". "5.5.2 17" has
     * five characters and is kept as is, and "552" alone throws.
     */
    public static VersionData getSetupVersion(final VariableAccess vars) throws FatalInstallException
    {
        String appVersion  = vars.getValue(VariableAccess.InternalInstallerVariables.APP_VERSION);
        String [] versionItems = appVersion.split(" ");
        if (versionItems.length != 2)
        {
            logger.warnFormatted("IzPackUtil.getSetupVersion(variables=%.10s)  App-Version-Syntax ist nicht korrekt: %s", vars,appVersion);
            throw new FatalInstallException("App-Version-Syntax ist nicht korrekt:" + appVersion);
        }
        String versionNumber = versionItems[0];
        if (versionNumber != null && versionNumber.length() == 3)
        {
            versionNumber += "0";
        }
        return new VersionData(null, versionNumber, versionItems[1], null, null);
    }

    /**
     * Gathers the three build variables into one CommonBuildInfo for updateBuildProp. No
     * validation happens here, so unset variables are passed along as null.
     */
    private static CommonBuildInfo getBuildInfo(final VariableAccess vars)
    {
        String buildDate = vars.getValue(VariableAccess.InternalInstallerVariables.BUILD_DATE);
        String buildNumber = vars.getValue(VariableAccess.InternalInstallerVariables.BUILD_NUMBER);
        String buildTime = vars.getValue(VariableAccess.InternalInstallerVariables.BUILD_TIME);
        return new CommonBuildInfo(buildNumber, buildDate, buildTime);
    }

    /**
     * Install directory, major version and subversion are set, and the other VersionData fields
     * stay null.
     */
    public static VersionData getInstalledVersion(final VariableAccess vars) throws FatalInstallException
    {
        // Resolves the variable-data and install directories from the variables and delegates to
        // getInstalledVersionInfo. That method throws rather than returning null, so the fields
        // below are only read from complete version info.
        CommonVersionInfo installedVersionInfo = getInstalledVersionInfo(getVariableDataDir(vars), getInstallDir(vars));
        logger.debug("IzPackUtil.getInstalledVersion Installierte Version: %s", installedVersionInfo);
        return new VersionData(getInstallDir(vars).getPath(), installedVersionInfo.major, installedVersionInfo.subversion, null, null);
    }

	/**
	 * Both arguments are classified with CommonVersionInfo.isAtMostV5200, and the pair picks a
	 * list. true/true gives filesWhenBothNew, true/false gives filesWhenNewToOld and false/false
	 * gives filesWhenBothOld. false/true is the only combination that throws.
	 */
	private static List<FileOptions> getFilesToDeleteForVersions(final String setupMajor, final String oldMajor) throws FatalInstallException
	{
	    boolean isOSetupNew = CommonVersionInfo.isAtMostV5200(setupMajor);
	    boolean isInstalledOld = CommonVersionInfo.isAtMostV5200(oldMajor);
	    if (isOSetupNew && isInstalledOld)
	    {
	        return filesWhenBothNew;
	    }
	    if (isOSetupNew && !isInstalledOld)
	    {
	        return filesWhenNewToOld;
	    }
	    if (!isOSetupNew && !isInstalledOld)
	    {
	        return filesWhenBothOld;
	    }

	    throw new FatalInstallException("getFilesToDelete(): neu -> alt ist nicht erlaubt!");
	}

    /**
     * Returns null when DB_BACKUP_PATH is unset. The file is not checked for existence.
     */
    public static CommonFile getDbBackupFile(final VariableAccess vars)
    {
        String path = vars.getValue(VariableAccess.InstallerVariables.DB_BACKUP_PATH);
        if (path == null)
        {
            return null;
        }

        return new CommonFile(path, PathCheck.PATH_NO_CHECK);
    }

    /**
     * This and the following one-line methods resolve a directory from the variables and delegate
     * to the File-based lookup of the same name. Whether null can come back depends on that
     * lookup; this one returns null when neither program.properties location exists.
     */
    public static CommonFile getProgramFileFromInstallDir(final VariableAccess vars)
    {
        return getProgramFile(getInstallDir(vars));
    }

    /**
     * config.properties, elba.properties and merkur.properties are located under the variable-data
     * directory. program.properties, the defaults, old and first-defaults files, and the installer
     * variables files are located under the installation directory.
     */
    public static CommonFile getConfigFile(final VariableAccess vars)
    {
        return getConfigFile(getVariableDataDir(vars));
    }

    public static CommonFile getElbaFile(final VariableAccess vars)
    {
        return getElbaFile(getVariableDataDir(vars));
    }

    public static CommonFile getInstallerVariablesFile(final VariableAccess vars, final boolean create)
    {
        return getInstallerVariablesFile(getInstallDir(vars), create);
    }

    public static CommonFile getOldInstallerVariablesFile(final VariableAccess vars)
    {
        return getOldInstallerVariablesFile(getInstallDir(vars));
    }

    public static CommonFile getDefaultConfigFile(final VariableAccess vars)
    {
        return getDefaultConfigFile((File) getInstallDir(vars));
    }

    public static CommonFile getFirstDefaultConfigFile(final VariableAccess vars)
    {
        return getFirstDefaultConfigFile(getInstallDir(vars));
    }

    public static CommonFile getOldConfigFile(final VariableAccess vars)
    {
        return getOldConfigFile(getInstallDir(vars));
    }

    public static CommonFile getMerkurFile(final VariableAccess vars) throws FatalInstallException
    {
        return getMerkurFile(getVariableDataDir(vars));
    }

    public static CommonFile getDefaultMerkurFile(final VariableAccess vars) throws FatalInstallException
    {
        return getDefaultMerkurFile((File) getInstallDir(vars));
    }

    public static CommonFile getOldMerkurFile(final VariableAccess vars) throws FatalInstallException
    {
        return getOldMerkurFile(getInstallDir(vars));
    }

	/**
	 * Unlike getMerkurFile, this never creates the file; it returns null when
	 * properties/merkur.properties.defaults is absent. comparePropFiles then has no default keys
	 * to compare for merkur.properties.
	 */
	public static CommonFile getDefaultMerkurFile(final File installDir)
	{
		logger.info("IzPackUtil.getDefaultMerkurFile");
        CommonFile defaultMerkurFile = new CommonFile(installDir, "properties/merkur.properties.defaults", PathCheck.PATH_NO_CHECK);
        if (!defaultMerkurFile.exists())
        {
            logger.trace("IzPackUtil.getDefaultMerkurFile %s does not exist", defaultMerkurFile.getAbsolutePath());
    		return null;
        }
        logger.debug("IzPackUtil.getDefaultMerkurFile default merkur file found at %s", defaultMerkurFile.getAbsolutePath());
    	return defaultMerkurFile;
	}

	/**
	 * Returns null when merkur.properties.old is absent. comparePropFiles then compares only
	 * against the defaults file.
	 */
	private static CommonFile getOldMerkurFile(final File installDir)
	{
		logger.info("IzPackUtil.getOldMerkurFile");
        CommonFile oldMerkurFile = new CommonFile(installDir, "properties/merkur.properties.old", PathCheck.PATH_NO_CHECK);
        if (!oldMerkurFile.exists())
        {
            logger.trace("IzPackUtil.getOldMerkurFile %s does not exist", oldMerkurFile.getAbsolutePath());
    		return null;
        }
        logger.debug("IzPackUtil.getOldMerkurFile old merkur file found at %s", oldMerkurFile.getAbsolutePath());
    	return oldMerkurFile;
	}

	/**
	 * Returns null when config.properties.old is absent. The value is held in a File variable and
	 * cast back on return, which works because the object created is a CommonFile.
	 */
	private static CommonFile getOldConfigFile(final CommonFile installDir)
	{
		logger.info("IzPackUtil.getOldConfigFile");
        File oldConfigFile = null;
    	oldConfigFile = new CommonFile(installDir, "properties/config.properties.old", PathCheck.PATH_NO_CHECK);
        if (!oldConfigFile.exists())
        {
            logger.trace("IzPackUtil.getOldConfigFile %s does not exist", oldConfigFile.getAbsolutePath());
    		return null;
        }
        logger.debug("IzPackUtil.getOldConfigFile old config file found at %s", oldConfigFile.getAbsolutePath());
    	return (CommonFile) oldConfigFile;
	}

	/**
	 * Creates an empty properties/merkur.properties, including missing parent directories, when
	 * the file is absent. An IOException is only logged, so the returned object is never null but
	 * may name a file that still does not exist.
	 */
	private static CommonFile getMerkurFile(final File varDatDir)
	{
    	CommonFile merkurFile = new CommonFile(varDatDir, "properties/merkur.properties", PathCheck.PATH_NO_CHECK);
        if (!merkurFile.exists())
        {
    		logger.info("IzPackUtil.getMerkurFile: merkur.properties wurde nicht gefunden und wird neu angelegt: "+merkurFile.getAbsolutePath());
        	try
        	{
        		merkurFile.getParentFile().mkdirs();
        		merkurFile.createNewFile();

        	}
        	catch (java.io.IOException ex)
        	{
        		logger.error("IzPackUtil.getMerkurFile: ->Exception = %s", ex);
        	}
        }

        return merkurFile;
	}

	/**
	 * Same create-on-missing rule as getMerkurFile: callers always get a non-null object, so
	 * getInstalledVersionInfo never fails its null check on this file. A freshly created file is
	 * empty, so later lookups of DB_PATH or version keys find nothing in it.
	 */
	private static CommonFile getConfigFile(final File varDatDir)
	{
		CommonFile configFile = new CommonFile(varDatDir, "properties/config.properties", PathCheck.PATH_NO_CHECK);
		if (!configFile.exists())
		{
			logger.info("IzPackUtil.getConfigFile: config.properties wurde nicht gefunden und wird neu angelegt "+configFile.getAbsolutePath());
            try
            {
                configFile.getParentFile().mkdirs();
                configFile.createNewFile();
            }
            catch (IOException ex)
            {
                logger.error("IzPackUtil.getConfigFile: ->Exception = %s", ex);
            }
		}
		return configFile;
	}

	/**
	 * Creates properties/elba.properties under the variable-data directory when missing, and logs
	 * any IOException instead of rethrowing it.
	 */
	private static CommonFile getElbaFile(final File varDatDir)
	{
		CommonFile elbaFile = new CommonFile(varDatDir, "properties/elba.properties", PathCheck.PATH_NO_CHECK);
		if (!elbaFile.exists())
		{
			logger.info("IzPackUtil.getElbaFile: elba.properties wurde nicht gefunden und wird neu angelegt: "+elbaFile.getAbsolutePath());
            try
            {
                elbaFile.getParentFile().mkdirs();
                elbaFile.createNewFile();
            }
            catch (IOException ex)
            {
                logger.error("IzPackUtil.getElbaFile: ->Exception = %s", ex);
            }
		}
		return elbaFile;
	}

	/**
	 * Returns null when config.properties.defaults is missing. getInstalledVersionInfo then
	 * throws, and updateVersionProp and updateBuildProp hand that null to writeTo and
	 * validateFile.
	 */
	public static CommonFile getDefaultConfigFile(final File installDir)
	{
		logger.info("IzPackUtil.getDefaultConfigFile");
    	CommonFile configFileDefaults = new CommonFile(installDir, "properties/config.properties.defaults", PathCheck.PATH_NO_CHECK);
        if (!configFileDefaults.exists())
        {
            logger.trace("IzPackUtil.getDefaultConfigFile %s does not exist", configFileDefaults.getAbsolutePath());
    		return null;
        }
        logger.debug("IzPackUtil.getDefaultConfigFile default config file found at %s", configFileDefaults.getAbsolutePath());
    	return configFileDefaults;
	}

	/**
	 * The first-defaults file is optional. When this returns null, comparePropFiles skips it; when
	 * the file is present, it is scheduled for deletion at JVM exit after the comparison.
	 */
	private static CommonFile getFirstDefaultConfigFile(final CommonFile installDir)
	{
		logger.info("IzPackUtil.getFirstDefaultConfigFile");
    	CommonFile configDefaultsFirstFile = new CommonFile(installDir, "properties/config.properties.defaults.first", PathCheck.PATH_NO_CHECK);
        if (!configDefaultsFirstFile.exists())
        {
            logger.trace("IzPackUtil.getFirstDefaultConfigFile %s does not exist", configDefaultsFirstFile.getAbsolutePath());
    		return null;
        }
        logger.debug("IzPackUtil.getFirstDefaultConfigFile first default config file found at %s", configDefaultsFirstFile.getAbsolutePath());
    	return configDefaultsFirstFile;
	}

	/**
	 * With create false, a missing file yields null. With create true, the file and its
	 * UninstallerData parent are created and the object is returned even if creation failed with a
	 * logged IOException.
	 */
	private static CommonFile getInstallerVariablesFile(final File installDir, final boolean create)
	{
		CommonFile variablesFile = new CommonFile(installDir, "\\UninstallerData\\installvariables.properties", PathCheck.PATH_NO_CHECK);
		if (!variablesFile.exists())
		{
			if (create)
			{
				logger.info("IzPackUtil.getInstallerVariablesFile: installervariables.properties wurde nicht gefunden und wird neu angelegt "+variablesFile.getAbsolutePath());
	            try
	            {
	                variablesFile.getParentFile().mkdirs();
	                variablesFile.createNewFile();
	            }
	            catch (IOException ex)
	            {
	                logger.error("IzPackUtil.getInstallerVariablesFile: ->Exception = %s", ex);
	            }
			}
			else
			{
				logger.info("IzPackUtil.getInstallerVariablesFile: installervariables.properties wurde nicht gefunden und wird NICHT neu angelegt "+variablesFile.getAbsolutePath());
				return null;
			}
		}
		return variablesFile;
	}

	/**
	 * Always creates installvariables.properties.old and its parent when missing, unlike
	 * getInstallerVariablesFile with create false. A failed creation is logged as a warning and
	 * the object is still returned.
	 */
	private static CommonFile getOldInstallerVariablesFile(final File installDir)
	{
		CommonFile oldVariablesFile = new CommonFile(installDir, "\\UninstallerData\\installvariables.properties.old", PathCheck.PATH_NO_CHECK);
		if (!oldVariablesFile.exists())
		{
		    logger.debug("IzPackUtil.getOldInstallerVariablesFile installervariables.properties.old wurde nicht gefunden und wird neu angelegt %s", oldVariablesFile.getAbsolutePath());
			try
			{
				oldVariablesFile.getParentFile().mkdirs();
				oldVariablesFile.createNewFile();

			}
			catch (java.io.IOException ex)
			{
				logger.warnFormatted("IzPackUtil.getOldInstallerVariablesFile(installDir=%.10s)  ->Exception = %s", ex, installDir);
			}
		}
		return oldVariablesFile;
	}

	/**
	 * Guard used by getExistingDbPath: the file must match properties/config.properties as
	 * FileTools.fileNameMatches decides, otherwise that method stops with FatalInstallException.
	 */
	public static boolean hasConfigProperties(final CommonFile configFile)
	{
        return FileTools.fileNameMatches(configFile, "properties/config.properties");
	}

	/**
	 * The same check for properties/config.properties.defaults, used by getDefaultDbPath before it
	 * reads DB_PATH from the defaults file.
	 */
	public static boolean hasDefaultConfigProperties(final CommonFile configFile)
	{
        return FileTools.fileNameMatches(configFile, "properties/config.properties.defaults");
	}

	/**
	 * Reads DB_PATH from config.properties and falls back to getDefaultDbPath when the file cannot
	 * be loaded or lacks the key. Every exception inside the try is caught, logged and replaced by
	 * a new FatalInstallException with one generic message. That includes the exception thrown
	 * here for a mismatching file name and any exception thrown by getDefaultDbPath.
	 */
	public static CommonFile getExistingDbPath(final VariableAccess vars) throws FatalInstallException
	{
	    CommonFile configFile = null;
	    Properties configProps = null;
	    CommonFile dbFile = null;
	    try
	    {
	        // versuche, den Pfad aus der existierenden config.properties Datei zu lesen
	        configFile = getConfigFile(vars);
	        if (!hasConfigProperties(configFile))
	        {
	            throw new FatalInstallException("IzPackUtil.getExistDBPath: falschen oder kaputtes config.properties: " + configFile);
	        }

	        configProps = at.cyveto.elba_common.io.FileTools.loadProps(configFile);

	        if (configProps != null)
	        {
	            String dbPath = at.cyveto.elba_common.io.FileTools.resolveEnvVariablesInString(configProps.getProperty("DB_PATH"));
	            if (dbPath == null)
	            {
	                logger.warn("IzPackUtil.getExistDBPath: config.properties enth\u00E4lt folgenden Key nicht: " + "DB_PATH");
	                return getDefaultDbPath(vars);
	            }
	            else
	            {
	                // Quotes are stripped because writeDbPathToConfig stores DB_PATH wrapped by
	                // FileTools.quote.
	                dbPath = StringTools.stripQuotes(dbPath, new String[0]);
	                dbFile = new CommonFile(dbPath, PathCheck.PATH_NO_CHECK);
	                // A relative value is resolved against the absolute INSTALL_PATH, not the
	                // working directory. Example: DB_PATH db with INSTALL_PATH C:\App gives
	                // C:\App\db, while an absolute value such as D:\Data is used unchanged.
	                if (!dbFile.isAbsolute())
	                {
	                    logger.warn("IzPackUtil.getExistDBPath: dbPath ist relativ");
	                    String installDirString = vars.getValue(VariableAccess.InstallerVariables.INSTALL_PATH);
	                    CommonFile installDir = new CommonFile(installDirString, PathCheck.PATH_NO_CHECK);
	                    installDirString = installDir.getAbsoluteFile().getAbsolutePath();
	                    dbFile = new CommonFile(installDirString, dbPath, PathCheck.PATH_NO_CHECK);
	                }
	                logger.info("IzPackUtil.getExistDBPath: dbFile: " + dbFile.getAbsolutePath());
	                return dbFile;
	            }
	        }
	        else
	        {
	            logger.warn("IzPackUtil.getExistDBPath: config.properties konnte nicht geladen werden.");
	            return getDefaultDbPath(vars);
	        }
	    }
	    catch (Exception ex)
	    {
	        logger.error("IzPackUtil.getExistDBPath: Exception: ", ex);
	        throw new FatalInstallException("failed to retrieve existing db path from config file");
	    }
	}

	/**
	 * The same lookup against config.properties.defaults, but here every gap is fatal: a missing
	 * or mismatching file, a load failure or a missing DB_PATH key throws. The catch block below
	 * rewraps each of these into one FatalInstallException.
	 */
	public static CommonFile getDefaultDbPath(final VariableAccess vars) throws FatalInstallException
	{
	    CommonFile defaultPropsFile = null;
	    Properties defaultProps = null;
	    CommonFile dbFile = null;

	    try
	    {
	        defaultPropsFile = getDefaultConfigFile(vars);
	        if (!hasDefaultConfigProperties(defaultPropsFile))
	        {
	            throw new FatalInstallException("IzPackUtil.getExistDBPathDefault: das File ist kein config.propertier.defaults: " + defaultPropsFile);
	        }

	        defaultProps = at.cyveto.elba_common.io.FileTools.loadProps(defaultPropsFile);
	        if (defaultProps == null)
	        {
	            throw new FatalInstallException("IzPackUtil.getExistDBPathDefault: config.properties.defaults konnten nicht geladen werden");
	        }

	        String dbPath = at.cyveto.elba_common.io.FileTools.resolveEnvVariablesInString(defaultProps.getProperty("DB_PATH"));
	        if (dbPath == null)
	        {
	            throw new FatalInstallException("IzPackUtil.getExistDBPathDefault: config.properties.defaults enth\u00E4lt folgenden Schl\u00FCssel nicht: " + "DB_PATH");
	        }
	        dbPath = StringTools.stripQuotes(dbPath, new String[0]);
	        logger.info("IzPackUtil.getExistDBPathDefault: dbPath: " + dbPath);
	        dbFile = new CommonFile(dbPath, PathCheck.PATH_NO_CHECK);
	        // A relative value is joined to the absolute installation directory, as in
	        // getExistingDbPath, so a default of db becomes db inside whatever INSTALL_PATH holds.
	        if (!dbFile.isAbsolute())
	        {
	            logger.info("IzPackUtil.getExistDBPathDefault: Angabe ist relativ -> Installationsverzeichnis vorne anh\u00E4ngen.");
	            dbFile = new CommonFile(vars.getValue(VariableAccess.InstallerVariables.INSTALL_PATH), PathCheck.PATH_NO_CHECK).getAbsoluteFile();
	            dbFile = new CommonFile(dbFile.getAbsolutePath(), dbPath, PathCheck.PATH_NO_CHECK);
	        }
	        logger.info("IzPackUtil.getExistDBPathDefault: dbFile: " + dbFile.getAbsolutePath());

	        return dbFile;
	    }
	    catch (Exception ex)
	    {
	        logger.error("IzPackUtil.getExistDBPathDefault: Exception: ", ex);
	        throw new FatalInstallException("IzPackUtil.getExistDBPathDefault: Fehler beim Ermitteln des DB-Pfades aus der config.properties.defaults Datei");
	    }
	}

    /**
     * Boolean.parseBoolean yields true only for "true" in any letter case. An unset variable, and
     * the sentinel #uninit# present before copySystemVariablesIntoVars runs, both count as false.
     */
    public static boolean isDemoInstallation(final VariableAccess vars)
    {
        return Boolean.parseBoolean(vars.getValue(VariableAccess.InternalInstallerVariables.IS_DEMO_INSTALLATION));
    }

    /**
     * The exact negation of isNewInstallation: an unset IS_NEU_INSTALLATION counts as not new, and
     * the variable must be "true" for a fresh install.
     */
    public static boolean isNotNewInstallation(final VariableAccess vars)
    {
        return !Boolean.parseBoolean(vars.getValue(VariableAccess.InstallerVariables.IS_NEU_INSTALLATION));
    }

    public static boolean isNewInstallation(final VariableAccess vars)
    {
        return Boolean.parseBoolean(vars.getValue(VariableAccess.InstallerVariables.IS_NEU_INSTALLATION));
    }

    public static boolean isMultiuserInstallation(final VariableAccess vars)
    {
        return Boolean.parseBoolean(vars.getValue(VariableAccess.InternalInstallerVariables.IS_MULTIUSER_INSTALLATION));
    }

    public static boolean isInstallForAll(final VariableAccess vars)
    {
        return Boolean.parseBoolean(vars.getValue(VariableAccess.InstallerVariables.IS_INSTALL_FOR_ALL));
    }

    public static boolean isMultiuserServiceManualStart(final VariableAccess vars)
    {
        return Boolean.parseBoolean(vars.getValue(VariableAccess.InstallerVariables.MULTIUSER_SERVICE_MANUAL_START));
    }

    /**
     * Returns null only for a null file. An open or read failure is logged at info level and the
     * empty or partly filled object is still returned, so comparePropFiles cannot tell a missing
     * file from an empty one.
     */
    public static CommentedProperties loadCommentedProperties(final File file)
    {
        if (file != null)
        {
            CommentedProperties result = new CommentedProperties();
            try
            {
                result.load(new CommonFileInputStream(file, PathCheck.PATH_NO_CHECK));
            }
            catch (IOException ex)
            {
                logger.info("IzPackUtil.getProperties kann " + file.getName() + " nicht \u00F6ffnen", ex);
            }
            return result;
        }
        return null;
    }

	/**
	 * Writes license data into properties/license.properties under the variable-data directory,
	 * touching the file first so it exists before loadProps reads it. Any load, missing-value or
	 * store failure returns false. It returns true only after the file was written and added to
	 * IzPack's UninstallData.
	 */
	public static boolean saveLicense(final VariableAccess vars)
	{
		CommonFile licenseFile = null;
		licenseFile = getLicenseFile(getVariableDataDir(vars));
		logger.info("IzPackUtil.saveLicense(): Lizenzdatei: " + licenseFile);

		FileTools.touchFile(licenseFile);

		Properties licenseProperties = at.cyveto.elba_common.io.FileTools.loadProps(licenseFile);
		if (licenseProperties == null)
		{
		    logger.error("IzPackUtil.saveLicense(): Fehler beim Laden der Properties aus der Lizenzdatei");
		    return false;
		}

		// License number, licensee and bank id are written only for new installations; an update
		// keeps what the existing file holds. The three setPropertyValue calls short-circuit, so a
		// failure on the first leaves the later keys unset.
		if (isNewInstallation(vars))
		{
			logger.info("IzPackUtil.saveLicense(): Lizenzdaten speichern");
			String licenseNumber = getLicenseNumber(vars);
			String licenseLicensee = getLicenseName(vars);
			String rzid = getLicenseRzId(vars);

			if (licenseNumber == null || licenseLicensee == null || rzid == null)
			{
				logger.error("IzPackUtil.saveLicense(): Lizenzdaten unvollstaendig");
				return false;
			}

			if (!CommonTools.setPropertyValue(licenseProperties, "elba5.license.serial.number", licenseNumber)
			        || !CommonTools.setPropertyValue(licenseProperties, "elba5.license.licensee.name", licenseLicensee)
			        || !CommonTools.setPropertyValue(licenseProperties, "elba5.license.bank.rzid", rzid))
			{
				logger.error("IzPackUtil.saveLicense(): Lizenzdaten konnten nicht vollstaendig gespeichert werden");
				return false;
			}
		}

		// For multiuser installations, elba5.license.multiuser is set to the literal "99" on every
		// run, whether new install or update.
		if (isMultiuserInstallation(vars))
		{
			if (!CommonTools.setPropertyValue(licenseProperties, "elba5.license.multiuser", "99"))
			{
				logger.error("IzPackUtil.saveLicense(): Anzahl der Multiuser konnten nicht gespeichert werden");
				return false;
			}
		}

		// Properties.store writes through the stream returned by Crypto.wrapEncryptStream around
		// the file's buffered output, with the key from SimpleCrypter.getKey(). closeQuietly in
		// finally closes the stream on success and failure alike and swallows any close error.
		OutputStream out = null;
		try
		{
			out = Crypto.wrapEncryptStream(SimpleCrypter.getKey(), licenseFile.openBuffered());
			licenseProperties.store(out, null);
			logger.info("IzPackUtil.saveLicense(): license.properties erfolgreich gespeichert");
		}
		catch (Exception ex)
		{
			logger.error("IzPackUtil.saveLicense(): ->Exception beim Speichern der license.properties", ex);
			return false;
		}
		finally
		{
			IOUtils.closeQuietly(out);
		}

		logger.info("IzPackUtil.saveLicense(): add licencefile to UninstallData");
		// UninstallData.getInstance() returns IzPack's shared uninstall record, and the absolute
		// license path is added to it with the flag set to true.
		UninstallData data = UninstallData.getInstance();
		data.addFile(licenseFile.getAbsolutePath(), true);

		return true;
	}

	/**
	 * Only builds the path. Unlike getConfigFile it neither checks existence nor creates the file;
	 * saveLicense does that through touchFile.
	 */
	public static CommonFile getLicenseFile(final File varDatDir)
	{
        return new CommonFile(varDatDir, "properties/license.properties", PathCheck.PATH_NO_CHECK);
	}

	public static String getLicenseNumber(final VariableAccess vars)
	{
        return vars.getValue(VariableAccess.InstallerVariables.LIC_NUMBER);
	}

	public static String getLicenseRzId(final VariableAccess vars)
	{
        return vars.getValue(VariableAccess.InstallerVariables.LIC_RZID);
	}

	public static String getLicenseName(final VariableAccess vars)
	{
        return vars.getValue(VariableAccess.InstallerVariables.LIC_NAME);
	}

	/**
	 * getAbsoluteFile resolves a relative VARDAT_PATH against the JVM working directory, so a
	 * relative value depends on where the installer was started.
	 */
	public static CommonFile getVariableDataDir(final VariableAccess vars)
	{
        CommonFile variableDataDir = new CommonFile(vars.getValue(VariableAccess.InstallerVariables.VARDAT_PATH), PathCheck.PATH_NO_CHECK);
        variableDataDir = variableDataDir.getAbsoluteFile();
        return variableDataDir;
	}

	/**
	 * Same rule for INSTALL_PATH: a relative value is made absolute against the working directory,
	 * and the result is recomputed on every call.
	 */
	public static CommonFile getInstallDir(final VariableAccess vars)
	{
        CommonFile installDir = new CommonFile(vars.getValue(VariableAccess.InstallerVariables.INSTALL_PATH), PathCheck.PATH_NO_CHECK);
        installDir = installDir.getAbsoluteFile();
        return installDir;
	}

    /**
     * Runs six updates in a fixed order and combines their results with &=, which does not
     * short-circuit, so a failing step does not skip the later ones. Only updateDbPathProp throws;
     * the others log and return false. The result is true only when all six succeed.
     */
    public static boolean updateAllConfigProps(final String dbPath, final VariableAccess vars) throws FatalInstallException
    {
        boolean result = updateDbPathProp(dbPath, vars);
        result &= updateVersionProp(vars);
        result &= updateBuildProp(vars);
        result &= updateDbStartupProp(vars);
        result &= updateMultiuserProp(vars);
        result &= updateDemoProp(vars);

        return result;
    }

    /**
     * Cleans config.properties against its defaults, old and first-defaults files, then
     * merkur.properties against its defaults and old files. merkur.properties has no
     * first-defaults file, so null is passed for it.
     */
    public static void comparePropertyFiles(final VariableAccess vars) throws FatalInstallException
    {
        logger.info("IzPackUtil.comparePropertyFiles Beginn of compare config.properties");
        comparePropFiles("config.properties", getConfigFile(vars), getDefaultConfigFile(vars), getOldConfigFile(vars), getFirstDefaultConfigFile(vars));
        logger.info("IzPackUtil.comparePropertyFiles Beginn of compare merkur.properties");
        comparePropFiles("merkur.properties", getMerkurFile(vars), getDefaultMerkurFile(vars), getOldMerkurFile(vars), null);
    }

    /**
     * Removes from the written properties file every key whose value equals its value in the
     * defaults, old or first-defaults file, and records keys whose values differ from all three in
     * CHANGED_DEFAULTS. Only keys present in the defaults file are examined; keys found only in
     * propFile stay. Example: defaults A=1,B=2,C=5, old B=3 and file A=1,B=3,C=7,D=9 leave C=7 and
     * D=9 and add CHANGED_DEFAULTS=C:.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("RCN")
    private static void comparePropFiles(final String propFileName, final CommonFile propFile, final File propDefFile,
            final File propOldFile, final File propDefFileFirst) throws FatalInstallException
    {
        String changedDefaults = "";
        String keyProp;
        String valueProp;
        String valuePropDef;
        String valuePropDefFirst;
        String valuePropOld;

        logger.info("IzPackUtil.comparePropFiles Begin of CompareConfigFiles");
        // loadCommentedProperties returns null only for a null file, so each of these four objects
        // is null exactly when its file argument is null.
        CommentedProperties configProps = loadCommentedProperties(propFile);
        CommentedProperties configPropsDefaults = loadCommentedProperties(propDefFile);
        CommentedProperties configPropsDefaultsOld = loadCommentedProperties(propOldFile);
        CommentedProperties configPropsDefaultsFirst = loadCommentedProperties(propDefFileFirst);

        if (propFile != null)
            logger.debug("IzPackUtil.comparePropFiles %s%s", propFile.getName(), configProps);
        if (propDefFile != null)
            logger.debug("IzPackUtil.comparePropFiles %s%s", propDefFile.getName(), configPropsDefaults);
        if (propOldFile != null)
            logger.debug("IzPackUtil.comparePropFiles %s%s", propOldFile.getName(), configPropsDefaultsOld);
        if (propDefFileFirst != null)
            logger.debug("IzPackUtil.comparePropFiles %s%s", propDefFileFirst.getName(), configPropsDefaultsFirst);

        //Loeschen der Properties, bei denen der Wert im geschriebenen configfile derselbe ist wie in defaultFile, oldFile oder FirstfileDefaults
        logger.debug("IzPackUtil.comparePropFiles %s", propFileName);
        // With no defaults file, an empty Properties supplies the enumeration, so the loop is
        // skipped and propFile is rewritten with its content unchanged.
        Enumeration<?> keys = (configPropsDefaults != null) ? configPropsDefaults.keys() : new Properties().keys();
        while (keys.hasMoreElements())
        {
            // The empty starting values matter for comparison files that are absent: equals
            // against "" only matches an empty value. A key missing from a loaded file gives null,
            // which equals never matches.
            keyProp = "";
            valuePropDef = "";
            valueProp = "";
            valuePropOld = "";
            valuePropDefFirst = "";

            keyProp = keys.nextElement().toString();
            if (configPropsDefaults != null)
            {
                valuePropDef = configPropsDefaults.getProperty(keyProp);
            }
            if (configProps != null)
            {
                valueProp = configProps.getProperty(keyProp);
            }
            if (configPropsDefaultsOld != null)
            {
                valuePropOld = configPropsDefaultsOld.getProperty(keyProp);
            }
            if (configPropsDefaultsFirst != null)
            {
                valuePropDefFirst = configPropsDefaultsFirst.getProperty(keyProp);
            }

            logger.debug("IzPackUtil.comparePropFiles Key: %s", keyProp);
            logger.debug("IzPackUtil.comparePropFiles valuePropDef: %s", valuePropDef);
            logger.debug("IzPackUtil.comparePropFiles valueProp: %s", valueProp);
            logger.debug("IzPackUtil.comparePropFiles valuePropOld: %s", valuePropOld);
            logger.debug("IzPackUtil.comparePropFiles valuePropDefFirst: %s", valuePropDefFirst);

            // The checks run in the order defaults, old, first-defaults. The first match removes
            // the key, and only a value that matches none of them is listed as changed.
            if (valueProp == null)
            {
            	logger.debug("IzPackUtil.comparePropFiles nicht in %s enthalten -> nichts zu tun", propFileName);
            }
            else if (valueProp.equals(valuePropDef))
            {
                logger.info("IzPackUtil.comparePropFiles propdef = prop -> remove prop");
                if (configProps != null)
                {
                	configProps.remove(keyProp);
                }
            }
            else if (valueProp.equals(valuePropOld))
            {
                logger.info("IzPackUtil.comparePropFiles prop = propold -> remove prop");
                if (configProps != null)
                {
                	configProps.remove(keyProp);
                }
            }
            else if (valueProp.equals(valuePropDefFirst))
            {
                logger.info("IzPackUtil.comparePropFiles propDefFirst = Prop -> remove Prop");
                if (configProps != null)
                {
                	configProps.remove(keyProp);
                }
            }
            else
            {
                logger.info("IzPackUtil.comparePropFiles changed");
                // Each key is followed by a colon, e.g. changed keys X and Y give "X:Y:", in the
                // order the defaults enumeration yields them.
                changedDefaults = changedDefaults.concat(keyProp).concat(":");
            }
        }
        
        logger.debug("IzPackUtil.comparePropFiles changedconfigDefaults%s", changedDefaults);
        if (configProps != null)
        {
            // An empty list leaves any CHANGED_DEFAULTS already in the file as it is rather than
            // clearing it.
            if (!"".equals(changedDefaults))
            {
                configProps.put("CHANGED_DEFAULTS", changedDefaults);
            }

            if (null != propFile)
            {
                logger.debug("IzPackUtil.comparePropFiles %s%s", propFile.getName(), configProps.toString());
                // saveProps writes the reduced set back over propFile.
                at.cyveto.elba_common.io.FileTools.saveProps(configProps, propFile);
            }
        }

        if ((null != propDefFile) && (null != configPropsDefaults))
        {
            logger.debug("IzPackUtil.comparePropFiles %s%s", propDefFile.getName(), configPropsDefaults.toString());
        }

        if ((propOldFile != null) && (null != configPropsDefaultsOld))
        {
            logger.debug("IzPackUtil.comparePropFiles %s%s", propOldFile.getName(), configPropsDefaultsOld.toString());
        }

        // Only the first-defaults file is scheduled for deletion, and only when it was passed in.
        // deleteOnExit removes it when the JVM ends, so it stays readable for the rest of the run.
        if ((propDefFileFirst != null) && (null != configPropsDefaultsFirst))
        {
            logger.debug("IzPackUtil.comparePropFiles %s%s", propDefFileFirst.getName(), configPropsDefaultsFirst.toString());
            try
            {
                propDefFileFirst.deleteOnExit();
            }
            catch (SecurityException ex)
            {
                logger.trace("IzPackUtil.comparePropFiles compareConfigFiles: Error beim Loeschen von %s%s", ex, propDefFileFirst.getName(), " ");
            }
        }

        logger.info("IzPackUtil.comparePropFiles End of CompareConfigFiles");
    }

    /**
     * Returns true or throws. A false result from updateDbPath and any exception it raises both
     * end as FatalInstallException; the one thrown inside the try is rewrapped by the catch below
     * with its cause kept.
     */
    public static boolean updateDbPathProp(final String dbPath, final VariableAccess vars) throws FatalInstallException
    {
        logger.debug("IzPackUtil.updateDBPathProp dbPath = %s", dbPath);
        try
        {
            if (!updateDbPath(dbPath, false, vars))
            {
                throw new FatalInstallException("Db-Pfad kann nicht in config.properties eingetragen werden");
            }
        }
        catch (Exception ex)
        {
            logger.warn("IzPackUtil.updateDBPathProp Error bei DB-Pfad Aktualisierung in config file", ex);
            throw new FatalInstallException("Fehler beim Aktualisieren des DB-Pfades im config file", ex);
        }

        return true;
    }

    /**
     * The non-fatal counterpart: failures and exceptions from writing VARIABLE_DATA_PATH into
     * program.properties are logged as warnings and reported as false.
     */
    public static boolean updateVariableDataProp(final VariableAccess vars)
    {
        logger.info("IzPackUtil.updateVariableDataProp");
        try
        {
            logger.debug("IzPackUtil.updateVariableDataProp Verzeichnis f\u00FCr die variablen Daten: %s",
                    vars.getValue(VariableAccess.InstallerVariables.VARDAT_PATH_ORIGINAL));

            if (updateVariableDataPathProp(vars))
            {
                return true;
            }
            logger.warn("IzPackUtil.updateVariableDataProp Pfad f\u00FCr die variablen Daten kann nicht in program.properties eingetragen werden");
        }
        catch (Exception ex)
        {
            logger.warn("IzPackUtil.updateVariableDataProp Error bei der Aktualisierung der program.properties ", ex);
        }

        return false;
    }

    /**
     * Writes VARIABLE_DATA_PATH into program.properties under the install directory. For multiuser
     * installs whose data path lies inside the install path, the value is stored relative to it;
     * otherwise VARDAT_PATH_ORIGINAL is written. Example: INSTALL_PATH C:\App and VARDAT_PATH
     * C:\App\data store data.
     */
    private static boolean updateVariableDataPathProp(final VariableAccess vars)
    {
        String varPathStringOriginal = vars.getValue(VariableAccess.InstallerVariables.VARDAT_PATH_ORIGINAL);
        String varPathString = vars.getValue(VariableAccess.InstallerVariables.VARDAT_PATH);
        String instPathString = vars.getValue(VariableAccess.InstallerVariables.INSTALL_PATH);

        CommonFile propertyFile = getProgramFileFromInstallDir(vars);
        // A null result from loadProps, as for an unreadable or missing program.properties, ends
        // the method with false before anything is written.
        Properties props = at.cyveto.elba_common.io.FileTools.loadProps(propertyFile);
        if (props == null)
        {
            return false;
        }

        // in der multiuser version muss relativ eingetragen werden, wenn der variable daten pfad unterhalb des installationspfades liegt
        if (isMultiuserInstallation(vars) && isSubPath(instPathString, varPathString))
        {
            Path absVarPathString = Paths.get(varPathString);
            Path absInstPathString = Paths.get(instPathString);
            Path relVarPathString = absInstPathString.relativize(absVarPathString);
            return at.cyveto.elba_common.io.FileTools.updateProp(props, "VARIABLE_DATA_PATH", relVarPathString.toString(), propertyFile);
        }
        else
        {
            // Outside the multiuser sub-path case, VARDAT_PATH_ORIGINAL is stored as given rather
            // than VARDAT_PATH, so the value keeps whatever form that variable holds.
            return at.cyveto.elba_common.io.FileTools.updateProp(props, "VARIABLE_DATA_PATH", varPathStringOriginal, propertyFile);
        }
    }

    /**
     * Path.startsWith compares whole name elements without normalizing, so C:\App\data is under
     * C:\App but C:\Apps is not, and a path containing .. is compared literally. A null argument
     * or a string that Paths.get rejects throws.
     */
    public static boolean isSubPath(final String superPathString, final String subPathString)
    {
        Path superPath = Paths.get(superPathString);
        Path subPath = Paths.get(subPathString);

        return subPath.startsWith(superPath);
    }

    /**
     * Writes the setup version parsed from APP_VERSION into config.properties and then into
     * config.properties.defaults. If the first write fails, the defaults file is left untouched.
     * Any exception, including one from a malformed APP_VERSION, is logged and gives false.
     */
    public static boolean updateVersionProp(final VariableAccess vars)
    {
        logger.info("IzPackUtil.updateVersionProp");
        VersionData setupVersion = null;
        try
        {
            setupVersion = getSetupVersion(vars);
            logger.debug("IzPackUtil.updateVersionProp   Version: %s", setupVersion.toString());

            // getConfigFile creates a missing config.properties, so this first write has a target
            // even in a fresh data directory, whereas getDefaultConfigFile below may return null.
            if (!setupVersion.writeTo(getConfigFile(vars)))
            {
                logger.warnFormatted("IzPackUtil.updateVersionProp(variables=%.10s)  Version konnte nicht in config.properties eingetragen werden", vars);
                return false;
            }

            if (!setupVersion.writeTo(getDefaultConfigFile(vars)))
            {
                logger.warnFormatted("IzPackUtil.updateVersionProp(variables=%.10s)  Version konnte nicht in config.properties.defaults eingetragen werden", vars);
                return false;
            }

            return true;
        }
        catch (Exception e)
        {
            logger.warnFormatted("IzPackUtil.updateVersionProp(variables=%.10s)  Fehler beim Aktualisieren von Version/Subversion im config file: %s", vars, e.getMessage());
            logger.warnFormatted("IzPackUtil.updateVersionProp(variables=%.10s)  updaterVersionProp: Fehler bei Aktualisieren von Version/Subversion in config file", e, vars);
            return false;
        }
    }

    /**
     * Non-demo installs return true without touching the file, so this method only ever sets DEMO
     * to true and does not reset it to false.
     */
    public static boolean updateDemoProp(final VariableAccess vars)
    {
        logger.info("IzPackUtil.updateDemoProp");

        //nur bei einer Demo-Installation anpassen
        if (!isDemoInstallation(vars))
        {
            logger.info("IzPackUtil.updateDemoProp - nichts zu tun!");
            return true;
        }

        try
        {
            CommonFile configFile = getConfigFile(vars);

            Properties props = at.cyveto.elba_common.io.FileTools.loadProps(configFile);
            // The loaded properties only confirm that the file can be read; the write goes through
            // the file-based updateProp overload. Because getConfigFile does not return null, the
            // inner null check passes whenever loading succeeded.
            if (props != null)
            {
                if (configFile != null)
                {
                    if (at.cyveto.elba_common.io.FileTools.updateProp(configFile, "DEMO", "true"))
                    {
                        logger.info("IzPackUtil.updateDemoProp erfolgreich druchgef\u00FChrt");
                        return true;
                    }
                    logger.error("IzPackUtil.updateDemoProp Fehler beim Update, Wert konnte nicht gesetzt werden.");
                    return false;
                }
            }
            logger.error("IzPackUtil.updateDemoProp Fehler beim Laden des Configfiles.");
        }
        catch (Exception e)
        {
            logger.warnFormatted("IzPackUtil.updateDemoProp(variables=%.10s)  Fehler beim Aktualisieren von Demo im config file: %s", vars, e.getMessage());
        }
        return false;
    }

    /**
     * Hands config.properties and then config.properties.defaults to CommonBuildInfo.validateFile.
     * A false result for either stops the method with false, and any exception is logged and also
     * gives false.
     */
    public static boolean updateBuildProp(final VariableAccess vars)
    {
        try
        {
            CommonBuildInfo buildInfo = getBuildInfo(vars);
            logger.debug("IzPackUtil.updateBuildProp Build wird in die config.properties und defaults Dateien eingetragen: %s", buildInfo.toString());

            if (!buildInfo.validateFile(getConfigFile(vars)))
            {
                logger.warnFormatted("IzPackUtil.updateBuildProp(variables=%.10s)  Build konnte nicht in config.properties eingetragen werden", vars);
                return false;
            }

            if (!buildInfo.validateFile(getDefaultConfigFile(vars)))
            {
                logger.warnFormatted("IzPackUtil.updateBuildProp(variables=%.10s)  Build konnte nicht in config.properties.defaults eingetragen werden", vars);
                return false;
            }
            return true;
        }
        catch (Exception e)
        {
            logger.warnFormatted("IzPackUtil.updateBuildProp(variables=%.10s)  Fehler bei Aktualisierung von Build in config file", e, vars);
            return false;
        }
    }

    // Entfernt DB_STARTUP aus der config.properties, ausser der Wert enthaelt den Platzhalter <HostPort>.
    public static boolean updateDbStartupProp(final VariableAccess vars)
    {

        // A missing key counts as success, a value containing <HostPort> is kept, and any other
        // value is removed and the file saved, with saveProps' result returned. Example: dbsrv -x
        // <HostPort> stays, dbsrv is dropped. If loadProps returns null, getProperty throws into
        // the catch and the method returns false.
        try
        {
            CommonFile file = getConfigFile(vars);
            Properties props = at.cyveto.elba_common.io.FileTools.loadProps(file);

            String oldValue = props.getProperty("DB_STARTUP");
            if (oldValue == null)
            {
                return true;
            }

            if (!oldValue.contains("<HostPort>"))
            {
                logger.info("IzPackUtil.updateDbStartupProp: DB_STARTUP wird aus config.properties entfernt. Alter Wert: " + oldValue);

                props.remove("DB_STARTUP");
                return at.cyveto.elba_common.io.FileTools.saveProps(props, file);
            }
        }
        catch (Exception e)
        {
                logger.error("IzPackUtil.updateDbStartupProp: DB_STARTUP Property wurde NICHT angepasst: " + e);
                return false;
        }
        return true;
    }

    /**
     * Always writes MULTIUSER as "true" or "false", so the key follows the current installation
     * type on updates too. Any exception is logged and ends in false.
     */
    public static boolean updateMultiuserProp(final VariableAccess vars)
    {
        try
        {
            String valueMultiuser = "false";
            if (isMultiuserInstallation(vars))
            {
                valueMultiuser = "true";
            }

            CommonFile file = getConfigFile(vars);
            logger.debug("IzPackUtil.updateMultiuserProp %s MULTIUSER: %s", file, valueMultiuser);
            Properties props = at.cyveto.elba_common.io.FileTools.loadProps(file);
            return at.cyveto.elba_common.io.FileTools.updateProp(props, "MULTIUSER", valueMultiuser, file);
        }
        catch (Exception e)
        {
            logger.warnFormatted("IzPackUtil.updateMultiuserProp(variables=%.10s)  MULTIUSER Property wurde NICHT angepasst%s", vars, e);
            return false;
        }
    }

    // NOTE: arguments must contain full path of all shortcuts
    public static void updateShortcutProp(final VariableAccess vars, final List<String> shortcutPaths)
    {
        // Sorts each shortcut path into one config key by substring tests and writes it right away
        // with updateProp, so a later path of the same kind overwrites an earlier one, and paths
        // that match no rule are ignored. LINKS_CREATE_FOR_ALL_USER_CHECKED decides between the
        // ALL_USERS and ACT_USER keys for desktop and plain start-menu links.
        logger.info("IzPackUtil.updateShortcutProp writing shortcut dir(s) to config file");
        String shortcutPath = null;

        CommonFile file = getConfigFile(vars);
        Properties props = at.cyveto.elba_common.io.FileTools.loadProps(file);

        boolean isAllUser = Boolean.parseBoolean(vars.getValue(VariableAccess.InstallerVariables.LINKS_CREATE_FOR_ALL_USER_CHECKED));
        String programgroup = vars.getValue(VariableAccess.InstallerVariables.LINKS_PROGRAMGROUP_TEXT);
        String productName = vars.getValue(VariableAccess.InstallerVariables.PRODUCT_NAME);

        Iterator<String> splIterator = shortcutPaths.iterator();
        while (splIterator.hasNext())
        {
            shortcutPath = splIterator.next();

            // The desktop test runs first, so a path that contains both Desktop and a start-menu
            // segment is treated as a desktop link.
            if (shortcutPath.contains("Desktop") && shortcutPath.contains(productName + ".lnk"))
            {
                //desktop
                if (isAllUser)
                {
                    at.cyveto.elba_common.io.FileTools.updateProp(props, "SHORTCUT_ALL_USERS_DESKTOP", FileTools.quote(shortcutPath), file);
                    logger.debug("IzPackUtil.updateShortcutProp found desktop link: %s", shortcutPath);
                }
                else
                {
                    at.cyveto.elba_common.io.FileTools.updateProp(props, "SHORTCUT_ACT_USER_DESKTOP", FileTools.quote(shortcutPath), file);
                    logger.debug("IzPackUtil.updateShortcutProp found desktop link: %s", shortcutPath);
                }
            }
            else if (shortcutPath.contains("Start Menu\\Programs") && shortcutPath.contains(programgroup) && shortcutPath.contains(productName + ".lnk"))
            {
                // For the program group, the stored value is the folder, not the link: everything
                // before the last backslash. Example: ...\Start Menu\Programs\Grp\App.lnk with
                // group Grp and product App stores the quoted ...\Start Menu\Programs\Grp.
                at.cyveto.elba_common.io.FileTools.updateProp(props, "USER_SHORTCUTS", FileTools.quote(shortcutPath.substring(0, shortcutPath.lastIndexOf('\\'))), file);
                logger.debug("IzPackUtil.updateShortcutProp found program group: %s", shortcutPath);
            }
            else if (shortcutPath.contains("Start Menu") && !shortcutPath.contains("Programs") && shortcutPath.contains(productName + ".lnk"))
            {
                //startmenu
                if (isAllUser)
                {
                    // Start-menu links qualify only when the path lacks Programs altogether, so a
                    // link inside the Programs folder that misses the program-group text matches
                    // no rule.
                    at.cyveto.elba_common.io.FileTools.updateProp(props, "SHORTCUT_ALL_USERS_STARTMENUE", FileTools.quote(shortcutPath), file);
                    logger.debug("IzPackUtil.updateShortcutProp found startmenu link: %s", shortcutPath);
                }
                else
                {
                    at.cyveto.elba_common.io.FileTools.updateProp(props, "SHORTCUT_ACT_USER_STARTMENUE", FileTools.quote(shortcutPath), file);
                    logger.debug("IzPackUtil.updateShortcutProp found startmenu link: %s", shortcutPath);
                }
            }
        }
    }

    /**
     * Resolves config.properties under the variable-data directory, creating it if missing, and
     * hands dbPath to writeDbPathToConfig.
     */
    public static boolean updateDbPath(final String dbPath, final boolean createDBDir, final VariableAccess vars)
    {
        CommonFile f = getConfigFile(vars);
        logger.debug("IzPackUtil.updateDBPath %s dbPath: %s", f, dbPath);
        return writeDbPathToConfig(dbPath, f);
    }

    /**
     * Stores DB_PATH wrapped by FileTools.quote; readers such as getExistingDbPath strip those
     * quotes again. Returns false when the config file cannot be loaded.
     */
    private static boolean writeDbPathToConfig(final String dbPath, final CommonFile configFile)
    {
        Properties configProps = at.cyveto.elba_common.io.FileTools.loadProps(configFile);

        if (configProps == null)
        {
            logger.warn("IzPackUtil.updateDBPath configProps == null");
            return false;
        }

        return at.cyveto.elba_common.io.FileTools.updateProp(configProps, "DB_PATH", FileTools.quote(dbPath), configFile);
    }

    /**
     * A missing setup version is rejected, while a missing installed version is accepted so the
     * setup can continue. Otherwise installedVersion.allowsUpdateFrom decides.
     */
    public static boolean checkVersion(final VersionData oSetupVersion, final VersionData installedVersion)
    {
        if (oSetupVersion == null)
        {
            logger.warnFormatted("IzPackUtil.checkVersion(setupVersion=%.10s,installedVersion=%.10s)  Setupversion nicht ermittelbar - nicht ok", oSetupVersion, installedVersion);
            return false;
        }
        if (installedVersion == null)
        {
            logger.warn("IzPackUtil.checkVersion Version fuer bestehende Installation nicht ermittelbar - ok");
            return true;
        }

        if (!installedVersion.allowsUpdateFrom(oSetupVersion))
        {
            return false;
        }
        return true;
    }

    //Pruefung auf zu alte Versionen
    public static boolean checkVersionIfTooOld(final VersionData installedVersion)
    {
        // Returns true when the installed version number is at least 5500, i.e. when it is not too
        // old. Null or a NumberFormatException gives false. Example: version number 5520 passes,
        // 5410 fails.
        if (installedVersion == null)
        {
            logger.warnFormatted("IzPackUtil.checkVersionIfTooOld(installedVersion=%.10s) Version fuer bestehende Installation nicht ermittelbar - nicht ok", installedVersion);
            return false;
        }

        try
        {
            int vs = installedVersion.getVersionNumber();
            if (vs >= 5500) //wenn Version >= 5.5.0.0
            {
                return true;
            }
            return false;
        }
        catch (NumberFormatException ex)
        {
            logger.error("IzPackUtil.checkVersionIfTooOld Version fuer bestehende Installation nicht ermittelbar - nicht ok", ex);
            return false;
        }
    }

	/**
	 * Deletes the sybase directory under installDir only when it is an empty directory. A missing
	 * directory counts as success. A file with that name, an unreadable listing or any entry
	 * inside returns false without deleting anything.
	 */
	public static boolean deleteEmptySybase(final CommonFile installDir)
	{
        CommonFile oldDbDir = new CommonFile(installDir, "sybase", PathCheck.PATH_NO_CHECK);
        if (oldDbDir.exists())
        {
        	if (oldDbDir.isFile())
        	{
        	    logger.warnFormatted("IzPackUtil.deleteEmptySybase(installDir=%.10s)  sybbase directory %s is a file", installDir, oldDbDir);
        		return false;
        	}
            // list() returns null when the directory cannot be read, and that is treated as a
            // failure rather than as empty.
            String [] children = oldDbDir.list();
            if(children==null)
            {
                logger.warnFormatted("IzPackUtil.deleteEmptySybase(installDir=%.10s)  failed to get children for old db directory - skip deleting %s", installDir, oldDbDir.getAbsolutePath());
                return false;
            }
        	int nrFiles = children.length;
        	if (nrFiles > 0)
        	{
        		logger.debug("IzPackUtil.deleteEmptySybase %s is not empty", oldDbDir);
        		return false;
        	}
        	FileSummary fs = new FileSummary();
        	// The deletion runs deleteMatching on the parent directory with the directory's own
        	// name as pattern and records the outcome in a fresh FileSummary.
        	boolean delete = at.cyveto.elba_common.io.FileTools.deleteMatching(oldDbDir.getAbsoluteFile().getParentFile(),
        	        new FileOptions(oldDbDir.getName(), 0), fs);
            if (!delete)
            {
                logger.warnFormatted("IzPackUtil.deleteEmptySybase(installDir=%.10s)  could not delete %s", installDir, oldDbDir.getAbsolutePath());
            }
            return delete;
        }
        else
        {
            logger.trace("IzPackUtil.deleteEmptySybase sybase directory %s not found", oldDbDir);
            return true; // no error
        }
	}

	/**
	 * Reads merkur.properties under the variable-data directory and returns the value stored under
	 * the literal key <Driver>, angle brackets included. Because getMerkurFile creates a missing
	 * file, a fresh install yields null from getProperty. Read errors are logged and also give
	 * null.
	 */
	public static String getDriverName(final VariableAccess vars)
	{
        try
        {
            FileInputStream configisobas_stream = new FileInputStream(getMerkurFile(vars));
            Properties configisobas = new Properties();
            configisobas.load(configisobas_stream);
            configisobas_stream.close();
            return configisobas.getProperty("<Driver>");
        }
        catch (Exception ex)
        {
            logger.warnFormatted("IzPackUtil.getIAnyWhereDriverName(variables=%.10s)  Treibername konnte nicht bestimmt werden", ex, vars);
            return null;
        }
	}

	public static String getIso3Lang(final VariableAccess vars)
	{
        return vars.getValue(VariableAccess.InstallerVariables.ISO3_LANG);
	}

	/**
	 * kopiert das Setup-Log in das logs-Verzeichnis der variablen Daten.
	 */
	public static boolean copyOutLog(final VariableAccess vars) throws NonFatalInstallException
	{
        logger.info("IzPackUtil.copyOutLog");
        CommonFile oldLogFileOutLog = setupLogFile;
        logger.debug("IzPackUtil.copyOutLog bestehendes setupLog: %s", oldLogFileOutLog);

        // Needs setOutLog to have run, since it copies the file recorded in the static
        // setupLogFile. An unset or unreadable log gives a warning and false. An unwritable
        // install or data directory, or a failed copy, throws NonFatalInstallException. Success
        // returns true after logging is reopened.
        if ((oldLogFileOutLog != null) && oldLogFileOutLog.canRead())
        {
            CommonFile instDir = getInstallDir(vars);
            logger.debug("IzPackUtil.copyOutLog installDir: %s", instDir);
            if (instDir != null && instDir.canWrite())
            {
                File varDatFile = getVariableDataDir(vars);
                logger.debug("IzPackUtil.copyOutLog variableDataDir: %s", varDatFile);
                if (varDatFile != null && varDatFile.canWrite())
                {
                    logger.info("IzPackUtil.copyOutLog beende Log-Umleitung, damit kopiert werden kann");
                    LogManager.shutdown(); // wichtig, damit kopieren von out.log funktioniert (ist anschliessend nicht mehr auf dieses File gebunden)

                    FileSummary fs = new FileSummary();
                    // This local setupLogFile shadows the static field and names the logs
                    // directory under the variable-data path, which is the copy target. The static
                    // field still points to the old log until setOutLog below replaces it.
                    CommonFile setupLogFile = getLogsDir(varDatFile);
                    if (!at.cyveto.elba_common.io.FileTools.copyFile(oldLogFileOutLog.getAbsoluteFile(), setupLogFile, true, fs))
                    {
                        throw new NonFatalInstallException("failed to copy setup log");
                    }

                    // reopen out-log
                    setOutLog(varDatFile, true);

                    return true;
                }
                throw new NonFatalInstallException("Verzeichnis f\u00FCr die variablen Daten ist nicht beschreibbar oder nicht vorhanden: " + varDatFile);
            }
            throw new NonFatalInstallException("Installationsverzeichnis nicht beschreibbar oder nicht vorhanden: " + instDir);
        }
        else
        {
            logger.warnFormatted("IzPackUtil.copyOutLog(variables=%.10s)  setupLog nicht lesbar: %s", vars, oldLogFileOutLog);
        }
        return false;
	}

	private static CommonFile getLogsDir(final File varDatFile)
	{
        return new CommonFile(varDatFile, "logs", PathCheck.PATH_NO_CHECK);
	}

	/*******************************************************
	 * Leitet das Logging auf die Konsole und in setup.log um.
	 */
	public static void setOutLog(final File path, final boolean append)
	{
		// Each call adds a new console appender and a new file appender to the root logger, and
		// sets the root level to INFO once the file appender is attached. A null path sends the
		// log to the temp-directory default; otherwise it goes to logs/setup.log under path, and
		// append true keeps earlier content.
		org.apache.log4j.Logger root_log4j = org.apache.log4j.Logger.getRootLogger();

		root_log4j.addAppender(new ConsoleAppender(LOG_LAYOUT));


		if (path == null)
		{
			//wenn nur variables vorliegen ist varDir nicht angegeben
			setupLogFile = getDefaultLogFile();
		}
		else
		{
			setupLogFile = new CommonFile(path, "logs/setup.log", PathCheck.PATH_NO_CHECK);
		}
		try
		{
			// setupLogFile is assigned before the appender is created, so it names the target even
			// when FileAppender throws an IOException and only a warning is logged.
			root_log4j.addAppender(new FileAppender(LOG_LAYOUT, setupLogFile.getAbsolutePath(), append));
            root_log4j.setLevel(Level.INFO);

			logger.debug("IzPackUtil.setOutLog LogFile: %s", setupLogFile.getAbsolutePath());
		}
		catch (IOException ex)
		{
			logger.warnFormatted("IzPackUtil.setOutLog(baseDir=%.10s,append=%.10s)  ElbaIzPanel: -> Exception:", ex, path, append);
		}
	}

	private static CommonFile getDefaultLogFile()
	{
        // The temp dir, the fixed folder name and logs/setup.log are joined by plain concatenation
        // with a separator only after the folder name, so the exact result depends on the string
        // getTempDir(null) returns.
        String logFileString = SystemPropertyHandler.getTempDir(null) + "ELBA5" + File.separator + "logs/setup.log";
        CommonFile f = new CommonFile(logFileString, PathCheck.PATH_NO_CHECK);
        return f.getAbsoluteFile();
	}

	/**
	 * Copies DEMO and MULTIUSER from the system variables into the internal flags, but only while
	 * each flag still holds the sentinel #uninit#; a flag already set keeps its value. A null
	 * system variable at that point is fatal, because the installation type could not be
	 * determined.
	 */
	public static void copySystemVariablesIntoVars(final VariableAccess vars) throws FatalInstallException
	{
        //Installationsart aus den Systemvariablen uebernehmen, falls noch nicht gesetzt
        if (vars.getValue(VariableAccess.InternalInstallerVariables.IS_DEMO_INSTALLATION).equals("#uninit#"))
        {
            String tmp = vars.getValue(VariableAccess.SystemVariables.DEMO);
            if (tmp == null)
            {
                logger.error("IzPackUtil.doCopySystemVariablesIntoVars(vars) Systemvariable 'DEMO' ist NULL, Installationsart kann nicht ermittelt werden");
                throw new FatalInstallException("Systemvariable 'DEMO' ist NULL, Installationsart kann nicht ermittelt werden");
            }
            vars.setValue(VariableAccess.InternalInstallerVariables.IS_DEMO_INSTALLATION, vars.getValue(VariableAccess.SystemVariables.DEMO));
        }

        if (vars.getValue(VariableAccess.InternalInstallerVariables.IS_MULTIUSER_INSTALLATION).equals("#uninit#"))
        {
            String tmp = vars.getValue(VariableAccess.SystemVariables.MULTIUSER);
            if (tmp == null)
            {
                logger.error("IzPackUtil.doCopySystemVariablesIntoVars(vars) Systemvariable 'MULTIUSER' ist NULL, Installationsart kann nicht ermittelt werden");
                throw new FatalInstallException("Systemvariable 'MULTIUSER' ist NULL, Installationsart kann nicht ermittelt werden");
            }
            vars.setValue(VariableAccess.InternalInstallerVariables.IS_MULTIUSER_INSTALLATION, vars.getValue(VariableAccess.SystemVariables.MULTIUSER));
        }
	}

	/**
	 * Takes the digits before the first dot of os.version as the major number: "6.1" and "10.0"
	 * give true, "5.1" gives false. A blank value, a value without a dot, or a non-numeric major
	 * is logged and answered with true.
	 */
	public static boolean isWindowsVistaOrLater()
	{
		try
		{
			String version = System.getProperty("os.version");

			if ((!StringUtils.isBlank(version)) && version.indexOf('.') != -1)
			{
				int indexPoint = version.indexOf('.');
				version = version.substring(0, indexPoint);

				if (Integer.parseInt(version) >= 6)
					return true;
				return false;
			}
			logger.warn("Fehler beim Auswerten der Betriebssystemversion (Windows > Vista wird angenommen): " + version);
		}
		catch (Exception ex)
		{
			logger.error("Fehler beim Auswerten der Betriebssystemversion (Windows > Vista wird angenommen)", ex);
		}
		return true;
	}

    /**
     * Backslashes in INSTALL_PATH become underscores before the path is appended in parentheses.
     * Example: product App and path C:\App give "App (C:_App)". A null INSTALL_PATH throws.
     */
    public static String getProductDisplayName(final VariableAccess vars)
    {
        String installDir = vars.getValue(VariableAccess.InstallerVariables.INSTALL_PATH);
        installDir = installDir.replace('\\', '_');
        return vars.getValue(VariableAccess.InstallerVariables.PRODUCT_NAME) + " (" + installDir + ")";
    }

    /**
     * A case-insensitive prefix test against every entry of IzPackConstants.PRODUCT_NAMES; null is
     * logged and rejected.
     */
    public static boolean isElba5UninstallKey(final String key)
    {
        if (key == null)
        {
            logger.warnFormatted("IzPackUtil.isElba5UninstallKey(key=%.10s)  invalid param <key>= null", key);
            return false;
        }

        for (String productName : IzPackConstants.PRODUCT_NAMES)
        {
            if (key.toLowerCase().startsWith(productName.toLowerCase()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Entfernt veraltete oder verwaiste ELBA5-Uninstall-Eintraege aus der Registry.
     * Schlaegt der Zugriff auf einen Key fehl, werfen die Advapi Methoden eine Exception.
     *
     * @return true, wenn alle zu loeschenden Keys entfernt wurden
     */
    public static boolean removeRegistryEntries(final File installDir, final String productName, final String currentUninstallKey, final boolean isUninstall)
    {
        // Collects matching uninstall subkeys of HKEY_LOCAL_MACHINE first and deletes them
        // afterwards, so deleting does not interfere with the key array being walked. A key
        // qualifies only if its UninstallString can be read and names a valid path whose
        // grandparent directory can be derived.
        logger.debug("IzPackUtil.removeRegistryEntries Trying to cleanup registry entries for ELBA Uninstall. Uninstall?: %s", isUninstall);
        List<String> uninstallKeyNamesToDelete = new ArrayList<String>();
        List<String> uninstallKeyNamesToUpdate = new ArrayList<String>();
        String uninstallKeyName;
        int subKeyCount = 0;
        int deletedKeyCount = 0;
        boolean updateSuccess = true;

        try
        {
            logger.info("IzPackUtil.removeRegistryEntries getting Elba5 uninstall sub keys...");
            // Registry access errors raise exceptions that the final catch turns into false.
            String[] uninstallKeyNames = Advapi32Util.registryGetKeys(WinReg.HKEY_LOCAL_MACHINE, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall");
            if (uninstallKeyNames == null)
            {
                logger.trace("IzPackUtil.removeRegistryEntries failed to load sub keys for key: %s%s", WinReg.HKEY_LOCAL_MACHINE, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall");
                return false;
            }

            for (int i = 0; i < uninstallKeyNames.length; i++)
            {
                uninstallKeyName = uninstallKeyNames[i];
                // Non-matching keys are skipped, so only keys whose names start with a product
                // name can be queued for deletion.
                if (isElba5UninstallKey(uninstallKeyName))
                {
                    logger.debug("IzPackUtil.removeRegistryEntries Found an elba uninstall key: %s", uninstallKeyName);
                    // Pruefe Gueltigkeit
                    String uninstallerPathString = readRegistryString("SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\" + uninstallKeyName, "UninstallString");
                    if (uninstallerPathString != null)
                    {
                        logger.debug("IzPackUtil.removeRegistryEntries path to uninstall exe: %s", uninstallerPathString);

                        // Surrounding quotes are removed, and the path goes through CommonFile so
                        // the validity check sees its absolute form.
                        String cleanedPath = StringTools.stripQuotes(uninstallerPathString, new String[0]);
                        File uninstallerFile = new CommonFile(cleanedPath, PathCheck.PATH_NO_CHECK);
                        if (FileTools.isValidPath(uninstallerFile.getAbsolutePath()))
                        {
                            File uninstallerInstallDir = getUninstallerInstallDir(uninstallerFile);
                            logger.debug("IzPackUtil.removeRegistryEntries uninstaller install dir: %s", uninstallerInstallDir);
                            if (uninstallerInstallDir != null)
                            {
                                boolean isCurrentUninstallKey = uninstallKeyName.equals(currentUninstallKey);
                                // During uninstall the current key loses its protection and is
                                // handled like any other key, so it is deleted once its
                                // uninstaller is missing or it points at installDir.
                                if (isUninstall && isCurrentUninstallKey)
                                {
                                    // beim Uninstall darf das nicht sein
                                    logger.warnFormatted("IzPackUtil.removeRegistryEntries(installDir=%.10s,productName=%.10s,currentUninstallKey=%.10s,isUninstall=%.10s)  beim Uninstall muesste gelten: !isCurrentLink, continue... ", installDir, productName, currentUninstallKey, isUninstall);
                                    isCurrentUninstallKey = false;
                                }
                                // Example: an entry whose uninstaller
                                // C:\Old\UninstallerData\Uninstall.exe no longer exists is broken.
                                // An entry whose grandparent directory equals installDir but which
                                // is not the current key is old. Either is queued for deletion.
                                boolean isBrokenLink = !isCurrentUninstallKey && !uninstallerFile.exists();
                                boolean isOldLink = !isCurrentUninstallKey && uninstallerInstallDir.equals(installDir);
                                logger.debug("IzPackUtil.removeRegistryEntries Link: old(%s) broken(%s) current(%s%s", isOldLink, isBrokenLink, isCurrentUninstallKey, ")");

                                if (isOldLink || isBrokenLink)
                                {
                                    // diesen Eintrag loeschen
                                    uninstallKeyNamesToDelete.add(uninstallKeyName);
                                }
                                else
                                {
                                    // For the current key, the expected display name (product plus
                                    // uninstaller install dir, backslashes kept) and the stored
                                    // one are only read and logged; nothing is written to the
                                    // registry.
                                    if (isCurrentUninstallKey)
                                    {
                                        String expectedDisplayName = productName + " (" + uninstallerInstallDir + ")";
                                        logger.debug("IzPackUtil.removeRegistryEntries displayName: %s", expectedDisplayName);
                                        String oldDisplayName = readRegistryString("SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\" + uninstallKeyName, "DisplayName");
                                        logger.debug("IzPackUtil.removeRegistryEntries  newDisplayName: %s", oldDisplayName);
                                    }
                                }
                            }
                            else
                            {
                                logger.warnFormatted("IzPackUtil.removeRegistryEntries(installDir=%.10s,productName=%.10s,currentUninstallKey=%.10s,isUninstall=%.10s)  uninstaller install dir is <null>", installDir, productName, currentUninstallKey, isUninstall);
                            }
                        }
                        else
                        {
                            // keine gueltiger Pfad
                            logger.warnFormatted("IzPackUtil.removeRegistryEntries(installDir=%.10s,productName=%.10s,currentUninstallKey=%.10s,isUninstall=%.10s)  invalid path in registry: %s", installDir, productName, currentUninstallKey, isUninstall, cleanedPath);
                        }
                    }
                    else
                    {
                        logger.warnFormatted("IzPackUtil.removeRegistryEntries(installDir=%.10s,productName=%.10s,currentUninstallKey=%.10s,isUninstall=%.10s)  uninstallPath is null", installDir, productName, currentUninstallKey, isUninstall);
                    }
                }
                else
                {
                    logger.debug("IzPackUtil.removeRegistryEntries not an elba5 subkey/value: %s/%s", uninstallKeyName, "UninstallString");
                }
            }
            subKeyCount = (uninstallKeyNamesToDelete == null) ? 0 : uninstallKeyNamesToDelete.size();
            deletedKeyCount = 0;
            // A failing registryDeleteKey throws into the outer catch, so reaching the count check
            // below means every queued key was deleted.
            for (String s : uninstallKeyNamesToDelete)
            {
                Advapi32Util.registryDeleteKey(WinReg.HKEY_LOCAL_MACHINE, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall", s);
                deletedKeyCount++;
            }
            logger.debug("IzPackUtil.removeRegistryEntries %s sub keys have been deleted", deletedKeyCount);
            if (subKeyCount > deletedKeyCount)
            {
                logger.warnFormatted("IzPackUtil.removeRegistryEntries(installDir=%.10s,productName=%.10s,currentUninstallKey=%.10s,isUninstall=%.10s)  only %s of %s subkeys have been deleted", installDir, productName, currentUninstallKey, isUninstall, deletedKeyCount, subKeyCount);
            }

            //__________________________________________________________ Updaten
            updateSuccess = true;
            // The update phase only inspects uninstallKeyNamesToUpdate. During uninstall its
            // entries are logged and ignored; otherwise a non-empty list sets updateSuccess to
            // false. No registry writes happen in this phase.
            if (isUninstall)
            {
                if (!uninstallKeyNamesToUpdate.isEmpty())
                {
                    logger.trace("IzPackUtil.removeRegistryEntries beim uninstall sollte kein update von keys notwendig sein, es sind aber %s keys fuer update vorgemerkt", uninstallKeyNamesToUpdate.size());
                    logger.warn("IzPackUtil.removeRegistryEntries   -> ignoring updates of the following keys...");
                    for (int i = 0; i < uninstallKeyNamesToUpdate.size(); i++)
                    {
                        logger.trace("IzPackUtil.removeRegistryEntries       %s", uninstallKeyNamesToUpdate.get(i).toString());
                    }
                }
            }
            else if (!uninstallKeyNamesToUpdate.isEmpty())
            {
                updateSuccess = false;
                if (!updateSuccess)
                {
                    logger.warnFormatted("IzPackUtil.removeRegistryEntries(installDir=%.10s,productName=%.10s,currentUninstallKey=%.10s,isUninstall=%.10s)  failed to update keys in registry", installDir, productName, currentUninstallKey, isUninstall);
                }
                else
                {
                    logger.info("IzPackUtil.removeRegistryEntries updated keys in registry");
                }
            }
        }
        catch (Throwable th)
        {
            logger.warnFormatted("IzPackUtil.removeRegistryEntries(installDir=%.10s,productName=%.10s,currentUninstallKey=%.10s,isUninstall=%.10s)  cleanupRegistry: error while accessing win32 registry", th, installDir, productName, currentUninstallKey, isUninstall);
            return false;
        }
        // True only when every queued key was deleted and the update phase did not fail; any
        // Throwable has already returned false.
        return ((subKeyCount == deletedKeyCount) && updateSuccess);
    }

    /**
     * Any failure, such as a missing key or value, is turned into null, which
     * removeRegistryEntries logs and skips.
     */
    private static String readRegistryString(final String key, final String name)
    {
        try
        {
            return Advapi32Util.registryGetStringValue(WinReg.HKEY_LOCAL_MACHINE, key, name);
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Returns the grandparent of the uninstaller file, e.g. C:\App\UninstallerData\Uninstall.exe
     * gives C:\App. It returns null when the uninstaller is null or has no parent, and also when
     * the parent has no parent.
     */
    private static File getUninstallerInstallDir(final File uninstaller)
    {
        if (uninstaller == null)
        {
            return null;
        }
        File parentDir = uninstaller.getParentFile();
        if (parentDir == null)
        {
            logger.warnFormatted("IzPackUtil.getUninstallerInstallDir(uninstaller)  parent is <null> for uninstaller: %s", uninstaller);
            return null;
        }
        return parentDir.getParentFile();
    }

    //___________________________________________________ GUI Stuff

    public static void configureUiParameters()
    {
        // Sets white backgrounds for panels, radio buttons, check boxes and option panes, and
        // colours for the progress bar. foreground and selectionBackground share one RGB value,
        // and background and selectionForeground share the other. UIManager defaults apply to
        // components created afterwards. The system look-and-feel class name is only logged, not
        // installed.
        UIManager.put("Panel.background", Color.WHITE);
        UIManager.put("RadioButton.background", Color.WHITE);
        UIManager.put("CheckBox.background", Color.WHITE);
        UIManager.put("OptionPane.background", Color.WHITE);
        UIManager.put("ProgressBar.border", BorderFactory.createLineBorder(Color.BLACK, 1));
        UIManager.put("ProgressBar.foreground", new Color(1664152));
        UIManager.put("ProgressBar.background", new Color(15857919));
        UIManager.put("ProgressBar.selectionForeground", new Color(15857919));
        UIManager.put("ProgressBar.selectionBackground", new Color(1664152));

        String laf = UIManager.getSystemLookAndFeelClassName();
        logger.debug("IzPackUtil.doConfigureUIParameter System Look and Feel: %s", laf);
    }

	/**
	 * Deletes the installLogFiles patterns from the variable-data and installation directories and
	 * three database files from dbDir, combining the results with &= so every step runs even after
	 * a failure. deleteOnExit removes each directory at JVM exit only if it is empty by then,
	 * since File.delete does not remove non-empty directories.
	 */
	public static boolean uninstall(final FileSummary fileSummary, final String installDirString, final String varDirString, final String dbDirString)
	{
        // Achtung: das File installDir ist ein Verzeichnis
        CommonFile installDir = new CommonFile(installDirString, PathCheck.PATH_NO_CHECK);
        CommonFile varDatDir = new CommonFile(varDirString, PathCheck.PATH_NO_CHECK);
        CommonFile dbDir = new CommonFile(dbDirString, PathCheck.PATH_NO_CHECK);

        logger.info("IzPackUtil.uninstall(): installDir: " + installDir);
        logger.info("IzPackUtil.uninstall(): varDatDir: " + varDatDir);

        boolean res = at.cyveto.elba_common.io.FileTools.deleteFiles(installLogFiles, varDatDir, fileSummary);
        res &= at.cyveto.elba_common.io.FileTools.deleteFiles(installLogFiles, installDir, fileSummary);

        installDir.deleteOnExit();
        varDatDir.deleteOnExit();

        List<FileOptions> dbOptions = new ArrayList<FileOptions>();
        // Only these three files are removed from dbDir; any other file left there keeps dbDir
        // from being deleted at exit.
        dbOptions.add(new FileOptions("archiv.db", 0, false));
        dbOptions.add(new FileOptions("elba5.db", 0, false));
        dbOptions.add(new FileOptions("txn.log", 0, false));

        res &= at.cyveto.elba_common.io.FileTools.deleteFiles(dbOptions, dbDir, fileSummary);

        dbDir.deleteOnExit();

        if (!res)
        {
            logger.error("IzPackUtil.uninstall(): Es konnten nicht alle Dateien deinstalliert werden");
            return false;
        }
        return true;
	}

	/**
	 * Copies every non-directory zip entry under native/ next to the zip, keeping the entry path,
	 * so native/x.dll in C:\App\libs.zip becomes C:\App\native\x.dll. Each written file is marked
	 * for deletion at JVM exit. Exceptions during extraction are swallowed, and java.library.path
	 * is set to native under the working directory whenever the zip exists.
	 */
	public static void extractNativeLibs(final File zipFile)
	{
        File f = zipFile.getAbsoluteFile();
        if (f.exists())
        {
            ZipInputStream zis = null;
            try
            {
                zis = new ZipInputStream(new FileInputStream(f));
                ZipEntry entry = zis.getNextEntry();
                while (entry != null)
                {
                    String entryname = entry.getName();
                    if (entryname != null && entryname.startsWith("native/") && !entry.isDirectory())
                    {

                        File outFile = new File(f.getParentFile(), entryname).getAbsoluteFile();
                        // Parent directories are created for each entry, so nested entries such as
                        // native/win/x.dll also extract.
                        outFile.getParentFile().mkdirs();
                        outFile.deleteOnExit();
                        FileOutputStream fos = null;
                        try
                        {
                            fos = new FileOutputStream(outFile);
                            // IOUtils.copy stops at the end of the current entry because
                            // ZipInputStream reports end of stream at each entry boundary; only
                            // fos is closed here, and the zip stream stays open for the next
                            // entry.
                            IOUtils.copy(zis, fos);
                        }
                        finally
                        {
                            IOUtils.closeQuietly(fos);
                        }
                    }
                    entry = zis.getNextEntry();
                }
            }
            catch (Exception ex)
            {
            }
            finally
            {
                IOUtils.closeQuietly(zis);
            }
            System.setProperty("java.library.path", new File("native").getAbsolutePath());
        }
	}

    /**
     * Passes the path through resolveEnvVariablesInString and stripQuotes, then drops every
     * trailing slash or backslash. Example: a quoted C:\App\\ gives C:\App, and / becomes the
     * empty string.
     */
    public static String stripTrailingSeparators(final String path)
    {
        String ret = at.cyveto.elba_common.io.FileTools.resolveEnvVariablesInString(path);
        ret = StringTools.stripQuotes(ret, new String[0]);
        // entferne Pfadtrenner am Ende
        while (ret.endsWith("/") || ret.endsWith("\\"))
        {
            ret = ret.substring(0, ret.length() - 1);
        }
        return ret;
    }

    /**
     * Requires an existing directory; null or a non-directory returns false before anything is
     * deleted. Otherwise it removes the shortcutFiles names inside the directory and returns the
     * result of deleteFiles.
     */
    public static boolean removeUserShortcuts(final CommonFile shortcutDir, final FileSummary fs)
    {
        if (shortcutDir == null)
        {
            logger.warnFormatted("IzPackUtil.removeUserShortcuts(shortcutDir=%.10s,summary=%.10s)  invalid param: shortcutDir: null", shortcutDir, fs);
            return false;
        }
        if (!shortcutDir.isDirectory())
        {
            logger.warnFormatted("IzPackUtil.removeUserShortcuts(shortcutDir,summary=%.10s)  invalid param: shortcutDir is no directory: %s", fs, shortcutDir);
            return false;
        }

        logger.debug("IzPackUtil.removeUserShortcuts remove existing shortcuts in %s", shortcutDir);
        if (!at.cyveto.elba_common.io.FileTools.deleteFiles(shortcutFiles, shortcutDir, fs))
        {
            logger.warnFormatted("IzPackUtil.removeUserShortcuts(shortcutDir,summary=%.10s)  failed to remove shortcuts in %s", fs, shortcutDir);
            return false;
        }
        return true;
    }

    /**
     * Windows only. It reads the four shortcut keys that updateShortcutProp stores in
     * config.properties, strips their quotes and deletes each target whose name ends in .lnk, so a
     * value naming any other kind of file is left alone. USER_SHORTCUTS, which holds a folder, is
     * not read here.
     */
    public static void removeUserShortcutFiles(final VariableAccess vars)
    {
        if (SystemUtils.IS_OS_WINDOWS)
        {
            CommonFile configFile = getConfigFile(vars);

            String shortcutDesktopAllUsers = at.cyveto.elba_common.io.FileTools.loadPropertyValue(configFile, "SHORTCUT_ALL_USERS_DESKTOP");
            if (shortcutDesktopAllUsers != null)
            {
                shortcutDesktopAllUsers = StringTools.stripQuotes(shortcutDesktopAllUsers, new String[0]);
                CommonFile shortcutDesktopAllUsersLnk = new CommonFile(shortcutDesktopAllUsers, PathCheck.PATH_NO_CHECK);
                if (shortcutDesktopAllUsersLnk.getName().endsWith(".lnk"))
                {
                    logger.debug("IzPackUtil.removeUserShortcuts remove SHORTCUT_ALL_USERS_DESKTOP: %s", shortcutDesktopAllUsersLnk);
                    at.cyveto.elba_common.io.FileTools.deleteFileSafely(shortcutDesktopAllUsersLnk);
                }
            }

            String shortcutStartmenuAllUsers = at.cyveto.elba_common.io.FileTools.loadPropertyValue(configFile, "SHORTCUT_ALL_USERS_STARTMENUE");
            if (shortcutStartmenuAllUsers != null)
            {
                shortcutStartmenuAllUsers = StringTools.stripQuotes(shortcutStartmenuAllUsers, new String[0]);
                CommonFile shortcutStartmenuAllUsersLnk = new CommonFile(shortcutStartmenuAllUsers, PathCheck.PATH_NO_CHECK);
                if (shortcutStartmenuAllUsersLnk.getName().endsWith(".lnk"))
                {
                    logger.debug("IzPackUtil.removeUserShortcuts remove SHORTCUT_ALL_USERS_STARTMENUE: %s", shortcutStartmenuAllUsersLnk);
                    at.cyveto.elba_common.io.FileTools.deleteFileSafely(shortcutStartmenuAllUsersLnk);
                }
            }

            String shortcutDesktopActUser = at.cyveto.elba_common.io.FileTools.loadPropertyValue(configFile, "SHORTCUT_ACT_USER_DESKTOP");
            if (shortcutDesktopActUser != null)
            {
                shortcutDesktopActUser = StringTools.stripQuotes(shortcutDesktopActUser, new String[0]);
                CommonFile shortcutDesktopActUserLnk = new CommonFile(shortcutDesktopActUser, PathCheck.PATH_NO_CHECK);
                if (shortcutDesktopActUserLnk.getName().endsWith(".lnk"))
                {
                    logger.debug("IzPackUtil.removeUserShortcuts remove SHORTCUT_ACT_USER_DESKTOP: %s", shortcutDesktopActUserLnk);
                    at.cyveto.elba_common.io.FileTools.deleteFileSafely(shortcutDesktopActUserLnk);
                }
            }

            String shortcutStartmenuActUser = at.cyveto.elba_common.io.FileTools.loadPropertyValue(configFile, "SHORTCUT_ACT_USER_STARTMENUE");
            if (shortcutStartmenuActUser != null)
            {
                shortcutStartmenuActUser = StringTools.stripQuotes(shortcutStartmenuActUser, new String[0]);
                CommonFile shortcutStartmenuActUserLnk = new CommonFile(shortcutStartmenuActUser, PathCheck.PATH_NO_CHECK);
                if (shortcutStartmenuActUserLnk.getName().endsWith(".lnk"))
                {
                    logger.debug("IzPackUtil.removeUserShortcuts remove SHORTCUT_ACT_USER_STARTMENUE: %s", shortcutStartmenuActUserLnk);
                    at.cyveto.elba_common.io.FileTools.deleteFileSafely(shortcutStartmenuActUserLnk);
                }
            }
        }
    }
}
