/*
 * Unchecked exception type with no members of its own.
 */
package at.cyveto.elba_common.tools;

public class VistaUACLauncherException extends RuntimeException {
}
