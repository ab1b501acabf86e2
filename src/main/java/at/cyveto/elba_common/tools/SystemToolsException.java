/*
 * Unchecked exception type with no members, caught by SystemTools methods.
 */
package at.cyveto.elba_common.tools;

public class SystemToolsException extends RuntimeException {
}
