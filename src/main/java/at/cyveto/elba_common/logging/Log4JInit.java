package at.cyveto.elba_common.logging;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Richtet log4j fuer die Programme ein: ist noch nichts konfiguriert (kein Appender am
 * Root-Logger, etwa aus einer log4j.properties), schreiben alle Logger ab INFO auf die Konsole.
 */
public final class Log4JInit {

    /** Muster der Konsolenausgabe */
    public static final String PATTERN = "%d{HH:mm:ss,SSS} %-5p [%c{1}] %m%n";

    private Log4JInit() {
    }

    public static synchronized void init() {
        final Logger root = Logger.getRootLogger();
        // Only without any root appender, so an existing configuration is kept and repeated calls
        // add no second console appender.
        if (!root.getAllAppenders().hasMoreElements()) {
            root.addAppender(new ConsoleAppender(new PatternLayout(PATTERN), ConsoleAppender.SYSTEM_OUT));
            root.setLevel(Level.INFO);
        }
    }

    /** Schliesst die bisherigen Appender und richtet log4j neu ein. */
    public static synchronized void reinitialize() {
        // resetConfiguration removes every appender, so the following init() always installs the
        // console appender at INFO.
        LogManager.resetConfiguration();
        init();
    }
}
