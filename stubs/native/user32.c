/*
 * Stand-in for user32.dll, the Windows system library that the JNA interface
 * at.cyveto.elba_common.tools.jna.User32 binds (Native.load("user32")). Built on Linux as
 * libuser32.so. Holds only GetKeyState, the one function SystemTools calls.
 *
 * GetKeyState  bit 0 (toggled) for VK_CAPITAL, VK_NUMLOCK and VK_SCROLL from the keyboard LEDs in
 *              /sys/class/leds/ (any "*::capslock", "*::numlock", "*::scrolllock" with a
 *              brightness above 0). Whether a key is held down (bit 15) cannot be read without
 *              access to the input devices, so it is never set: with no LEDs (e.g. a server or a
 *              container) every key reads as neither down nor toggled (0).
 */
#include <glob.h>
#include <stdio.h>

static short ledOn(const char *pattern) {
    glob_t g;
    size_t i;
    int brightness;
    short on = 0;

    if (glob(pattern, 0, NULL, &g) == 0) {
        for (i = 0; i < g.gl_pathc && !on; i++) {
            FILE *f = fopen(g.gl_pathv[i], "r");
            if (f != NULL) {
                on = fscanf(f, "%d", &brightness) == 1 && brightness > 0;
                fclose(f);
            }
        }
    }
    globfree(&g);
    return on;
}

short GetKeyState(int virtualKey) {
    switch (virtualKey) {
    case 0x14: return ledOn("/sys/class/leds/*::capslock/brightness");   /* VK_CAPITAL */
    case 0x90: return ledOn("/sys/class/leds/*::numlock/brightness");    /* VK_NUMLOCK */
    case 0x91: return ledOn("/sys/class/leds/*::scrolllock/brightness"); /* VK_SCROLL */
    default: return 0;
    }
}
