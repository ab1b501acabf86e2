/*
 * Removes the product's Windows registry entries for the install directory. It passes the product
 * name, the display name and a_bAlsoCleanKey unchanged to IzPackUtil.removeRegistryEntries. On
 * other operating systems it only logs a warning and returns.
 */
package at.cyveto.izpack.actions;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.izpack.IzPackUtil;
import at.cyveto.izpack.VariableAccess;

import org.apache.commons.lang.SystemUtils;

public final class CleanupRegistryAction {

	private static final Logger log;

	static {
		Logger tmpLog = null;
		try {
			tmpLog = Logger.getLogger(CleanupRegistryAction.class);
		} catch (CleanupRegistryActionInitException egal) {
			// so what???
		} finally {
			// Assigning in finally sets the final field once; the logger stays null if
			// CleanupRegistryActionInitException is caught.
			log = tmpLog;
		}
	}

	public static void cleanupRegistry(VariableAccess variables, boolean a_bAlsoCleanKey) {
		if (!SystemUtils.IS_OS_WINDOWS) {
			log.warn("CleanupRegistryAction.doCleanupRegistry not running on windows, skipping this action");
			return;
		}

		// Registry-Einträge entfernen
		CommonFile installDir = IzPackUtil.getInstallDir(variables);
		// A false result only logs a warning; the method returns void, so callers cannot see that
		// cleanup failed.
		if ( !IzPackUtil.removeRegistryEntries(
						installDir,	
						variables.getValue(VariableAccess.InstallerVariables.PRODUCT_NAME),
						IzPackUtil.getProductDisplayName(variables),
						a_bAlsoCleanKey )) {
			log.warn("CleanupRegistryAction.doCleanupRegistry failed to cleanup registry entries");
		}
	}
}
