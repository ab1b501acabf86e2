/*
 * Removes the shortcuts recorded for the user at install time. The folder comes from the
 * USER_SHORTCUTS key of the installer config file. It is cleaned and checked as a path, then
 * IzPackUtil removes the links in that folder and then the tracked shortcut files. A missing,
 * empty or invalid value logs a warning and returns before anything is deleted.
 */
package at.cyveto.izpack.actions;

import at.cyveto.elb_base.tools.StringTools;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.FileSummary;
import at.cyveto.elba_common.io.FileTools;
import at.cyveto.elba_common.io.PathCheck;
import at.cyveto.izpack.IzPackUtil;
import at.cyveto.izpack.VariableAccess;

import java.util.Properties;

import org.apache.log4j.Logger;

public final class RemoveShortcutsAction {

    @SuppressWarnings("unused")
    private final static Logger logger = Logger.getLogger(RemoveShortcutsAction.class);

    public static void removeShortcuts(final VariableAccess varAccess) {

        final String userShortcutPathRaw;
        try {
            final Properties installProperties = FileTools.loadProps(IzPackUtil.getConfigFile(varAccess));
            userShortcutPathRaw = installProperties.getProperty("USER_SHORTCUTS");
        } catch (RemoveShortcutsAction$Failure e) {
            return;
        }

        // getProperty yields null when the key is absent, and an empty value is treated the same
        // way.
        if (userShortcutPathRaw == null || userShortcutPathRaw.isEmpty()) {
            logger.warn("failed to get shortcut folder - unable to remove ev. existing links.");
            return;
        }

        final String userShortcutPath = StringTools.clean(userShortcutPathRaw);
        if (!at.cyveto.elb_base.tools.FileTools.isValidPath(userShortcutPath)) {
            logger.warn("no valid path: " + userShortcutPath);
            return;
        }

        logger.info("valid shortcut path: " + userShortcutPath);

        final CommonFile userShortcutFolder = new CommonFile(userShortcutPath, PathCheck.PATH_NO_CHECK);
        final FileSummary summary = new FileSummary();
        IzPackUtil.removeUserShortcuts(userShortcutFolder, summary);

        IzPackUtil.removeUserShortcutFiles(varAccess);
    }

}
