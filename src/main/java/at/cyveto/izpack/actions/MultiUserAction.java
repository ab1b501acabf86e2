/*
 * Writes multi-user connection settings into merkur.properties: the database name and port from
 * the installer variables, plus the local host's IP address and host name. The properties are
 * loaded once, and each key is passed to FileTools.updateProp with the same file in the fixed
 * order DbName, HostIP, HostName, HostPort. Any exception stops the sequence and is only logged as
 * a warning, so keys after the failing step are not updated.
 */
package at.cyveto.izpack.actions;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.FileTools;
import at.cyveto.izpack.IzPackUtil;
import at.cyveto.izpack.VariableAccess;

import java.net.InetAddress;
import java.util.Properties;

public final class MultiUserAction {

	// Logging
	private static Logger logger;

	// Initialisierung Logging
	static {

		try {

			// Initialisierung Logging
			logger = Logger.getLogger(MultiUserAction.class);

		} catch (MultiUserActionException muae) {
			// unbehandelt
		}

	}

	/**
	 * @param variables
	 *            {@code VariableAccess} gibt Zugriff auf Installer Variablen
	 */
	public static void saveMultiUserProps(final VariableAccess variables) {

		final CommonFile merkurFile;

		final Properties merkurProps;

		String text = null;

		String hostAddress = null;

		try {

			merkurFile = IzPackUtil.getMerkurFile(variables);

			// Loaded once; every updateProp call below works on this same Properties object and
			// file.
			merkurProps = FileTools.loadProps(merkurFile);

			text = variables.getVariable(VariableAccess.InstallerVariables.MULTIUSER_DB_NAME);

			logger.debug("MultiUserAction.doSaveMultiUserProps <DbName>=%s", text);

			FileTools.updateProp(merkurProps, "<DbName>", text, merkurFile);

			// InetAddress.getLocalHost can throw UnknownHostException, which ends the sequence
			// after DbName has already been handled.
			hostAddress = InetAddress.getLocalHost().getHostAddress();

			logger.debug("MultiUserAction.doSaveMultiUserProps <HostIP>=%s", hostAddress);

			FileTools.updateProp(merkurProps, "<HostIP>", hostAddress, merkurFile);
			
			// hostAddress is reused to hold the host name.
			hostAddress = InetAddress.getLocalHost().getHostName();
			
			logger.debug("MultiUserAction.doSaveMultiUserProps <HostName>=%s", hostAddress);

			FileTools.updateProp(merkurProps, "<HostName>", hostAddress, merkurFile);

			text = variables.getVariable(VariableAccess.InstallerVariables.MULTIUSER_PORT);

			logger.debug("MultiUserAction.doSaveMultiUserProps <HostPort>=%s", text);

			FileTools.updateProp(merkurProps, "<HostPort>", text, merkurFile);

		} catch (Exception e) {

			// The exception is appended directly to the message text with no separator.
			logger.warn("MultiUserAction.doSaveMultiUserProps Es wurden NICHT alle Properties in merkur.properties angepasst%s", e);

		}

	}

}
