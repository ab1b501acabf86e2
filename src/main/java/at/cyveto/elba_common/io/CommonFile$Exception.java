/*
 * An unchecked exception with no members; CommonFile's methods catch it and return defaults.
 */
package at.cyveto.elba_common.io;

public class CommonFile$Exception extends RuntimeException {}
