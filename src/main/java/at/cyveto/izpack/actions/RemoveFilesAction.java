/*
 * Removes Sybase script files from an existing installation. removeFiles checks the install type
 * in a fixed order: when isNotNewInstallation is true it deletes IzPackUtil.getSybaseScriptFiles
 * from the current install directory. A new or demo installation does nothing, and any other case
 * is logged as an error while the install continues. Deletion failures are logged as fatal but not
 * thrown, and the method returns no result.
 */
package at.cyveto.izpack.actions;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.FileSummary;
import at.cyveto.elba_common.io.FileTools;
import at.cyveto.izpack.IzPackUtil;
import at.cyveto.izpack.VariableAccess;

public final class RemoveFilesAction {

	// Logging
	private static Logger logger;

	// Initialisierung Logging
	static {

		try {

			// Initialisierung Logging
			logger = Logger.getLogger(RemoveFilesAction.class);

		} catch (RemoveFilesActionException rfae) {
			// unbehandelt
		}

	}

	/**
	 * @param variables
	 *            {@code VariableAccess} gibt Zugriff auf Installer Variablen
	 */
	public static void removeFiles(final VariableAccess variables) {

		CommonFile sourceInstallDir = null;

		FileSummary result = null;

		try {

			result = new FileSummary();

			// Order matters: the new and demo checks below run only when isNotNewInstallation
			// returns false.
			if (IzPackUtil.isNotNewInstallation(variables)) {

				logger.info("RemoveFilesAction.doRemoveFiles Update Elba 5");

				sourceInstallDir = IzPackUtil.getInstallDir(variables);

				logger.debug("RemoveFilesAction.doRemoveFiles existing install dir: %s", sourceInstallDir);

				// result collects per-file outcomes inside deleteFiles; only the boolean return
				// decides which log line is written.
				if (!FileTools.deleteFiles(IzPackUtil.getSybaseScriptFiles(), sourceInstallDir, result)) {

					logger.fatal("RemoveFilesAction.doRemoveFiles failed to remove all unwanted files from existing installation directory: %s",
							sourceInstallDir);

				} else {

					logger.debug("RemoveFilesAction.doRemoveFiles unwanted files have been removed from extisting installation directory: %s",
							sourceInstallDir);
				}

			} else if (IzPackUtil.isNewInstallation(variables)) {

				logger.info("RemoveFilesAction.doRemoveFiles Neuinstallation ==> nichts zu tun");

			} else if (IzPackUtil.isDemoInstallation(variables)) {

				logger.info("RemoveFilesAction.doRemoveFiles Demoversion ==> nichts zu tun");

			} else {

				// Nothing is deleted here; the method just logs and returns.
				logger.error("RemoveFilesAction.doRemoveFiles(variables=%.10s)  unknown install set, continue...", variables);
			}

		} catch (RemoveFilesActionException rfa) {
			// unbehandelt
		}

	}

}
