/*
 * Zips the existing database into a backup file during installation and reports whether that
 * worked. backupDatabase gets both paths from the installer variables and passes them to
 * SetupDasi.createZipArchive. On any failure it stores a message in BACKUP_DB_RESULT for later
 * installer steps and returns false.
 */
package at.cyveto.izpack.actions;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.izpack.IzPackUtil;
import at.cyveto.izpack.SetupDasi;
import at.cyveto.izpack.VariableAccess;
import at.cyveto.izpack.exception.FatalInstallException;

public final class BackupDBAction {

	private static final Logger log;

	static {
		Logger tmpLog = null;
		try {
			tmpLog = Logger.getLogger(BackupDBAction.class);
		} catch (BackupDBActionInitException egal) {
			// so what???
		} finally {
			// Assigning in finally sets the final field exactly once; if the lookup throws
			// BackupDBActionInitException, the logger stays null.
			log = tmpLog;
		}
	}

	/**
	 * @param variables
	 *            Zugriff auf die Installer-Variablen
	 * 
	 * @return false bei Fehler
	 */
	public static boolean backupDatabase(VariableAccess variables)  {
		try {
		final CommonFile dbPath = IzPackUtil.getExistingDbPath(variables);
		final CommonFile backupPath = IzPackUtil.getDbBackupFile(variables);

		log.info("BackupDBAction.doBackupDb: backup Pfad: " + backupPath.getAbsolutePath());
		log.info("BackupDBAction.doBackupDb: DB Pfad: " + dbPath.getAbsolutePath());

		// A null message means the archive was written; any other value is the error text and is
		// stored unchanged.
		final String msg = SetupDasi.createZipArchive(dbPath, backupPath);

		if (msg != null) {

			log.error("BackupDBAction.doBackupDb: Backup war nicht erfolgreich :" + msg);
			variables.setValue(VariableAccess.InternalInstallerVariables.BACKUP_DB_RESULT, msg);

			return false;
		}
		return true;
		} catch (FatalInstallException egal) {
			// Path lookup failed before any zipping started, so a fixed message takes the place of
			// the exception text in the result variable.
			final String msg = "Pfade f\u00fcr das DB-Backup konnten nicht ermittelt werden.";
			log.error("BackupDBAction.doBackupDb: Backup war nicht erfolgreich", egal);
			variables.setValue(VariableAccess.InternalInstallerVariables.BACKUP_DB_RESULT, msg);

			return false;
		}
	}
}
