/*
 * Unchecked exception type adding no members to RuntimeException.
 */
package at.cyveto.elba_common.logging;

public class LoggingOutputStreamFailure extends RuntimeException {
}
