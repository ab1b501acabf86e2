/*
 * Unchecked exception type declaring no members; only the implicit no-argument constructor exists.
 */
package at.cyveto.elba_common.tools;

public class WindowMessageManagerException extends RuntimeException {
}
