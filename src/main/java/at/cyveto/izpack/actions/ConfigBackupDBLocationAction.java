package at.cyveto.izpack.actions;

import at.cyveto.izpack.VariableAccess;
import at.cyveto.izpack.VersionData;

import org.apache.log4j.Logger;

public final class ConfigBackupDBLocationAction {

	private static final Logger log;

	static {
		Logger tmpLog = null;
		try {
			tmpLog = Logger.getLogger(ConfigBackupDBLocationAction.class);
		} catch (ConfigBackupDBLocationActionInitException egal) {
			// so what???
		} finally {
			log = tmpLog;
		}
	}
	
	/** 
	 * Ermittelt den Ort, wohin die Datenbank gesichert wird.
	 * Ist für beide Fälle (MU, Einzelplatz) gleich.
	 *  
	 * @param vars			Installer-Variablen
	 * @param installedVersionData	Version-Informationen der installierten Version
	 * 
	 * @return ermittelter Pfad
	 */
	public static String getBackupDbLocation(VariableAccess vars, VersionData installedVersionData) {
		try {
			final String result = installedVersionData.getInstallPath() + "\\db\\update\\elba5.ebk";
			return result;
		} catch (ConfigBackupDBLocationActionInitException e) {
			return null;
		}
	}
}
