/*
 * Checks CheckDbConnectionAction.checkDbConnection against an H2 TCP server started on a free port
 * over a temporary folder. Port and database name reach the action through installer variables, as
 * ConfigFirewallPanel supplies them. The check must succeed for the existing database and fail
 * both for an unknown database name and after the server has stopped.
 */
package at.cyveto.izpack.actions;

import static org.junit.Assert.*;

import at.cyveto.izpack.VariableAccess;

import com.izforge.izpack.installer.AutomatedInstallData;

import java.sql.DriverManager;

import org.h2.tools.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CheckDbConnectionActionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Datenbankserver (H2 an Stelle von SQL Anywhere) auf freiem Port mit der Datenbank elba und dem Benutzer Guest */
    private Server startServer() throws Exception {
        final String dir = tmp.getRoot().getAbsolutePath();
        // Opening an embedded connection once creates the elba database with user Guest before the
        // server makes it reachable.
        DriverManager.getConnection("jdbc:h2:" + dir + "/elba", "Guest", "Guest").close();
        // Port 0 lets the server pick a free port, read back with getPort; baseDir makes database
        // names resolve inside the temporary folder.
        return Server.createTcpServer("-tcpPort", "0", "-baseDir", dir).start();
    }

    /** wie beim automatisierten Ablauf von ConfigFirewallPanel; IzPack erlaubt eine AutomatedInstallData je JVM */
    private static boolean check(final int port, final String dbName) {
        final AutomatedInstallData idata = AutomatedInstallData.getInstance() != null
                ? AutomatedInstallData.getInstance() : new AutomatedInstallData();
        // The shared install data may still hold values from earlier tests, so both variables are
        // overwritten on each call.
        idata.setVariable(VariableAccess.InstallerVariables.MULTIUSER_PORT.getKey(), String.valueOf(port));
        idata.setVariable(VariableAccess.InstallerVariables.MULTIUSER_DB_NAME.getKey(), dbName);
        return CheckDbConnectionAction.checkDbConnection(new VariableAccess(null, "ConfigFirewallPanel", idata));
    }

    @Test
    public void connectsToRunningServer() throws Exception {
        final Server server = startServer();
        try {
            assertTrue(check(server.getPort(), "elba"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void failsWithoutDatabaseOrServer() throws Exception {
        final Server server = startServer();
        final int port = server.getPort();
        try {
            assertFalse(check(port, "andere"));
        } finally {
            server.stop();
        }
        // The port is kept from the stopped server, so nothing listens there any more.
        assertFalse(check(port, "elba"));
    }
}
