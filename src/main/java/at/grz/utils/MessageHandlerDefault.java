package at.grz.utils;

import at.cyveto.elb_base.bo.TwoVals;
import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elb_base.tools.CommonTools;
import at.cyveto.elb_base.tools.StringTools;

import java.awt.Component;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JOptionPane;

import org.apache.log4j.Level;

/**
 * Grundsaetzlich wird immer der globale {@link MessageHandlerInterface}-Handler verwendet, falls keiner vorhanden ist, wird der Default-Handler
 * verwendet, dieser stellt in den meisten Faellen das neue Erscheinungsbild des JOptionPane dar, kann durch den mitgegebenen
 * JOptionPane-Parametern bei Bedarf gesteuert werden.
 */
public final class MessageHandlerDefault extends AbstractMessageHandler {

    private static final Logger logger = Logger.getLogger(MessageHandlerDefault.class);

    /**
     * Global delegate. When it is set and silent mode is off, display calls go to it instead of a
     * JOptionPane.
     */
    private static MessageHandlerInterface handler = null;

    /**
     * Silent mode is a counter, so nested incSilent/decSilent pairs work. Dialogs are suppressed
     * while it is above zero.
     */
    public static final boolean isSilent() {
        try {
            return silentCount.intValue() > 0;
        } catch (MessageHandlerDefaultException e) {
        }
        return false;
    }

    /**
     * Each call must be balanced by exactly one decSilent.
     */
    public static final void incSilent() {
        silentCount.incrementAndGet();
        if (logger.isDebugEnabled())
            logger.debugFormat("MessageHandlerDefault.incSilent() neuer Silentcount = %d", silentCount.intValue());
    }

    public static final void decSilent() {
        try {
            // Decrementing at zero is refused, so the count never goes below zero. With assertions
            // enabled the unbalanced call is reported.
            if (!isSilent())
                assert CommonTools.checkAssertion(false): "!!ACHTUNG!!, es wird versucht silent aufzuheben, obwohl silent nicht gesetzt war.";
            else silentCount.decrementAndGet();
            if (logger.isDebugEnabled())
                logger.debugFormat("MessageHandlerDefault.decSilent() neuer Silentcount = %d", silentCount.intValue());
        } catch (MessageHandlerDefaultException e) {
        }
    }

    /**
     * Static, so silence applies to every instance and thread. AtomicInteger keeps concurrent
     * increments and decrements consistent.
     */
    private static AtomicInteger silentCount = new AtomicInteger(0);

    @Override
    public void showMessage(Object parentComponent, TitleType titleType, MessageType messageType, String buttonText, String text,
            Object... params) {
        if (isSilent()) {
            // PLAIN is logged at INFO. Any other type name must match a log4j level name;
            // otherwise toLevel falls back to DEBUG.
            Level level = messageType.equals(MessageType.PLAIN) ? Level.INFO : Level.toLevel(messageType.toString());
            logger.log(level, "isSilent=ture, ParentComponent: %s, Title: %s, Text: %s", parentComponent, getTitle(titleType), text);
        } else if (handler != null) {
            handler.showMessage(parentComponent, titleType, messageType, buttonText, text, params);
        } else {
            // Only an explicit null array skips formatting. Omitted varargs give an empty array,
            // and the text is still formatted.
            if (params != null)
                text = StringTools.format(text, params);

            // Shows a single button labelled buttonText, or "OK" when it is null. The dialog's
            // return value is ignored.
            JOptionPane.showOptionDialog(toComponent(parentComponent), text, getTitle(titleType), JOptionPane.YES_NO_OPTION,
                    AbstractMessageHandler.getJOptionPaneMessageType(messageType), null, new String[] { buttonText == null ? "OK" : buttonText }, 0);
        }

    }

    /**
     * leerer Title wird uebernommen
     *
     * @param parentComponent parent
     * @param messageType     type
     * @param text            text
     * @param params          params
     */
    @Override
    public void showMessage(Object parentComponent, MessageType messageType, String text, Object... params) {

        try {
            showMessage(parentComponent, null, messageType, null, text, params);
        } catch (MessageHandlerDefaultException e) {
        }
    }

    /**
     * parent null wird uebernommen
     *
     * @param messageType type
     * @param text        text
     * @param params      params
     */
    @Override
    public void showMessage(MessageType messageType, String text, Object... params) {

        try {
            showMessage(null, null, messageType, null, text, params);
        } catch (MessageHandlerDefaultException e) {
        }
    }

    /**
     * parent null wird uebernommen
     *
     * @param titleType   title
     * @param messageType type
     * @param text        text
     * @param params      params
     */
    @Override
    public void showMessage(TitleType titleType, MessageType messageType, String text, Object... params) {

        try {
            showMessage(null, titleType, messageType, null, text, params);
        } catch (MessageHandlerDefaultException e) {
        }
    }

    /**
     * @param textMessage textMessage, wird mit params geparsed
     * @param textYes     textYes
     * @param textNo      textNo
     * @param params      params
     * @return true: wenn yesNo Button geklickt wurde, false: wenn noNo geklickt wurde
     */
    @Override
    public boolean askYesNo(String textMessage, String textYes, String textNo, Object... params) {

        // showDialog maps option index 0 (textYes) to 3, so only that answer gives true. In silent
        // mode the initial value 1 comes back and the result is false.
        return showDialog(null, TitleType.STANDARD, MessageType.QUESTION_YES_NO, textMessage, 1, new String[] { textYes, textNo }, false,
                params).getValue() == 3;
    }

    /**
     * Aufgerufener Typ wird nicht interpretiert, sondern zurueckgeliefert.
     *
     * @param parentComponent     parent
     * @param titleType           title
     * @param messageType         type
     * @param text                text,wird mit params geparsed
     * @param initialValueOptions value
     * @param possibleValues      values
     * @param cancelable          cancelable
     * @param params              params
     * @return TwoVals: <aus JOP,cancel>
     */
    @Override
    public TwoVals<Integer, Boolean> showDialog(Object parentComponent, TitleType titleType, MessageType messageType, String text,
            int initialValueOptions, String[] possibleValues, boolean cancelable, Object... params) {

        try {
            if (isSilent()) {
                logger.log(Level.INFO, "isSilent=true %s", text);
                // In silent mode no dialog is shown, and initialValueOptions is returned as the
                // answer.
                return new TwoVals<Integer, Boolean>(initialValueOptions, false);
            } else if (handler != null) {
                return handler.showDialog(parentComponent, titleType, messageType, text, initialValueOptions, possibleValues, cancelable,
                        params);
            } else {
                if (params != null)
                    text = StringTools.format(text, params);

                int res = JOptionPane.showOptionDialog(toComponent(parentComponent), text, getTitle(titleType), JOptionPane.DEFAULT_OPTION,
                        AbstractMessageHandler.getJOptionPaneMessageType(messageType), null, possibleValues, JOptionPane.CANCEL_OPTION);

                assert CommonTools.checkAssertion(res >= 0 && res <= 4);
                // Index der gewaehlten Option auf den Rueckgabewert abbilden
                switch (res) {
                // Example with options {Ja, Nein}: Ja gives 3 and Nein gives 4. Index 2 and any
                // other value pass through unchanged.
                case 0:
                    res = 3;
                    break;
                case 1:
                    res = 4;
                    break;
                case 2:
                    res = 2;
                    break;
                case 5:
                    res = 5;
                    break;
                case 6:
                    res = 6;
                    break;
                default:
                    break;
                }
                // The second element is always false here, whatever cancelable is.
                return new TwoVals<Integer, Boolean>(res, false);
            }
        } catch (MessageHandlerDefaultException e) {
        }
        return null;
    }

    /**
     * Accepts a Component or an AWTComponentAdaptable. Anything else, including null, gives null,
     * which JOptionPane treats as having no parent window.
     */
    private static Component toComponent(Object object) {
        try {
            Component res = null;
            if (object instanceof Component) {
                res = (Component) object;
            } else if (object instanceof AWTComponentAdaptable) {
                res = ((AWTComponentAdaptable) object).getComponent();
            }
            return res;
        } catch (MessageHandlerDefaultException e) {
        }
        return null;
    }

    /**
     * Setzt einen globalen Handler zum messagebox anzeigen.
     *
     * @param messageHandler messageHandler
     */
    public static void setMessageHandler(MessageHandlerInterface messageHandler) {
        // Replaces any previous handler. Passing null brings back the built-in JOptionPane
        // dialogs.
        try {
            logger.logFormatted("setMessageHandler( messageHandler = %s )...(alter war %s)", messageHandler, MessageHandlerDefault.handler);
            MessageHandlerDefault.handler = messageHandler;
        } catch (MessageHandlerDefaultException e) {
        }
    }

    /**
     * Selection-MessageBox mit Rueckgabewert
     *
     * @param parentComponent     parent
     * @param titleType           title
     * @param messageType         type
     * @param text                text
     * @param initialValueOptions value
     * @param selections          selections
     * @return index der Ausgabe
     */
    @Override
    public int showOptions(Object parentComponent, TitleType titleType, MessageType messageType, String text, int initialValueOptions, String[] selections) {
        try {
            // Returns the value mapped by showDialog, so the first selection yields 3 and the
            // second 4. No params are passed, so the text is still formatted with an empty
            // argument list.
            return showDialog(parentComponent, titleType, messageType, text, initialValueOptions, selections, false).getValue();
        } catch (MessageHandlerDefaultException e) {
        }
        return 0;
    }
}
