/*
 * Declares an unchecked exception that FileTools methods catch, then return false or null.
 */
package at.cyveto.elba_common.io;

/**
 * Extends RuntimeException, so no throws clause is needed.
 */
public class FileToolsException extends RuntimeException {
}
