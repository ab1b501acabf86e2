package at.grz.utils;

import at.cyveto.elb_base.bo.TwoVals;

/**
 * Contract for a global handler installed with MessageHandlerDefault.setMessageHandler. While it
 * is set and silent mode is off, MessageHandlerDefault forwards showMessage and showDialog to it,
 * passing the text unformatted together with params. askYesNo and showOptions are not forwarded;
 * they call showDialog. So a replacement's showDialog must follow the same mapping: option index 0
 * returns 3, index 1 returns 4. askYesNo treats only 3 as yes.
 */
public interface MessageHandlerInterface {

    /**
     * Zeigt eine Message an
     *
     * @param parentComponent parent
     * @param titleType       title
     * @param messageType     type
     * @param buttonText      text des ok
     * @param text            text, wird mit params geparsed
     * @param params          param
     */
    void showMessage(Object parentComponent, AbstractMessageHandler.TitleType titleType, AbstractMessageHandler.MessageType messageType,
            String buttonText, String text, Object... params);

    /**
     * leerer Title wird uebernommen
     *
     * @param parentComponent parent
     * @param messageType     type
     * @param text            text
     * @param params          params
     */
    void showMessage(Object parentComponent, AbstractMessageHandler.MessageType messageType, String text, Object... params);

    /**
     * parent null wird uebernommen
     *
     * @param messageType type
     * @param text        text
     * @param params      params
     */
    void showMessage(AbstractMessageHandler.MessageType messageType, String text, Object... params);

    /**
     * parent null wird uebernommen
     *
     * @param titleType   title
     * @param messageType type
     * @param text        text
     * @param params      params
     */
    void showMessage(AbstractMessageHandler.TitleType titleType, AbstractMessageHandler.MessageType messageType, String text,
            Object... params);

    /**
     * Ja Nein Fragestellung
     *
     * @param textMessage textMessage, wird mit params geparsed
     * @param textYes     textYes
     * @param textNo      textNo
     * @param params      params
     * @return true: wenn yesNo Button geklickt wurde, false: wenn noNo geklickt wurde
     */
    boolean askYesNo(String textMessage, String textYes, String textNo, Object... params);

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
    TwoVals<Integer, Boolean> showDialog(Object parentComponent, AbstractMessageHandler.TitleType titleType,
            AbstractMessageHandler.MessageType messageType, String text, int initialValueOptions, String[] possibleValues, boolean cancelable,
            Object... params);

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
    int showOptions(Object parentComponent, AbstractMessageHandler.TitleType titleType, AbstractMessageHandler.MessageType messageType, String text,
            int initialValueOptions, String[] selections);
}
