/*
 * Classifies a proposed install directory as invalid, local or remote and returns one of three
 * result strings. checkPath strips trailing separators, rejects characters outside
 * ALLOWED_PATH_CHARS and requires an absolute path. For a new installation it also requires a
 * missing or empty directory. It then proves write access on the nearest existing ancestor with a
 * probe file. Drive type decides the final result.
 */
package at.cyveto.izpack.actions;

import at.cyveto.elb_base.tools.StringTools;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.PathCheck;
import at.cyveto.izpack.IzPackUtil;
import at.cyveto.izpack.VariableAccess;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public final class CheckPathValidAction {

	private static final Logger log;

	static {
		Logger tmpLog = null;
		try {
			tmpLog = Logger.getLogger(CheckPathValidAction.class);
		} catch (CheckPathValidActionInitException egal) {
			// so what???
		} finally {
			// Assigning in finally sets the final field once; the logger stays null if
			// CheckPathValidActionInitException is caught.
			log = tmpLog;
		}
	}
	
	/**
	 * The three values checkPath can return; every return in it yields one of these constants.
	 */
	public static final String INVALID_PATH_RESULT = "PATH_INVALID";
	public static final String LOCAL_PATH_RESULT = "LOCAL_PATH";
	public static final String REMOTE_PATH_RESULT = "REMOTE_PATH";
	
	/**
	 * The whitelist holds ASCII letters, digits, space, colon, dot, hyphen, underscore, both
	 * slashes and parentheses; any other character, such as '&' or an umlaut, makes the path
	 * invalid.
	 */
	public static final String ALLOWED_PATH_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz :.-_/\\()";

	public static String checkPath(String aInstallDir, VariableAccess variables) {

		// All later checks and log lines use this stripped form, not the caller's string.
		final String installDir = IzPackUtil.stripTrailingSeparators(aInstallDir);

		log.info("CheckPathValidAction.checkPath: Pfad mit aufgel\u00f6sten Umgebungsvariablen: " + installDir);

		// um zu schauen ob evtl. &?<>+*"=;| enthalten sind
		final boolean isValid = StringTools.containsOnly(installDir, ALLOWED_PATH_CHARS);

		if (!isValid) {
			log.error("CheckPathValidAction.checkPath: Pfad enth\u00e4lt nicht erlaubte Zeichen: " + installDir);
			return INVALID_PATH_RESULT;
		}

		boolean isValidPath = IzPackUtil.isAbsolutePath(installDir);
		log.info("CheckPathValidAction.checkPath: Pfad ist g\u00fcltig: " + isValidPath);

		boolean isEmpty = IzPackUtil.isDirectoryMissingOrEmpty(installDir);
		log.info("CheckPathValidAction.checkPath: Pfad ist leer: " + isEmpty);

		if (Boolean.parseBoolean(variables.getValue(VariableAccess.InstallerVariables.IS_NEU_INSTALLATION))
				&& isValidPath) {
			log.info("CheckPathValidAction.checkPath: Neuinstallation und Valid");

			// For a new installation, an absolute but non-empty directory is turned into invalid;
			// updates skip this and accept existing content.
			isValidPath = isEmpty;
		}

		// Only an absolute path reaches the write and drive checks; for a new installation it must
		// also name a missing or empty directory (above).
		if (isValidPath) {
			// erst hier rechte prüfen !!!

			// calc first existing parent

			File parent = new CommonFile(installDir, PathCheck.PATH_NO_CHECK);
			// Walks up to the first ancestor that exists. Example: for C:\A\B\C with only C:\A
			// present, the walk stops at C:\A. Null means not even a root exists.
			while (parent != null && !parent.exists()) {
				parent = parent.getParentFile();
			}

			// Parent ist syntaktisch falsch
			if (parent == null) {
				log.info("CheckPathValidAction.checkPath: Parent ist syntaktisch falsch: " + installDir);
				return INVALID_PATH_RESULT;
			}

			log.info("CheckPathValidAction.checkPath: Schreibberechtigung f\u00fcr " + parent.getAbsolutePath() + " pr\u00fcfen.");
			
			File check = new CommonFile(parent, "check.txt", PathCheck.PATH_NO_CHECK);
			try {
				// Only an IOException counts as missing write permission; the probe file is
				// deleted right after it is created.
				check.createNewFile();
				check.delete();
			} catch (IOException egal) {
				log.error("CheckPathValidAction.checkPath: Kein Schreibrecht auf Verzeichnis");
				log.error("CheckPathValidAction.checkPath: " + egal.toString());
				return INVALID_PATH_RESULT;
			}
			
			final boolean isDriveTypeFix = IzPackUtil.hasDriveType(installDir, CommonFile.DRIVE_FIXED);
			log.info("CheckPathValidAction.checkPath: isDriveTypeFix = " + isDriveTypeFix);
			final boolean isDriveTypeRemote = IzPackUtil.hasDriveType(installDir, CommonFile.DRIVE_REMOTE);
			log.info("CheckPathValidAction.checkPath: isDriveTypeRemote = " + isDriveTypeRemote);

			final boolean isDriveTypeUNC = IzPackUtil.isWindowsRootRelativePath(installDir);
			log.info("CheckPathValidAction.checkPath: isDriveTypeUNC = " + isDriveTypeUNC);

			// Remote and root-relative results take precedence, so a path is local only when it is
			// on a fixed drive and neither of the other two flags is set.
			if (isDriveTypeFix || isDriveTypeRemote || isDriveTypeUNC) {
				if (isDriveTypeRemote || isDriveTypeUNC) {
					log.info("CheckPathValidAction.checkPath: Netzwerkpfad: " + installDir);
					return REMOTE_PATH_RESULT;
				}
				log.info("CheckPathValidAction.checkPath: lokaler Pfad: " + installDir);
				return LOCAL_PATH_RESULT;
			}
			log.info("CheckPathValidAction.checkPath: kein Fixes Laufwerk: " + installDir);
			return INVALID_PATH_RESULT;
		}
		// Reached for a path that is not absolute, or for a non-empty directory during a new
		// installation.
		log.info("CheckPathValidAction.checkPath: Pfad ist NICHT leer oder syntaktisch falsch: " + installDir);
		return INVALID_PATH_RESULT;
	}
}
