/*
 * Removes an installation using the properties saved at install time. It first resolves the
 * install, variable-data and database paths. It then unregisters and deletes the multi-user
 * services when indicated and deletes the files listed in a patch .uni script under
 * UninstallerData. Finally it calls IzPackUtil.uninstall on the three paths and removes the
 * product's registry entries. A false result from the deletion, uninstall and registry steps is
 * logged rather than thrown, so the later steps still run.
 */
package at.cyveto.izpack.actions;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elb_base.tools.StringTools;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.FileSummary;
import at.cyveto.elba_common.io.FileTools;
import at.cyveto.elba_common.io.PathCheck;
import at.cyveto.izpack.IzPackUtil;
import at.cyveto.izpack.command.ExecuteCommands;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public final class UninstallAction {

    @SuppressWarnings("unused")
    private final static Logger logger = Logger.getLogger(UninstallAction.class);

    public void doUninstall(final Properties uninstallProps) {
        final String installPathNetzwerk = StringTools.clean(
                uninstallProps.getProperty("INSTALL_PATH"));
        final String installPathSingle = StringTools.clean(
                uninstallProps.getProperty("USER_MAGIC_FOLDER_1"));
        final String installPath;
        // Each location prefers the network-setup key and falls back to the single-user
        // USER_MAGIC_FOLDER key when the first is null, empty or whitespace. For example, a blank
        // INSTALL_PATH makes USER_MAGIC_FOLDER_1 the install path even if that value is blank too.
        if (StringUtils.isBlank(installPathNetzwerk)) {
            installPath = installPathSingle;
        } else {
            installPath = installPathNetzwerk;
        }

        final String variableDatenPathNetzwerk = StringTools.clean(
                uninstallProps.getProperty("VARDAT_PATH"));
        final String variableDatenPathSingle = StringTools.clean(
                uninstallProps.getProperty("USER_MAGIC_FOLDER_5"));
        final String variableDatenPath;
        if (StringUtils.isBlank(variableDatenPathNetzwerk)) {
            variableDatenPath = variableDatenPathSingle;
        } else {
            variableDatenPath = variableDatenPathNetzwerk;
        }

        final String databasePathNetzwerk = StringTools.clean(
                uninstallProps.getProperty("DB_PATH"));
        final String databasePathSingle = StringTools.clean(
                uninstallProps.getProperty("USER_MAGIC_FOLDER_2"));
        final String databasePath;
        if (StringUtils.isBlank(databasePathNetzwerk)) {
            databasePath = databasePathSingle;
        } else {
            databasePath = databasePathNetzwerk;
        }

        final String multiUserDbserviceName = StringTools.clean(
                uninstallProps.getProperty("ELBA5_MULTIUSER_SERVICE_NAME"));

        final String productName = StringTools.clean(
                uninstallProps.getProperty("PRODUCT_NAME"));

        // Multiuser-Installation Dienst deinstallieren, falls benötigt
        final String multiUserIndicator = StringTools.clean(
                uninstallProps.getProperty("IS_MULTIUSER_INSTALLATION"));

        final String multiuserInstallation = multiUserIndicator;
        // parseBoolean accepts only true, ignoring case, so a missing or different indicator
        // counts as false. A non-null service name alone is still enough: indicator false with
        // name DB1 removes ELBA5_DB1.
        if (Boolean.parseBoolean(multiuserInstallation) || multiUserDbserviceName != null) {
            // Multi-User
            final String serviceName = "ELBA5_" + multiUserDbserviceName;
            // The unregister command is the absolute path of ELBA5SERVICE.exe in the install
            // directory, followed by a space and the WinRun4J parameter.
            final String serviceExe = new CommonFile(installPath, "ELBA5SERVICE.exe",
                    PathCheck.PATH_NO_CHECK).getAbsolutePath();
            final String unregisterParam = "--WinRun4J:UnregisterService";
            // Unregistering through the service executable comes first, then the DB service is
            // stopped and deleted.
            ExecuteCommands.deleteElba5Service(serviceName, serviceExe + " " + unregisterParam);
            ExecuteCommands.stopDbService(installPath, multiUserDbserviceName);
            ExecuteCommands.deleteDbService(installPath, multiUserDbserviceName);
        }

        // A null list, returned when no .uni script could be read, skips patch-file deletion
        // entirely.
        final List<CommonFile> filesToUninstall = getPatchFilesToUninstall(installPath);
        if (filesToUninstall != null) {

            // delete files that were added by patches
            for (final CommonFile commonFile : filesToUninstall) {
                if (FileTools.delete(commonFile)) {
                    logger.debugf("UninstallAction.doUninstallActions"
                            + " UninstallFilesAction.uninstallPatchFiles- deleted: %s", commonFile.getAbsolutePath());
                } else {
                    // Files that cannot be deleted now are marked for deletion when the JVM exits,
                    // and the loop moves on to the next file.
                    commonFile.deleteOnExit();
                    logger.warnf("UninstallAction.doUninstallActions"
                            + " UninstallFilesAction.uninstallPatchFiles- NOT deleted: %s", commonFile.getAbsolutePath());
                }
            }

        }

        // The summary is not read after the call; only the boolean result is checked.
        final FileSummary fileSummary = new FileSummary();
        if (!IzPackUtil.uninstall(fileSummary, installPath, variableDatenPath, databasePath)) {
            logger.errorf("UninstallAction.doUninstallActions(props=%.10s)  Fehler beim Deinstallieren",
                    uninstallProps);
        }

        // Example: product ELBA5 installed at C:\Programs\ELBA5 gives the display name ELBA5
        // (C:_Programs_ELBA5), with backslashes turned into underscores.
        final String registryDisplayName = productName + " (" + installPath.replace('\\', '_') + ")";
        if (!IzPackUtil.removeRegistryEntries(new CommonFile(installPath, PathCheck.PATH_NO_CHECK)
                .getAbsoluteFile(), productName, registryDisplayName, true)) {
            logger.warn("UninstallAction.doUninstallActions failed to cleanup registry entries");
        }
    }

    /**
     * Returns one file per line of the first .uni script that reads fully; a failing script is
     * logged and the next one is tried. Returns null when UninstallerData cannot be listed, holds
     * no .uni file, or every script fails.
     */
    private List<CommonFile> getPatchFilesToUninstall(final String installDir) {

        try {
            final CommonFile installDirectory = new CommonFile(installDir, PathCheck.PATH_NO_CHECK);
            final CommonFile uninstallDirectory = new CommonFile(installDirectory, "UninstallerData",
                    PathCheck.PATH_NO_CHECK);

            logger.debugf("UninstallAction.getPatchFilesToUninstall uninstallPatchFiles():"
                    + " installDir: %s", installDirectory);
            logger.debugf("UninstallAction.getPatchFilesToUninstall uninstallPatchFiles():"
                    + " uninstallDir: %s", uninstallDirectory);

            // list returns null when the path is not a directory or cannot be read, which leads to
            // the null result below.
            final String[] unistallScripts = uninstallDirectory.list(uniFileFilter);

            if (unistallScripts != null) {
                for (String uninstallScript : unistallScripts) {
                    logger.debugf("UninstallAction.getPatchFilesToUninstall uninstallPatchFiles():"
                           + " Uninstallscript: %s", uninstallScript);

                    // Declared outside the try so that the error log can show the last line read
                    // when reading fails.
                    String line = null;
                    try {
                        CommonFile uninstallFile = new CommonFile(uninstallDirectory,
                                uninstallScript, PathCheck.PATH_NO_CHECK);

                        final LinkedList<CommonFile> fileListToDelete = new LinkedList<>();
                        BufferedReader in = new BufferedReader(new FileReader(uninstallFile));

                        while ((line = in.readLine()) != null) {
                            fileListToDelete.add(new CommonFile(line, PathCheck.PATH_NO_CHECK));
                        }

                        in.close();

                        // Returning here ends the loop, so only the first readable script
                        // contributes files.
                        return fileListToDelete;
                    } catch (Exception e) {
                        logger.errorWithException("UninstallAction.getPatchFilesToUninstall(installDirPath=%.10s)"
                                + "  Fehler beim ausführend des Uninstall Skripts:%sbei Line: %s", e,
                                installDir, uninstallScript, line);
                    }
                }
            }
        } catch (Exception e) {
            logger.errorWithException("UninstallAction.getPatchFilesToUninstall(installDirPath=%.10s)"
                    + "  Fehler beim Deinstallieren der Dateien die von Patches hinzugefügt wurden",
                    e, installDir);
        }
        return null;
    }

    /**
     * Accepts names ending in .uni in any case, for example patch1.UNI. As an instance field it is
     * set when the action is constructed, before doUninstall can use it.
     */
    final FilenameFilter uniFileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            try {
                return name.toLowerCase().endsWith(".uni");
            } catch (UninstallAction$Failure e) {
                return false;
            }
        }
    };

}
