/*
 * An unchecked exception with no members, caught by CommonFileRedirector.
 */
package at.cyveto.elba_common.io;

public class CommonFileRedirector$Exception extends RuntimeException {}
