package at.cyveto.elba_common.tools;

import java.io.IOException;
import java.net.ServerSocket;

import org.apache.log4j.Logger;

public abstract class NetworkTools {

    private final static Logger logger = Logger.getLogger(NetworkTools.class);


    /**
     * Prüft, ob ein Port frei zur Verwendung ist.
     *
     * @param port der zu prüfende Port
     * @return <code>true</code>, wenn der Port frei ist
     */
    public static boolean isPortFree(int port) {

		try {
			ServerSocket socket = new ServerSocket(port);
			logger.debug("Port " + port + " wird nicht verwendet");
			socket.close();
			return true;
		} catch (IOException e) {
			logger.debug("Port " + port + " ist in Verwendung");
			return false;
		}
    }
}
