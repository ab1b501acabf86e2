/*
 * Unchecked exception with no members, caught inside LowMemoryNotifier's methods.
 */
package at.cyveto.elba_common.tools;

public class LowMemoryNotifierException extends RuntimeException {}
