package at.cyveto.izpack.actions;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.izpack.IzPackUtil;
import at.cyveto.izpack.VariableAccess;

/**
 * {@code LicenseAction}
 * <dl>
 * <dt><b>Zweck:</b></dt>
 * <dd>Verwaltung des Schreibens der Lizenzdaten auf die Platte der
 * Arbeitsstation</dd>
 * </dl>
 */
public final class LicenseAction {

	// Logging
	private static Logger logger;

	// Initialisierung Logging
	static {

		try {

			// Initialisierung Logging
			logger = Logger.getLogger(LicenseAction.class);

		} catch (LicenseActionException lae) {
			// unbehandelt
		}

	}

	/**
	 * Ermittelt und speichert die Lizenzdaten in der Datei license.properties
	 * 
	 * @param variables
	 *            {@code VariableAccess} gibt Zugriff auf Installer Variablen
	 */
	public static void saveLicenseFile(final VariableAccess variables) {

		// A failed save is only logged. The caller cannot see it, and the installation continues.
		if (!IzPackUtil.saveLicense(variables)) {

			logger.error("LicenseAction.doSaveLicenseFile(variables=%.10s)  Fehler beim Speichern der Lizenzdaten in license.properties", variables);

		}

	}

}
