package at.cyveto.elba_common.tools;

import java.awt.Point;
import java.net.URL;

/**
 * Browser- und Proxy-Hilfen.
 */
public final class HtmlTools {

    /** Proxies, wenn das System keine nennt: keine. */
    public static final ProxyHost[] DEFAULT_PROXY_HOSTS = new ProxyHost[0];

    private HtmlTools() {
    }

    /** Oeffnet eine URL in einem Browser. */
    public interface BrowserOpener {
        /**
         * Declared to throw Exception, so every caller has to catch any failure to open the URL.
         */
        void openURL(URL url, String target, Point location) throws Exception;
    }

    /** Ein Proxy fuer ein Protokoll. */
    public static class ProxyHost {

        /** Protokoll, fuer das der Proxy gilt */
        public enum PROTOKOLL {
            ALLE, HTTP, HTTPS, SONSTIGE
        }

        private final PROTOKOLL protocol;
        private final String host;
        private final String port;

        public ProxyHost(final PROTOKOLL protocol, final String host, final String port) {
            this.protocol = protocol;
            this.host = host;
            this.port = port;
        }

        @Override
        public String toString() {
            // For example "HTTP=proxy:8080"; the port is kept as text, and a null host or port
            // prints as "null".
            return protocol + "=" + host + ":" + port;
        }
    }
}
