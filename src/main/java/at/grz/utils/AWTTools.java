/*
 * Helpers for running code on the AWT event dispatch thread and for building an Image from a
 * stream. runLater always queues the task. runInDispatchThread runs the task inline when the
 * caller is already on the dispatch thread; otherwise it queues the task and can block until it
 * finishes. loadImage reads the whole stream into memory before the default Toolkit turns the
 * bytes into an Image.
 */
package at.grz.utils;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elb_base.tools.CommonTools;
import at.cyveto.elb_base.tools.ExceptionFormatter;
import at.cyveto.elb_base.tools.StackTraceInfoException;
import at.cyveto.elb_base.tools.StringTools;

import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

public final class AWTTools {

    private final static Logger logger = Logger.getLogger(AWTTools.class);

    /**
     * Diese Methode fuehrt die <i>run</i>-Methode des angegebenen
     * <i>Runnable</i>-Objekts <u>immer</u> im AWT-Eventdispatcher-Thread aus.
     *
     * @param runnable {@link Runnable}
     */
    public static void runLater(Runnable runnable) {
        if (logger.isTraceEnabled())
            logger.trace("ThreadTools.runLaterOnEvtDispatcher()", StackTraceInfoException.create());
        // The task is queued even when the caller is the dispatch thread, so it runs after events
        // already pending and never inline.
        EventQueue.invokeLater(runnable);

    }

    /**
     * Diese Methode fuehrt die <i>run</i>-Methode des angegebenen
     * <i>Runnable</i>-Objekts <u>immer</u> im AWT-Eventdispatcher-Thread aus.
     *
     * @param runnable Runnable
     * @param wait     boolean
     */
    public static void runInDispatchThread(Runnable runnable, boolean wait) {
        // invokeAndWait throws if called from the dispatch thread itself, so that case runs the
        // task directly instead.
        if (!EventQueue.isDispatchThread()) {
            try {
                if (wait) {
                    if (logger.isTraceEnabled())
                        logger.trace("ThreadTools.runInDispatchThread() -> EventQueue.invokeAndWait() ...",
                                StackTraceInfoException.create());
                    EventQueue.invokeAndWait(runnable);
                } else {
                    if (logger.isTraceEnabled())
                        logger.trace("ThreadTools.runInDispatchThread() -> EventQueue.invokeLater() ...",
                                StackTraceInfoException.create());
                    EventQueue.invokeLater(runnable);
                }
            } catch (InvocationTargetException e) {
                // An exception thrown inside the runnable arrives here wrapped. It is logged and
                // not passed on to the caller.
                String message = StringTools.format("ThreadTools.runInDispatchThread -> bei Task/Runnable: %s - Fehler: %s",
                        runnable, ExceptionFormatter.formatThrowable(e, true));
                logger.error(message, e);
                assert CommonTools.checkAssertion(false): message;
            } catch (InterruptedException e) {
                // Programm beenden abfangen
                String message = StringTools.format("ThreadTools.runInDispatchThread -> bei Task/Runnable: %s - Fehler: %s",
                        runnable, ExceptionFormatter.formatThrowable(e, true));
                logger.error(message, e);

                // Sets the interrupt flag again so code further up this thread still sees that the
                // wait was interrupted.
                Thread.currentThread().interrupt();
            }
        } else {
            if (logger.isTraceEnabled())
                logger.trace("ThreadTools.runInDispatchThread: Aufruf kommt vom EVT -> Aufruf: Runnable.run()");
            runnable.run();
        }
    }

    /**
     * laedt und erstellt ein Bild aus einen <i>InputStream</i>
     *
     * @param is {@link InputStream}
     * @return {@link Image}
     */
    public static Image loadImage(InputStream is) {
        // A missing stream gives a null image instead of an exception.
        if (is == null) return null;

        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayOutputStream res = new ByteArrayOutputStream();
        try {
            int key;
            // Copies byte by byte until end of stream (-1). The buffer keeps these single-byte
            // reads cheap.
            while ((key = bis.read()) != -1)
                res.write(key);
        } catch (IOException e) {
            // A read error builds no partial image: the error is logged and null returned.
            logger.error("Fehler beim Erzeugen des ImageIcons");
            logger.warn("getImageFromStream", e);
            return null;
        }
        // The Toolkit decodes formats such as GIF, JPEG or PNG, and may load the pixels lazily
        // when the image is first used.
        return Toolkit.getDefaultToolkit().createImage(res.toByteArray());
    }
}
