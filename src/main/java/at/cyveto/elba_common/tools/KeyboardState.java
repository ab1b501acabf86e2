/*
 * Tracks keyboard modifier and lock state plus the last key seen. The static queries ask
 * SystemTools about a key code at call time. INSTANCE, the only instance, is a KeyListener that
 * records the last key code and character and passes each event on to listeners added with
 * addListener; it only sees events from components it has been attached to. toString combines both
 * sources, and startMonitor shows that text in a small window that a background thread refreshes
 * every 50 ms.
 */
package at.cyveto.elba_common.tools;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elb_base.properties.SystemPropertyHandler;
import at.cyveto.elb_base.threading.ThreadManager;
import at.cyveto.elb_base.tools.CommonTools;

import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTextArea;

/**
 * Hilfsklasse zum Speichern des aktuellen Tastatur-Status.<br>
 * Unterstützte Tasten: Shift, Ctrl, Strg, Alt, CapsLock, NumLock, <br>
 * Rollen
 */
public final class KeyboardState
implements KeyListener
{
    private static final Logger logger;
    /**
     * Built in the static block; like logger, it is null if that block's catch branch runs.
     */
    public static final KeyboardState INSTANCE;
    /**
     * Set by startMonitor and cleared when the monitor window is hidden, so at most one monitor is
     * open at a time.
     */
    private static boolean monitorStarted;

    static {
        KeyboardState instance;
        Logger log;
        try {
            log = Logger.getLogger(KeyboardState.class);
            instance = new KeyboardState();
            monitorStarted = false;
        } catch( KeyboardStateException ex ){
            log      = null;
            instance = null;
        }
        logger   = log;
        INSTANCE = instance;
    }

    private static final String  ACTIVE_TEXT   = "aktiv";
    private static final String  INACTIVE_TEXT = "inaktiv";
    /**
     * Key codes handed to SystemTools; Shift, Control, Alt, Caps Lock, Num Lock and Scroll Lock
     * equal the java.awt.event.KeyEvent constants of the same names, and the first three are also
     * switch cases in keyReleased.
     */
    private static final int VK_SHIFT        = 16;
    private static final int VK_CONTROL      = 17;
    private static final int VK_ALT          = 18;
    private static final int VK_CAPS_LOCK    = 20;
    private static final int VK_WINDOWS_LEFT = 91;
    private static final int VK_WINDOWS_RIGHT = 92;
    private static final int VK_NUM_LOCK     = 144;
    private static final int VK_SCROLL_LOCK  = 145;

    /**
     * Last key recorded by keyPressed or keyReleased, zero until the first event; read only by
     * toString.
     */
    private char lastKeyChar;
    private int  lastKeyCode;

    /**
     * Receivers of every event INSTANCE gets, called in registration order; a listener added twice
     * is called twice.
     */
    private final List<KeyListener> listeners = new ArrayList<KeyListener>();

    /**
     * Testet ob die Alt-Taste eine DOWN-Event hatte.
     *
     * @return true ... falls ALT taste DOWN
     */
    public static boolean isAltDown(){
        boolean isAltDown;
        try {
            // Asks SystemTools at call time instead of using recorded events, so the answer is
            // current even if INSTANCE never received a key event.
            isAltDown = SystemTools.isKeyDown(VK_ALT);
        }
        catch( KeyboardStateException ex ){
            isAltDown = false;
        }
        return isAltDown;
    }

    /**
     * Testet ob CapsLock aktiviert ist.
     *
     * @return true ... CapsLock an
     */
    public static boolean isCapsLockOn(){
        boolean isCapsLockOn;
        try {
            // Lock keys go through isKeyToggled and modifier keys through isKeyDown; Caps, Num and
            // Scroll Lock all follow this pattern.
            isCapsLockOn = SystemTools.isKeyToggled(VK_CAPS_LOCK);
        }
        catch( KeyboardStateException ex ){
            isCapsLockOn = false;
        }
        return isCapsLockOn;
    }

    /**
     * Testet ob die CTRL-Taste eine DOWN-Event hatte.
     *
     * @return true ... falls CTRL-Taste DOWN
     */
    public static boolean isCtrlDown(){
        boolean isCtrlDown;
        try {
            isCtrlDown = SystemTools.isKeyDown(VK_CONTROL);
        }
        catch( KeyboardStateException ex ){
            isCtrlDown = false;
        }
        return isCtrlDown;
    }

    /**
     * Testet ob NumLock aktiviert ist.
     *
     * @return true ... NumLock an
     */
    public static boolean isNumLockOn(){
        boolean isNumLockOn;
        try {
            isNumLockOn = SystemTools.isKeyToggled(VK_NUM_LOCK);
        }
        catch( KeyboardStateException ex ){
            isNumLockOn = false;
        }
        return isNumLockOn;
    }

    /**
     * Testet ob ScrollLock aktiviert ist.
     *
     * @return true ... ScrollLock an
     */
    public static boolean isScrollLockOn(){
        boolean isScrollLockOn;
        try {
            isScrollLockOn = SystemTools.isKeyToggled(VK_SCROLL_LOCK);
        }
        catch( KeyboardStateException ex ){
            isScrollLockOn = false;
        }
        return isScrollLockOn;
    }

    /**
     * Testet ob die SHIFT-Taste eine DOWN-Event hatte.
     *
     * @return true ... falls SHIFT-Taste DOWN
     */
    public static boolean isShiftDown(){
        boolean isShiftDown;
        try {
            isShiftDown = SystemTools.isKeyDown(VK_SHIFT);
        }
        catch( KeyboardStateException ex ){
            isShiftDown = false;
        }
        return isShiftDown;
    }

    /**
     * Testet ob eine Windowstaste gedrückt wurde
     *
     * @return true ... falls eine Windowstaste gedrückt wurde
     */
    public static boolean isWinDown(){
        boolean isWinDown;
        // Short-circuit OR: the right Windows key is queried only if the left one does not report
        // down.
        isWinDown = SystemTools.isKeyDown(VK_WINDOWS_LEFT )|| SystemTools.isKeyDown(VK_WINDOWS_RIGHT);
        return isWinDown;
    }

    /**
     * Fügt einen KeyListener im KeyboardState ein.<br>
     * Bei KeyPressed und KeyRelased-Ereignissen werden dann alle Listeners,
     * welche bei KeyboardState angemeldet sind aufgerufen.<br>
     * Es wird nicht verhindert, daß ein KeyListener doppelt angemeldet wird.
     *
     * @param listener KeyListener
     */
    public static void addListener( KeyListener listener ){
        try {
            // Goes to INSTANCE's list, so the listener only hears events from components INSTANCE
            // itself is attached to.
            INSTANCE.listeners.add(listener);
        }
        catch( KeyboardStateException ex ){
        }
    }

    /**
     * Hilfsmethode zum Test von {@link KeyboardState}.
     * Öffnet ein Window und gibt den aktuellen Tastenstatus alle 50ms aus.
     *
     * @return true falls das Fenster geöffnet wurde
     */
    public static boolean startMonitor(){
        boolean started;
        try {
            // A second call while the monitor is open returns false and opens nothing.
            if( monitorStarted )
                started = false;
            else {
                monitorStarted = true;

                // Overriding setVisible clears monitorStarted on hide; closing a JFrame hides it
                // by default, so a later startMonitor opens a new window.
                JFrame frame = new JFrame("KeyboardStateMonitor")
                {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public void setVisible( boolean visible )
                    {
                        if( !visible )
                            monitorStarted = false;
                        super.setVisible(visible);
                    }
                };
                final JTextArea textArea = new JTextArea("");
                textArea.setLocation(10, 10);
                textArea.setSize(130, 230);
                textArea.setFont(Font.getFont("serif"));
                textArea.setEnabled(false);

                // Null layout keeps the text area at the explicit 10,10 position and 130 by 230
                // size inside the 150 by 250 frame.
                frame.getContentPane().setLayout(null);
                frame.getContentPane().add(textArea);
                frame.setSize( 150, 250 );
                frame.setResizable(false);
                frame.setVisible(true);

                // Each pass sleeps 50 ms and then replaces the whole text with a header line plus
                // INSTANCE.toString(); an interrupt only cuts that sleep short.
                ThreadManager.getInstance().createThread("KeyStateMonitor", new Runnable(){
                        @Override
                        public void run(){
                            while( true ){
                                try {
                                    Thread.sleep(50);
                                }
                                catch( InterruptedException ex ){
                                    assert CommonTools.checkAssertion(true);
                                }
                                String text = "(Abfrage alle 50 ms)\n" +
                                              INSTANCE.toString();
                                textArea.setText(text);
                            }
                        }
                }).start();

                started = true;
            }
        }
        catch( KeyboardStateException ex ){
            started = false;
        }
        return started;
    }

    private KeyboardState(){
    }

    @Override
    public void keyPressed( KeyEvent event ){
        // Every press, modifiers included, overwrites the recorded key before listeners run, so a
        // listener calling toString sees this key.
        lastKeyCode = event.getKeyCode();
        lastKeyChar = event.getKeyChar();
        if( logger.isDebugEnabled() )
            logger.debug("keyPressed: status="+this);
        for( KeyListener listener : listeners )
            listener.keyPressed(event);
    }

    @Override
    public void keyReleased( KeyEvent event ){
      try {
        // Releases of Shift, Control, Alt and the two commented codes keep the recorded key:
        // pressing Ctrl, pressing C, releasing C, then releasing Ctrl leaves last KeyCode at 67,
        // C's code, not 17.
        switch( event.getKeyCode() ){
        case VK_SHIFT:
        case VK_CONTROL:
        case VK_ALT:
        case 157:         //META
        case 524:         //WINDOWS
          break;
        default:
          lastKeyCode = event.getKeyCode();
          lastKeyChar = event.getKeyChar();
          break;
        }
        if( logger.isDebugEnabled() )
          logger.debug("keyReleased: status="+this);
        for( KeyListener listener : listeners ){
          //Bei Listener die generisch arbeiten, wird daß eine Pressed und ein Released erzeugt wird,
          //wird durch den forcierten Pressed-Aufruf generisch
          //Das Druecken der Tastenkombination erzeugt
          if( SystemPropertyHandler.isJavaVersionAtLeast61() )
              listener.keyPressed(event);
          listener.keyReleased(event);
        }
      }
      catch( KeyboardStateException ex ){
      }
    }

    @Override
    public void keyTyped( KeyEvent event ){
     try {
       // Typed events leave the recorded key untouched and are only passed on.
       for( KeyListener listener : listeners )
         listener.keyTyped(event);
     }
     catch( KeyboardStateException ex ){
     }
    }

    @Override
    public String toString(){
        // Modifier and lock lines are fresh SystemTools queries and the last key comes from
        // INSTANCE, so every call reflects the shared state; after pressing and releasing A
        // without Shift or Caps Lock, the tail reads last KeyCode 65 and last KeyChar a.
        String text = "" +
                      "KeyboardState:\n\n"+
                      " SHIFT "+   (KeyboardState.isShiftDown()   ? ACTIVE_TEXT : INACTIVE_TEXT)+"\n"+
                      " CTRL "+    (KeyboardState.isCtrlDown()    ? ACTIVE_TEXT : INACTIVE_TEXT)+"\n"+
                      " ALT "+     (KeyboardState.isAltDown()     ? ACTIVE_TEXT : INACTIVE_TEXT)+"\n"+
                      " WIN "+     (KeyboardState.isWinDown()     ? ACTIVE_TEXT : INACTIVE_TEXT)+"\n"+
                      " CapsLock "+(KeyboardState.isCapsLockOn()  ? ACTIVE_TEXT : INACTIVE_TEXT)+"\n"+
                      " NumLock "+ (KeyboardState.isNumLockOn()   ? ACTIVE_TEXT : INACTIVE_TEXT)+"\n"+
                      " RollenTaste "+(KeyboardState.isScrollLockOn() ? ACTIVE_TEXT : INACTIVE_TEXT)+"\n"+
                      " last KeyCode "+INSTANCE.lastKeyCode+"\n"+
                      " last KeyChar "+INSTANCE.lastKeyChar;
        return text;
    }
}
