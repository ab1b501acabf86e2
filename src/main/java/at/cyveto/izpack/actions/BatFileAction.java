/*
 * Writes open_vardat.bat into the install directory. Its single line runs explorer on the
 * variable-data directory, quoted so paths with spaces still open.
 */
package at.cyveto.izpack.actions;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.PathCheck;
import at.cyveto.izpack.IzPackUtil;
import at.cyveto.izpack.VariableAccess;

import java.io.FileNotFoundException;
import java.io.PrintWriter;

public final class BatFileAction {

	private static final Logger log;

	static {
		Logger tmpLog = null;
		try {
			tmpLog = Logger.getLogger(BatFileAction.class);
		} catch (BatFileActionInitException egal) {
			// so what???
		} finally {
			// Assigning in finally sets the final field once; the logger stays null if
			// BatFileActionInitException is caught.
			log = tmpLog;
		}
	}
	
	public static void createOpenVarDatBatFile(VariableAccess variables) {
		final CommonFile installDir = IzPackUtil.getInstallDir(variables);
		final CommonFile open_vardat = new CommonFile(installDir, "open_vardat.bat",
				PathCheck.PATH_NO_CHECK);
		try {
			// PrintWriter(File) creates or truncates the file, so a rerun replaces the old
			// content; a file that cannot be opened is only logged, and the method returns
			// normally.
			final PrintWriter out = new PrintWriter(open_vardat);
			out.println("explorer \"" + IzPackUtil.getVariableDataDir(variables) + "\"");

			out.close();
		} catch (FileNotFoundException e) {
			log.logException("BatFileAction.doCreateOpenVarDatBatFile(variables=%.10s)  ->Exception = %s", e, variables);
		}
	}
}
