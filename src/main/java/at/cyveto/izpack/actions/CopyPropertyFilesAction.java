/*
 * Backs up installed property files by loading each one as commented properties and saving it
 * again with an .old suffix under the properties folder of a base directory. copyPropertyFiles
 * takes the base from INSTALL_PATH and finds the config and merkur files relative to it.
 * copyVarDatPropertyFiles takes the base from VARDAT_PATH, finds the config, elba and merkur files
 * through the installer variables, and writes three backups. Each backup is independent: a shared
 * result flag is reset before the next file, and a failed backup only produces a fatal log entry,
 * so neither method reports failure to its caller.
 */
package at.cyveto.izpack.actions;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elb_base.properties.CommentedProperties;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.FileTools;
import at.cyveto.elba_common.io.PathCheck;
import at.cyveto.izpack.IzPackUtil;
import at.cyveto.izpack.VariableAccess;

public final class CopyPropertyFilesAction {

	// Logging
	private static Logger logger;

	// Initialisierung Logging
	static {

		// Only this class's own unchecked exception is caught here; any other exception from
		// Logger.getLogger propagates out of class initialization.
		try {

			// Initialisierung Logging
			logger = Logger.getLogger(CopyPropertyFilesAction.class);

		} catch (CopyPropertyFilesActionException cpfae) {
			// unbehandelt
		}

	}

	/**
	 * @param variables
	 *            {@code VariableAccess} gibt Zugriff auf Installer Variablen
	 */
	public static void copyPropertyFiles(final VariableAccess variables) {

		// The catch covers only CopyPropertyFilesActionException; other runtime exceptions from
		// the steps below reach the caller.
		try {

			// INSTALL_PATH aus Variables holen
			final CommonFile installPath = new CommonFile(variables.getVariable(VariableAccess.InstallerVariables.INSTALL_PATH), PathCheck.PATH_NO_CHECK).getAbsoluteFile();
			// The config file is found relative to the absolute install directory, whereas
			// copyVarDatPropertyFiles finds it through the installer variables.
			final CommonFile configFile = IzPackUtil.getDefaultConfigFile(installPath);
			// Stays false unless saveProps reports success, so a missing source file, a failed
			// load or a failed save all lead to the fatal log below.
			boolean result = false;

			logger.info("CopyPropertyFilesAction.doCopyPropertyFiles Alte Property Files werden gesichert.");

			if (configFile != null && installPath != null) {
				final CommentedProperties config = IzPackUtil.loadCommentedProperties(configFile);

				if (config != null) {
					// Backup path is built from the install directory, e.g. INSTALL_PATH /opt/app
					// gives /opt/app/properties/config.properties.old, overwriting any earlier
					// backup that saveProps replaces.
					final CommonFile sicherungCofigFile = new CommonFile(installPath, "properties/config.properties.old", PathCheck.PATH_NO_CHECK);

					if (sicherungCofigFile != null) {
						result = FileTools.saveProps(config, sicherungCofigFile);
					}
				}

			}
			// A failure is only logged; the method goes on with the merkur backup either way.
			if (!result) {
				logger.fatal("CopyPropertyFilesAction.doCopyPropertyFiles %s konnte nicht gespeichert werden!!!", "properties/config.properties.old");
			}

			// Reset so that a successful config backup cannot hide a failed merkur backup.
			result = false;

			final CommonFile merkurFile = IzPackUtil.getDefaultMerkurFile(installPath);

			if (merkurFile != null && installPath != null) {
				final CommentedProperties merkur = IzPackUtil.loadCommentedProperties(merkurFile);

				if (merkur != null) {
					final CommonFile sicherungMerkurFile = new CommonFile(installPath, "properties/merkur.properties.old", PathCheck.PATH_NO_CHECK);
					if (sicherungMerkurFile != null) {
						result = FileTools.saveProps(merkur, sicherungMerkurFile);
					}
				}

			}
			if (!result) {
				logger.fatal("CopyPropertyFilesAction.doCopyPropertyFiles %s konnte nicht gespeichert werden!!!", "properties/merkur.properties.old");
			}

		} catch (CopyPropertyFilesActionException cpfae) {
			// unbehandelt
		}
	}

	/**
	 * @param variables
	 *            {@code VariableAccess} gibt Zugriff auf Installer Variablen
	 */
	public static void copyVarDatPropertyFiles(final VariableAccess variables) {

		// VARDAT_PATH aus Variables holen
		final CommonFile installPath = new CommonFile(variables.getVariable(VariableAccess.InstallerVariables.VARDAT_PATH), PathCheck.PATH_NO_CHECK).getAbsoluteFile();
		// Shared success flag for the three backups below, reset before each one.
		boolean result = false;

		logger.info("CopyPropertyFilesAction.doCopyVarDatPropertyFiles Alte Property Files werden gesichert.");

		// Source files come from the installer variables, while all backups are written under
		// VARDAT_PATH, e.g. VARDAT_PATH /data gives /data/properties/config.properties.old.
		final CommonFile configFile = IzPackUtil.getConfigFile(variables);

		if (configFile != null && installPath != null) {
			final CommentedProperties config = IzPackUtil.loadCommentedProperties(configFile);

			if (config != null) {
				final CommonFile sicherungCofigFile = new CommonFile(installPath, "properties/config.properties.old", PathCheck.PATH_NO_CHECK);

				if (sicherungCofigFile != null) {
					result = FileTools.saveProps(config, sicherungCofigFile);
				}
			}

		}
		if (!result) {
			logger.fatal("CopyPropertyFilesAction.doCopyVarDatPropertyFiles %s konnte nicht gespeichert werden!!!", "properties/config.properties.old");
		}

		// Reset so the elba result is judged on its own.
		result = false;

		final CommonFile elbaFile = IzPackUtil.getElbaFile(variables);

		if (elbaFile != null && installPath != null) {
			final CommentedProperties elba = IzPackUtil.loadCommentedProperties(elbaFile);

			if (elba != null) {
				final CommonFile sicherungElbaFile = new CommonFile(installPath, "properties/elba.properties.old", PathCheck.PATH_NO_CHECK);

				if (sicherungElbaFile != null) {
					result = FileTools.saveProps(elba, sicherungElbaFile);
				}
			}

		}
		if (!result) {
			logger.fatal("CopyPropertyFilesAction.doCopyVarDatPropertyFiles %s konnte nicht gespeichert werden!!!", "properties/elba.properties.old");
		}

		// Reset so the merkur result is judged on its own.
		result = false;

		// Only the merkur step is guarded against any exception; the config and elba steps above
		// have no catch, so an exception there ends the method.
		try {

			final CommonFile merkurFile = IzPackUtil.getMerkurFile(variables);

			if (merkurFile != null && installPath != null) {
				final CommentedProperties merkur = IzPackUtil.loadCommentedProperties(merkurFile);

				if (merkur != null) {
					final CommonFile sicherungMerkurFile = new CommonFile(installPath, "properties/merkur.properties.old", PathCheck.PATH_NO_CHECK);

					if (sicherungMerkurFile != null) {
						result = FileTools.saveProps(merkur, sicherungMerkurFile);
					}
				}

			}
			if (!result) {
				logger.fatal("CopyPropertyFilesAction.doCopyVarDatPropertyFiles %s konnte nicht gespeichert werden!!!", "properties/merkur.properties.old");
			}

		} catch (Exception e) {
			// A thrown exception is logged with the same message as a failed save, so the log does
			// not tell the two apart.
			logger.fatal("CopyPropertyFilesAction.doCopyVarDatPropertyFiles %s konnte nicht gespeichert werden!!!", "properties/merkur.properties.old");
		}

	}

}
