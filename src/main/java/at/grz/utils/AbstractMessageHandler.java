package at.grz.utils;

import javax.swing.JOptionPane;

/**
 * Basis der Message-Handler; {@link #instance} ist der im Programm verwendete Handler.
 */
public abstract class AbstractMessageHandler implements MessageHandlerInterface {

    /** Art der Meldung; im Silent-Modus wird der Name (ausser PLAIN) als log4j-Level gelesen. */
    public enum MessageType {
        /**
         * Each constant carries the JOptionPane message type that getJOptionPaneMessageType hands
         * out.
         */
        PLAIN(JOptionPane.PLAIN_MESSAGE), INFO(JOptionPane.INFORMATION_MESSAGE), QUESTION_YES_NO(JOptionPane.QUESTION_MESSAGE);

        private final int jOptionPaneType;

        private MessageType(final int jOptionPaneType) {
            this.jOptionPaneType = jOptionPaneType;
        }
    }

    /** Titel des Dialogs */
    public enum TitleType {
        STANDARD("Hinweis");

        private final String title;

        private TitleType(final String title) {
            this.title = title;
        }
    }

    /**
     * Public and non-final, so any code can replace the handler used program-wide. It starts as a
     * MessageHandlerDefault.
     */
    public static AbstractMessageHandler instance = new MessageHandlerDefault();

    /** @return die JOptionPane-Konstante (z.B. JOptionPane.INFORMATION_MESSAGE) zum Typ */
    static int getJOptionPaneMessageType(final MessageType messageType) {
        return messageType.jOptionPaneType;
    }

    /** @return der Titel, leer fuer null */
    protected static String getTitle(final TitleType titleType) {
        // A null title type gives an empty title instead of a NullPointerException.
        return titleType == null ? "" : titleType.title;
    }
}
