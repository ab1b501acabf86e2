/*
 * Reports whether a port given as text is free, in use or invalid, as one of three result strings.
 * Parsing and the availability probe share one catch block.
 */
package at.cyveto.izpack.actions;

import at.cyveto.elba_common.tools.NetworkTools;

import org.apache.log4j.Logger;

public final class CheckPortAction {

	private static final Logger log;

	public static final String PORT_FREE_RESULT = "PORT_FREE";
	public static final String PORT_IN_USE_RESULT = "PORT_IN_USE";
	public static final String PORT_INVALID_RESULT = "PORT_INVALID";

	static {
		Logger tmpLog = null;
		try {
			tmpLog = Logger.getLogger(CheckPortAction.class);
		} catch (CheckPortActionInitException egal) {
			// so what???
		} finally {
			// Assigning in finally sets the final field once; the logger stays null if
			// CheckPortActionInitException is caught.
			log = tmpLog;
		}
	}

	public static String checkPort(String port) {

		try {
			int int_port = Integer.parseInt(port);

			// Port wird geprüft

			if (!NetworkTools.isPortFree(int_port)) {
				return PORT_IN_USE_RESULT;
			}

		} catch (Exception e) {
			log.error("CheckPortAction.checkPort: Port darf ausschlie\u00dflich aus nummerischen Zeichen bestehen", e);
			return PORT_INVALID_RESULT;
		}

		return PORT_FREE_RESULT;
	}
}
