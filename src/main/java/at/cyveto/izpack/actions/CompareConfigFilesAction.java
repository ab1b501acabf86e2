/*
 * Logs the call and delegates to IzPackUtil.comparePropertyFiles. A FatalInstallException from
 * that call reaches the caller, while CompareConfigFilesActionInitException is swallowed.
 */
package at.cyveto.izpack.actions;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.izpack.IzPackUtil;
import at.cyveto.izpack.VariableAccess;
import at.cyveto.izpack.exception.FatalInstallException;

public final class CompareConfigFilesAction {

	private static final Logger log;

	static {
		Logger tmpLog = null;
		try {
			tmpLog = Logger.getLogger(CompareConfigFilesAction.class);
		} catch (CompareConfigFilesActionInitException egal) {
			// so what???
		} finally {
			// Assigning in finally sets the final field once; the logger stays null if
			// CompareConfigFilesActionInitException is caught.
			log = tmpLog;
		}
	}

	public static void compareConfigFiles(VariableAccess variables) throws FatalInstallException {
		try {
			log.info("CompareConfigFilesAction.doCompareConfigFiles CompareConfigFiles");
			IzPackUtil.comparePropertyFiles(variables);
		} catch (CompareConfigFilesActionInitException egal) {
			// so what???
		}
	}

}
