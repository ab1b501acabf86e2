/*
 * Unchecked marker exception, caught around KeyboardState's key queries and listener calls.
 */
package at.cyveto.elba_common.tools;

public class KeyboardStateException extends RuntimeException {}
