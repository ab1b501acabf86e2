/*
 * Unchecked exception type with no members, caught throughout ThreadWarningSystem.
 */
package at.cyveto.elba_common.tools;

public class ThreadWarningException extends RuntimeException {
}
