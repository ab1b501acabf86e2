/*
 * Creates shortcuts described by the classpath resource /res/shortcutSpec.xml, using the
 * installer's variables for the values. The returned shortcut paths are first stored through
 * IzPackUtil.updateShortcutProp and then registered one by one with IzPack's UninstallData, so the
 * uninstaller knows about them.
 */
package at.cyveto.izpack.actions;

import at.cyveto.izpack.IzPackUtil;
import at.cyveto.izpack.ShortcutUtil;
import at.cyveto.izpack.VariableAccess;

import com.izforge.izpack.installer.UninstallData;

import java.io.InputStream;
import java.util.List;

import org.apache.log4j.Logger;

public final class CreateShortcutsAction {

	// Logger
	private static Logger logger;

	// Initialisierung Logging
	static {

		try {

			// Initialisierung Logging
			logger = Logger.getLogger(CreateShortcutsAction.class);

		} catch (CreateShortcutsActionException csae) {
			// unbehandelt
		}

	}

	/**
	 * @param variables
	 *            {@code VariableAccess} gibt Zugriff auf Installer Variablen
	 */
	public static void createShortcuts(final VariableAccess variables) {

		try {

			final InputStream inputStream = CreateShortcutsAction.class.getResourceAsStream("/res/shortcutSpec.xml");
			// ShortcutUtil receives the raw IzPack variables from the install data, not the
			// VariableAccess wrapper.
			final ShortcutUtil shortcutUtil = new ShortcutUtil(variables.getInstallData().getVariables(), inputStream);
			final List<String> ALLSHORTCUTSToUninstall = shortcutUtil.createShortcuts();

			// The same list feeds both the stored shortcut property and the uninstall registration
			// below, so the two stay in step.
			IzPackUtil.updateShortcutProp(variables, ALLSHORTCUTSToUninstall);

			//enter "ALLSHORTCUTS" into UninstallData
			final UninstallData uninstallData = UninstallData.getInstance();

			for (String shortcut : ALLSHORTCUTSToUninstall) {

				uninstallData.addFile(shortcut, true);

			}

		} catch (CreateShortcutsActionException csae) {

			// unbehandelt
		}

	}

}
