package at.cyveto.elba_common.tools;

import at.cyveto.elb_base.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import sun.misc.Signal;
import sun.misc.SignalHandler;

/**
 * Fängt für eine gestartete Anwendung bestimmte Windows-Nachrichten, wie
 * zB. das Herunterfahren des Systems, ab und leitet diese an die registrierten Handler weiter.
 */
public final class WindowMessageManager {

    /**
     * Handlers are called in the order they were added. Adding the same handler twice makes it get
     * each message twice.
     */
    private static List<WindowMessageHandler> handlers = new ArrayList<WindowMessageHandler>();

    private static final Logger logger = Logger.getLogger(WindowMessageManager.class);


    /**
     * Leitet die Nachricht an die handleMessage()-Methode aller Handler weiter.
     * 
     * @param windowMsgID
     */
    protected static void dispatchMessage(int windowMsgID) {

        // Handlers must not add or remove handlers from inside handleMessage. The for-each loop
        // would then throw ConcurrentModificationException.
        for (WindowMessageHandler windowMessageHandler : handlers) {
            windowMessageHandler.handleMessage(windowMsgID);
        }
    }

    /**
     * Initialiserung der Klasse
     * 
     * @param pProgIdentifier
     * @return true, sollte die initialisierung gelungen sein.
     */
    public static boolean registerSignalHandler(String pProgIdentifier) {

        // The SIGTERM handler is installed only when native registration succeeds. On failure no
        // signal handler is set and false is returned.
        if (SystemTools.registerWindowMessageHandler(pProgIdentifier)) {

            logger.info("WindowMessageManager: Registrierung des Event Managers erfolgreich");

            // SIGTERM is reported as QUERY_END_SESSION, so handlers treat a termination signal
            // like a shutdown request. Signal.handle replaces whatever handler was installed for
            // TERM before.
            Signal.handle(new Signal("TERM"), new SignalHandler() {

                @Override
                public void handle(Signal pSignal) {
                    logger.info("WindowMessageManager: SIGTERM");
                    dispatchMessage(WindowMessageHandler.QUERY_END_SESSION);
                }
            });

            return true;
        }
        logger.error("WindowMessageManager: Registrierung des Event Managers NICHT erfolgreich");
        return false;
    }

    /**
     * Entfernt den Listener
     * 
     * @return true, wenn die Entfernung des Listener gelungen ist.
     */
    public static boolean unregisterListener() {

        // Handlers are cleared first, so they are gone even when unregistering then fails.
        handlers.clear();
        if (SystemTools.unregisterWindowMessageHandler()) {

            return true;
        }

        logger.error("WindowMessageManager: WindowListener konnte nicht ausgetragen werden!");
        return false;
    }

    /**
     * Hinzufügen eines Handlers
     * 
     * @param windowMessageHandler
     */
    public static void addHandler(WindowMessageHandler windowMessageHandler) {

        handlers.add(windowMessageHandler);
    }

    /**
     * Entfernt einen Windows-Nachricht-Verarbeiter.
     * 
     * @param handler
     */
    public static void removeHandler(WindowMessageHandler handler) {

        // Only the first occurrence is removed. A handler added twice stays registered once.
        handlers.remove(handler);
    }

    /**
     * Windows-Nachricht-Verarbeiter Interface
     */
    public static interface WindowMessageHandler {

        /**
         * Nachricht nicht unterstützt
         */
        int NO_ACTION           = -1;
        /**
         * Benachrichtigt, dass das Ignorieren eines Wunsches zum Herunterfahren der Anwendung von Windows unerwünscht ist.
         */
        int IGNORE_ACTION       = -2;
        /**
         * Das System führt ohne Rückfrage bei der Anwendung die Standardaktion aus.
         */
        int DEFAULT_ACTION      = -3;
        /**
         * Der Benutzer/Anwendung wird benachrichtigt, Aktion abzubrechen.
         */
        int CANCEL_ACTION       = -4;
        /**
         * Eine Anwendung überprüft, ob eine Sitzung beenden angefordert wurde oder nicht. Es ermöglicht der Anwendung die Aufforderung zu verweigern.
         * Wird auch bei SIGTERM gemeldet.
         */
        int QUERY_END_SESSION   = 0X0011;
        /**
         * Wird an eine Anwendung gesendet, wenn eine Sitzung beendet wird.
         */
        int END_SESSION         = 0X0016;

        public void handleMessage(int windowMsgID);
    }
}
