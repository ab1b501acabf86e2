package at.cyveto.elba_common.tools.jna;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * JNA-Anbindung der Funktionen von user32, die {@link at.cyveto.elba_common.tools.SystemTools} verwendet.
 */
public interface User32 extends Library {

    /**
     * Loaded on first use of the interface, and only where a user32 library exists.
     */
    User32 INSTANCE = Native.load("user32", User32.class);

    /** Zustand einer Taste: Bit 15 gedrueckt, Bit 0 eingerastet. */
    short GetKeyState(int virtualKey);
}
