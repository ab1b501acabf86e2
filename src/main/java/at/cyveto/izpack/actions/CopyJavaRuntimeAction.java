/*
 * Copies the JRE that runs the installer, found through java.home, into a jre subfolder of
 * INSTALL_PATH, and reports that JRE's size. copyJavaRuntime first deletes any earlier target
 * folder and then copies. The copy result alone decides the return value.
 */
package at.cyveto.izpack.actions;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.FileSummary;
import at.cyveto.elba_common.io.FileTools;
import at.cyveto.elba_common.io.PathCheck;
import at.cyveto.izpack.VariableAccess;

import org.apache.commons.io.FileUtils;

public final class CopyJavaRuntimeAction {

	private static final Logger log;

	static {
		Logger tmpLog = null;
		try {
			tmpLog = Logger.getLogger(CopyJavaRuntimeAction.class);
		} catch (CopyJavaRuntimeActionInitException egal) {
			// so what???
		} finally {
			// Assigning in finally sets the final field once; the logger stays null if
			// CopyJavaRuntimeActionInitException is caught.
			log = tmpLog;
		}
	}

	/**
	 * Kopiert die JRE auf den Zielort
	 * 
	 */
	public static boolean copyJavaRuntime(VariableAccess variables) {
		// Ermitteln des JRE-Verzeichnis
		final String javaHome = System.getProperty("java.home");
		final CommonFile vSourceDir = new CommonFile(javaHome, PathCheck.PATH_NO_CHECK).getAbsoluteFile();

		// Ziel Pfad wird auf einen Unterordner JRE geändert
		final CommonFile vDestinationDir = new CommonFile(
				variables.getValue(VariableAccess.InstallerVariables.INSTALL_PATH) + "\\jre", PathCheck.PATH_NO_CHECK).getAbsoluteFile();

		final FileSummary vFileSummary = new FileSummary();

		// A failed delete is only a warning; the copy still runs over whatever is left in the
		// target.
		final boolean removeFailed = !FileTools.delete(vDestinationDir);

		if (removeFailed) {
			log.warn("CopyJavaRuntimeAction.doCopyJavaRuntime: alte JRE konnte nicht gel\u00f6scht werden.");
		}

		// A failed delete does not make this false; only the copy outcome is returned.
		final boolean b = FileTools.copy(vSourceDir, vDestinationDir, true, vFileSummary);

		if (!b) {
			log.warn("CopyJavaRuntimeAction.doCopyJavaRuntime: JRE konnte nicht kopiert werden.");
		} else {
			log.info("CopyJavaRuntimeAction.doCopyJavaRuntime JRE erfolgreich kopiert");
		}
		return b;
	}

	/**
	 * @return size of the java runtime directory
	 */
	public static long getJavaRuntimeSize() {
		try {
			// Ermitteln des JRE-Verzeichnis
			final String javaHome = System.getProperty("java.home");
			final CommonFile vSourceDir = new CommonFile(javaHome, PathCheck.PATH_NO_CHECK).getAbsoluteFile();

			// Measured from the same java.home directory that copyJavaRuntime copies, so it sizes
			// exactly that source.
			return FileUtils.sizeOfDirectory(vSourceDir);
		} catch (CopyJavaRuntimeActionInitException egal) {
			// so what???
		}
		// Zero is returned only after CopyJavaRuntimeActionInitException has been caught.
		return 0L;
	}
}
