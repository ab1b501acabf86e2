/*
 * Tests whether the multiuser database answers. It builds a Sybase Tds URL from this machine's
 * host name and the configured port and service name, loads the driver by reflection, registers it
 * and tries a Guest login. True means a connection was obtained; any exception gives false.
 */
package at.cyveto.izpack.actions;

import at.cyveto.izpack.VariableAccess;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Driver;
import java.sql.DriverManager;

import org.apache.log4j.Logger;

public final class CheckDbConnectionAction {

	private static final Logger log;

	static {
		Logger tmpLog = null;
		try {
			tmpLog = Logger.getLogger(CheckDbConnectionAction.class);
		} catch (CheckDbConnectionActionInitException egal) {
			// so what???
		} finally {
			// Assigning in finally sets the final field once; the logger stays null if
			// CheckDbConnectionActionInitException is caught.
			log = tmpLog;
		}
	}

	public static boolean checkDbConnection(VariableAccess variables) {
		final String port = variables.getValue(VariableAccess.InstallerVariables.MULTIUSER_PORT);
		final String serviceName = variables.getValue(VariableAccess.InstallerVariables.MULTIUSER_DB_NAME);
		String hostName = "localhost";
		try {
			// If the local host name cannot be resolved, the preset "localhost" is kept.
			hostName = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException egal) {
			/* ignored */
		}

		StringBuffer sb = new StringBuffer(32);
		// Example: host PC1, port 5000 and service db1 give
		// jdbc:sybase:Tds:PC1:5000?ServiceName=db1.
		sb.append("jdbc:sybase:Tds:").append(hostName).append(':').append(port).append("?ServiceName=")
				.append(serviceName);

		try {
			log.info("CheckDbConnectionAction.doCheckDbConnectionAction: Datenbankverbindung: " + sb.toString());

			final String driverClass = "com.sybase.jdbc3.jdbc.SybDriver";
			Class<?> cl = Class.forName(driverClass);
			Driver driver = (Driver) cl.newInstance();

			DriverManager.registerDriver(driver);
			DriverManager.getConnection(sb.toString(), "Guest", "Guest");

			log.info("CheckDbConnectionAction.doCheckDbConnectionAction: Datenbank wurde gestartet");
			return true;

		} catch (Exception e) {
			log.error("CheckDbConnectionAction.doCheckDbConnectionAction: Die Datenbank wurde NICHT gestartet", e);
			return false;
		}
	}
}
