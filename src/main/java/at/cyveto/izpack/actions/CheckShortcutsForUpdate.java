package at.cyveto.izpack.actions;

import at.cyveto.elb_base.tools.StringTools;
import at.cyveto.elba_common.io.FileTools;
import at.cyveto.izpack.IzPackUtil;
import at.cyveto.izpack.VariableAccess;

import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Reads the shortcut settings of an existing installation from its config file; each method loads
 * the file again.
 */
public final class CheckShortcutsForUpdate {

	private static final Logger log;

	static {
		Logger tmpLog = null;
		try {
			tmpLog = Logger.getLogger(CheckShortcutsForUpdate.class);
		} catch (CheckShortcutsForUpdateInitException egal) {
			// so what???
		} finally {
			log = tmpLog;
		}
	}

	/**
	 * Prüft anhand der installvariables.properties, ob User-Links erstellt
	 * wurden
	 * 
	 * @return userLinksEnabled
	 */
	public static boolean isUserLinksEnabled(VariableAccess variables) {

		// installvariables.properties überprüfen ob
		// USER_SHORTCUTS in einem Ordner unter Start Menu\Programs liegt

		final Properties props = FileTools.loadProps(IzPackUtil.getConfigFile(variables));

		final String userShortcutsStr = props.getProperty("USER_SHORTCUTS");
		boolean userLinksEnabled = false;

		if (userShortcutsStr != null && !userShortcutsStr.isEmpty()) {

			log.info("found user shortcut dir: " + userShortcutsStr);

			// Only a value containing Start Menu\Programs counts; any other non-empty value leaves
			// user links disabled.
			if (userShortcutsStr.contains("Start Menu\\Programs")) {
				userLinksEnabled = true;
			}
		}

		log.info("user links enabled: " + userLinksEnabled);
		return userLinksEnabled;
	}

	/**
	 * Ermittelt anhand der installvariables.properties den Namen des
	 * User-Links Verzeichnisses
	 * 
	 * @return userLinksFolder oder null
	 */
	public static String getUserStartMenuFolder(VariableAccess variables) {

		// installvariables.properties überprüfen ob
		// USER_SHORTCUTS in einem Ordner unter Start Menu\Programs liegt

		final Properties props = FileTools.loadProps(IzPackUtil.getConfigFile(variables));

		final String userShortcutsStr = props.getProperty("USER_SHORTCUTS");
		// Stays null when the key is missing, empty or not under Start Menu\Programs.
		String userLinksFolder = null;

		if (userShortcutsStr != null && !userShortcutsStr.isEmpty()) {
			if (userShortcutsStr.contains("Start Menu\\Programs")) {
				final String startMenuFolder = StringTools.clean(userShortcutsStr);
				// Keeps the text after the last backslash, e.g. "...\Start Menu\Programs\MyApp"
				// gives "MyApp".
				userLinksFolder = startMenuFolder.substring(startMenuFolder.lastIndexOf('\\') + 1);
			}
		}

		return userLinksFolder;
	}

	/**
	 * Prüft anhand der installvariables.properties, ob ein Desktop-Link erstellt
	 * wurde
	 * 
	 * @return desktopLinkEnabled
	 */
	public static boolean isDesktopLinkEnabled(VariableAccess variables) {

		// installvariables.properties überprüfen ob SHORTCUT_ACT_USER_DESKTOP oder
		// SHORTCUT_ALL_USERS_DESKTOP
		final Properties props = FileTools.loadProps(IzPackUtil.getConfigFile(variables));

		final String desktopLink = props.getProperty("SHORTCUT_ACT_USER_DESKTOP");
		final String desktopLink1 = props.getProperty("SHORTCUT_ALL_USERS_DESKTOP");

		boolean desktopLinkEnabled = false;

		// Presence of either key is enough; even an empty value counts as enabled.
		if (desktopLink != null || desktopLink1 != null) {
			desktopLinkEnabled = true;
		}

		log.info("desktop link enabled: " + desktopLinkEnabled);
		return desktopLinkEnabled;
	}

	/**
	 * Prüft anhand der installvariables.properties, ob ein Startmenu-Link erstellt
	 * wurde
	 * 
	 * @return startMenuLinkEnabled
	 */
	public static boolean isStartMenuLinkEnabled(VariableAccess variables) {

		// installvariables.properties überprüfen ob SHORTCUT_ACT_USER_STARTMENUE
		// oder
		// SHORTCUT_ALL_USERS_STARTMENUE
		final Properties props = FileTools.loadProps(IzPackUtil.getConfigFile(variables));
		final String startMenuLink = props.getProperty("SHORTCUT_ACT_USER_STARTMENUE");
		final String startMenuLink1 = props.getProperty("SHORTCUT_ALL_USERS_STARTMENUE");

		boolean startMenuLinkEnabled = false;

		// Same rule as for the desktop link: either key present means enabled.
		if (startMenuLink != null || startMenuLink1 != null) {
			startMenuLinkEnabled = true;
		}

		log.info("startmenue link enabled: " + startMenuLinkEnabled);
		return startMenuLinkEnabled;
	}

}
