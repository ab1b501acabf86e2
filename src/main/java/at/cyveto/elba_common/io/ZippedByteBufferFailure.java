/*
 * Unchecked exception type adding no members to RuntimeException.
 */
package at.cyveto.elba_common.io;

public class ZippedByteBufferFailure extends RuntimeException {
}
