/*
 * Deletes the file list from IzPackUtil.getFilesToDelete inside the install directory, then tries
 * to remove an empty sybase database directory. A partial deletion and a failure to determine the
 * list are both logged only as warnings and end the method early. So the sybase cleanup runs only
 * when deleteFiles reports that every listed file was removed.
 */
package at.cyveto.izpack.actions;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.FileSummary;
import at.cyveto.elba_common.io.FileTools;
import at.cyveto.izpack.IzPackUtil;
import at.cyveto.izpack.VariableAccess;
import at.cyveto.izpack.exception.FatalInstallException;

public final class DeleteFilesAction {

	// Logging
	private static Logger logger;

	// Initialisierung Logging
	static {

		try {

			// Initialisierung Logging
			logger = Logger.getLogger(DeleteFilesAction.class);

		} catch (DeleteFilesActionException dfae) {
			// unbehandelt
		}

	}

	/**
	 * @param variables
	 *            {@code VariableAccess} gibt Zugriff auf Installer Variablen
	 */
	public static void deleteFiles(final VariableAccess variables) {

		final FileSummary fileSummary;
		
		final CommonFile installDir = IzPackUtil.getInstallDir(variables);

		logger.debug("DeleteFilesAction.doDeleteFiles installDir=%s", installDir);

		fileSummary = new FileSummary();

		try {

			// The file list is computed here, inside the try, so a FatalInstallException from
			// getFilesToDelete is turned into a warning.
			if (!FileTools.deleteFiles(IzPackUtil.getFilesToDelete(variables), installDir, fileSummary)) {

				// An dieser Stelle liegt kein kritischer Fehler vor!
				logger.warn("DeleteFilesAction.doDeleteFiles Es konnten nicht alle Dateien der alten Verzeichnisstruktur entfernt werden");
				// Returning here also skips the sybase cleanup below.
				return;

			}

		} catch (FatalInstallException e) {
			logger.warn("DeleteFilesAction.doDeleteFiles Die zu löschenden Dateien konnten nicht ermittelt werden");
			return;
		}

		// Reached only when deleteFiles returned true; the info entry appears only when
		// deleteEmptySybase reports true.
		if (IzPackUtil.deleteEmptySybase(installDir)) {
			logger.info("DeleteFilesAction.doDeleteFiles deleted old db directory (sybase) ");
		}

	}

}
