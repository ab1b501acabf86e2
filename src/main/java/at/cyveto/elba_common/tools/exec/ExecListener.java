package at.cyveto.elba_common.tools.exec;

import java.util.EventListener;

/**
 * Listener für den Status der gestarteten Anwendung
 */
public interface ExecListener extends EventListener {

    /**
     * Schreibt eine Nachricht in den Hauptthread
     * 
     * @param pMsgString
     */
    public abstract void onMessage(String pMsgString);

    /**
     * Schreibt einen Fehler in den Hauptthread
     * 
     * @param pErrString
     */
    public abstract void onError(String pErrString);

    /**
     * Schreibt in den Hauptthread, dass der Prozess beendet wurde
     * 
     * @param pExitCode
     *            - der Return-Code des Prozesses
     */
    public abstract void onExited(final int pExitCode);
}
