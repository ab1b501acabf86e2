/*
 * Tests MessageHandlerDefault in silent mode, where messages go to the log and dialog calls return
 * their initial values. It also checks that a global handler gets calls only once silence ends.
 * setUp attaches a collecting log appender at INFO and raises the silent count once. tearDown
 * lowers the count until it is off, clears the global handler and detaches the appender, so each
 * test starts from the same state.
 */
package at.grz.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.cyveto.elb_base.bo.TwoVals;
import at.cyveto.elb_base.logger.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * MessageHandlerDefault in silent mode: no dialog, messages are logged, dialogs answer with the
 * initial value; a global handler gets the calls only outside silent mode.
 */
public class MessageHandlerDefaultTest {

    private final List<String> logged = new ArrayList<String>();
    private final List<String> forwarded = new ArrayList<String>();
    /**
     * Stores the level and rendered message of each event; requiresLayout returns false, so no
     * layout has to be set.
     */
    private final AppenderSkeleton appender = new AppenderSkeleton() {
        protected void append(LoggingEvent e) {
            logged.add(e.getLevel() + " " + e.getRenderedMessage());
        }
        public void close() {
        }
        public boolean requiresLayout() {
            return false;
        }
    };

    @Before
    public void setUp() {
        appender.setThreshold(Level.INFO);
        Logger.getLogger(MessageHandlerDefault.class).addAppender(appender);
        MessageHandlerDefault.incSilent();
    }

    @After
    public void tearDown() {
        // Silence is counted, so it is lowered until isSilent is false, whatever the test left
        // behind.
        while (MessageHandlerDefault.isSilent())
            MessageHandlerDefault.decSilent();
        MessageHandlerDefault.setMessageHandler(null);
        Logger.getLogger(MessageHandlerDefault.class).removeAppender(appender);
    }

    @Test
    public void silentModeLogsAndAnswersWithInitialValue() {
        AbstractMessageHandler.instance.showMessage(AbstractMessageHandler.MessageType.INFO, "Hallo %s", "Welt");
        // The log line holds the raw format text, not the formatted message.
        assertTrue(logged.get(0), logged.get(0).startsWith("INFO isSilent") && logged.get(0).endsWith("Text: Hallo %s"));
        MessageHandlerDefault h = new MessageHandlerDefault();
        // askYesNo answers false, showDialog returns the initial option 4, and showOptions returns
        // its initial value 2 even with a single option.
        assertFalse(h.askYesNo("Weiter?", "Ja", "Nein"));
        TwoVals<Integer, Boolean> res = h.showDialog(null, AbstractMessageHandler.TitleType.STANDARD,
                AbstractMessageHandler.MessageType.PLAIN, "x", 4, new String[] {"a", "b"}, true);
        assertEquals(Integer.valueOf(4), res.getValue());
        assertEquals(2, h.showOptions(null, null, AbstractMessageHandler.MessageType.PLAIN, "y", 2, new String[] {"a"}));
    }

    @Test
    public void globalHandlerOnlyOutsideSilentMode() {
        // A dynamic proxy acts as the handler: calls without arguments, such as toString, return
        // "recorder", and any other call records its method name and fifth argument.
        MessageHandlerInterface recorder = (MessageHandlerInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MessageHandlerInterface.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        if (args == null)
                            return "recorder";
                        forwarded.add(m.getName() + " " + args[4]);
                        return null;
                    }
                });
        MessageHandlerDefault.setMessageHandler(recorder);
        // Setting the handler is logged itself, naming the new handler and stating that the
        // previous one was null.
        assertTrue(logged.get(0), logged.get(0).contains("messageHandler = " + recorder + " )...(alter war null)"));
        // This message comes while still silent, so the recorder must not get it.
        AbstractMessageHandler.instance.showMessage(AbstractMessageHandler.MessageType.INFO, "leise");
        // Two decrements end silent mode here, one more than setUp added.
        MessageHandlerDefault.decSilent();
        MessageHandlerDefault.decSilent();
        assertFalse(MessageHandlerDefault.isSilent());
        AbstractMessageHandler.instance.showMessage(AbstractMessageHandler.MessageType.PLAIN, "laut");
        // Only the message sent after silence ended reached the recorder.
        assertEquals("[showMessage laut]", forwarded.toString());
    }
}
