/*
 * Unchecked marker exception, caught throughout LibraryHandler's registration and lookup methods.
 */
package at.cyveto.elba_common.tools;

public class LibraryHandlerException extends RuntimeException {}
